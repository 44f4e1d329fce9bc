/*
 * Android screen for withdrawing money to a saved bank account. The user picks an account in the
 * spinner, enters an amount and a pay password, and submits. Submission runs in a waiting dialog:
 * doInBackground builds the request from the ProdouceConstant singleton, the spinner selection and
 * the fields, then sends it through FastPayParser.getTiXian. OnComplete then either finishes with
 * a result intent or shows the server message. The back button and the Back key finish with a
 * cancel result in the same "para"/"payresult" format. The save button opens SaveBankCardActivity,
 * and its result can swap the spinner's data and rebuild the view.
 */
package com.jalvetra.pay.mentionnow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.theessenceof.dialog.UnsPayOnProcessListener;
import com.example.theessenceof.dialog.UnsPayWaitingDialog;
import com.jalvetra.pay.ProdouceConstant;
import com.jalvetra.pay.utils.Encrypt_RSA_Drive;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MentionNowActivity extends Activity {
	ImageButton backBtn;
	Button btn;
	EditText edit_money, ed_password, edit_opening_bank;
	TextView tv_card_num, name;
	Input_SpinnerWithText sp;
	/**
	 * Written by doInBackground and read by OnComplete, so the response must be parsed before the
	 * completion branch uses it.
	 */
	Map<String, String> mentionNowMap = null;
	ProdouceConstant prodouceConstant;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	String bankDesc = "", bankName = "", id = "", accountId = "",
			accountName = "";

	Button mButtonBack;
	Button savebtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mentio_now);
		initView();
	}

	/**
	 * Runs from onCreate and again from onActivityResult, so each call rebinds the spinner to
	 * whatever Consts.list currently holds and re-registers the listeners.
	 */
	public void initView() {
		prodouceConstant = ProdouceConstant.getInstance();
		sp = (Input_SpinnerWithText) findViewById(R.id.bank);
		sp.bindDataToSpinner(sp, Consts.list, "bankDesc");
		tv_card_num = (TextView) findViewById(R.id.card_num);
		name = (TextView) findViewById(R.id.name);
		ed_password = (EditText) findViewById(R.id.edit_password);
		ed_password.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edit_money = (EditText) findViewById(R.id.edit_money);
		btn = (Button) findViewById(R.id.mention_btn);
		backBtn = (ImageButton) findViewById(R.id.back);
		savebtn = (Button) findViewById(R.id.save_btn);
		btn.setOnClickListener(mentionBtn);
		savebtn.setOnClickListener(mentionBtn);
		sp._spinner.setOnItemSelectedListener(spItem);
		// When a preset amount exists, the field shows it and is made unfocusable, so the user
		// cannot edit the amount sent in the request.
		if (!TextUtils.isEmpty(prodouceConstant.getAmount())) {
			edit_money.setText(prodouceConstant.getAmount());
			edit_money.setFocusable(false);
			edit_money.setFocusableInTouchMode(false);
			edit_money.setBackgroundDrawable(null);
		}
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back("0103|交易取消");
			}
		});
	}

	OnItemSelectedListener spItem = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The row id is used as the position to select, then the card number and name labels
			// are updated from the selected row's accountId and accountName.
			int i = (int) arg3;
			sp.setSelection(i, true);
			tv_card_num.setText(sp.getSelectedCode("accountId"));
			name.setText(sp.getSelectedCode("accountName"));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	};
	OnClickListener mentionBtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons share this listener and are told apart by view id.
			if (v.getId() == R.id.mention_btn) {
				if (edit_money.getText().toString().trim().equals("")) {
					Utils.showToast(null, "提现金额不能为空！",
							MentionNowActivity.this);

				} else if (ed_password.getText().toString().trim().equals("")) {
					Utils.showToast(null, "支付密码不能为空！",
							MentionNowActivity.this);
				} else {

					// The request starts only after amount and password are both non-blank after
					// trimming.
					UnsPayWaitingDialog
							.getDlg(MentionNowActivity.this, mentionNowlistener)
							.Show(R.layout.progress_wheel_activity,
									R.id.progressBarTwo, R.style.help_dialog,
									false, 0, 0, 0);
				}
			} else if (v.getId() == R.id.save_btn) {

				Intent i = new Intent();
				i.setClass(MentionNowActivity.this, SaveBankCardActivity.class);
				startActivityForResult(i, Consts.REQUEST_CODE);
			}
		}
	};

	UnsPayOnProcessListener mentionNowlistener = new UnsPayOnProcessListener() {

		@Override
		public int doInBackground() {

			Encrypt_RSA_Drive encrypt_RSA_Drive = new Encrypt_RSA_Drive();
			// A random string is prefixed to the trimmed password, and the pair is RSA-encrypted
			// into payPass.
			String radom_Str = Utils.getRadom();
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", prodouceConstant.getUserId());
			map.put("accountBankId", sp.getSelectedCode("id"));
			map.put("withdrawType", "1");
			map.put("curType", prodouceConstant.getCurType());
			map.put("remark", prodouceConstant.getRemark());
			map.put("merchantId", prodouceConstant.getMerchantId());
			map.put("amount", edit_money.getText().toString().trim());
			map.put("commodity", prodouceConstant.getCommodity());
			map.put("orderId", prodouceConstant.getOrderId());
			map.put("time", prodouceConstant.getTime());
			map.put("responseMode", prodouceConstant.getResponseMode());
			map.put("payPass", encrypt_RSA_Drive.getEncrypt_RSA(radom_Str
					+ ed_password.getText().toString().trim()));
			map.put("mac", prodouceConstant.getMac());

			// The result is 0 only for a non-null response whose resultCode is "0000". Any other
			// outcome gives 1, and OnComplete branches on that value.
			mentionNowMap = FastPayParser.getTiXian(map, Consts.TIXIAN_PAY);
			if (mentionNowMap != null
					&& !TextUtils.isEmpty(mentionNowMap.get("resultCode"))
					&& mentionNowMap.get("resultCode").equals("0000")) {

				return 0;
			}
			return 1;
		}

		@Override
		public void OnComplete(int i) {
			if (i == 0) {

				Intent intent = new Intent();
				// Both extras carry the same string, e.g. "0000|交易成功| ".
				intent.putExtra("para", (mentionNowMap.get("resultCode")
						.toString() + "|" + "交易成功" + "| "));
				intent.putExtra("payresult", (mentionNowMap.get("resultCode")
						.toString() + "|" + "交易成功" + "| "));
				setResult(Activity.RESULT_OK, intent);
				finish();

			} else if (i == 1) {
				// On failure the activity stays open and only the server's resultMsg is shown.
				Utils.showToast(null, mentionNowMap.get("resultMsg"),
						MentionNowActivity.this);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports cancel code 0103. Other keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back("0103|交易取消");
			break;

		}
		// Returning true for Back consumes the key after back() has already set the result and
		// finished.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 结果返回
	 * 
	 * @param result
	 */
	private void back(String result) {
		Intent intent = new Intent();
		intent.putExtra("para", result);
		intent.putExtra("payresult", result);
		setResult(Activity.RESULT_OK, intent);
		// 结束
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == Consts.REQUEST_CODE) {
				// The "|" is escaped because split takes a regex. For "0000|…" the first field is
				// "0000", which switches the spinner data to Consts.bank_list.
				if (data.getStringExtra("para").split("\\|")[0].equals("0000")) {
					
					Consts.list = Consts.bank_list;
				}
				// The view is rebuilt even when the returned code is not "0000", so the spinner is
				// rebound to the current list either way.
				initView();
			}
		}
	}
}
