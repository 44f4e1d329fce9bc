/*
 * Collects a new bank card and sends it to the server, returning the reply to the caller. When the
 * screen opens, one waiting dialog loads the province, city and bank lists through
 * cityBanklistener. Picking a province then refills the city spinner from that province's "city"
 * entry. The save button checks the two text fields and opens a second dialog that runs
 * saveBankCardlistener. That listener reads the selected spinner codes and the card number. The
 * card-number watcher reformats the text in place and moves the cursor around the positions where
 * separators appear.
 */
package com.jalvetra.pay.mentionnow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.theessenceof.dialog.UnsPayOnProcessListener;
import com.example.theessenceof.dialog.UnsPayWaitingDialog;
import com.jalvetra.pay.ProdouceConstant;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds a bank card. Province, city and bank lists load when the screen opens, and the card type
 * list is bound locally. On success the server reply goes into Consts.bank_list and the screen
 * finishes with RESULT_OK and "para" "0000|...".
 */
public class SaveBankCardActivity extends Activity {
	/**
	 * Province, city and bank spinners are filled from the server reply; the card-type spinner is
	 * filled locally in initView; the save request reads a selected code from each.
	 */
	Input_SpinnerWithText sp_prov, sp_city, sp_bankName,sp_card_type;
	EditText edit_card_num, edit_alias, edit_username;

	Button save_btn,mButtonBack;
	TextView tv_title;
	/**
	 * Written in cityBanklistener.doInBackground and read in OnComplete and again on every
	 * province selection, so it must outlive the initial load.
	 */
	ProvInfo provInfo;
	String flag = "";
	ProdouceConstant prodouceConstant;
	UnsPayOnProcessListener cityBanklistener = new UnsPayOnProcessListener() {

		@Override
		public int doInBackground() {
			// Returns 0 only when a reply arrived with code "0000"; a null reply or any other code
			// returns 1, and OnComplete handles exactly these two values.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userType", "P");
			provInfo = FastPayParser.getCityList(map);
			if (provInfo != null && provInfo.getCode().equals("0000")) {
				return 0;
			}
			return 1;
		}

		@Override
		public void OnComplete(int callCode) {
			if (callCode == 0) {
				sp_bankName.bindDataToSpinner(sp_bankName, provInfo.getBankList(), "bankName");
				sp_prov.bindDataToSpinner(sp_prov, provInfo.getProvList(), "province_name");
				// The listener is attached only after the province list is bound, so a selection
				// always has provInfo's province list to index into.
				sp_prov._spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// The row id, not the position, is the index into getProvList(), so the
						// adapter's ids must equal list positions; for example, id 2 loads the
						// third province's "city" list into sp_city.
						int location = (int) arg3;
						List<Map<String, Object>> mlist = (List<Map<String, Object>>) provInfo.getProvList()
								.get(location).get("city");
						sp_city.bindDataToSpinner(sp_city, mlist, "cityName");
					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

			} else if (callCode == 1) {
				// A null provInfo means no reply at all, so a fixed busy message is shown;
				// otherwise the server's own message is shown.
				if (provInfo != null) {
					Utils.showToast(null, provInfo.getMessage(), SaveBankCardActivity.this);
				} else {
					Utils.showToast(null, "系统繁忙!", SaveBankCardActivity.this);
				}
			}
		}
	};
	OnClickListener mentionBtn = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.save_btn) {
				// Card number is checked before the bank description, and an empty value in either
				// returns before any request is made.
				if (edit_card_num.getText().toString().trim().equals("")) {
					Utils.showToast(SaveBankCardActivity.this, "卡号不能为空不能为空!");
					return;
				}

				if (edit_alias.getText().toString().trim().equals("")) {
					Utils.showToast(SaveBankCardActivity.this, "开户行信息不能为空！");
					return;
				}
				UnsPayWaitingDialog.getDlg(SaveBankCardActivity.this, saveBankCardlistener).Show(
						R.layout.fullscreen_loading_indicator, R.style.help_dialog, false, 0,
						0, 0);
			}

		}
	};
	/**
	 * Starts as an empty list, is replaced by the save reply in doInBackground, and is read in
	 * OnComplete to pick the success or error path.
	 */
	List<Map<String, Object>> save_list = new ArrayList<Map<String, Object>>();
	UnsPayOnProcessListener saveBankCardlistener = new UnsPayOnProcessListener() {

		@Override
		public int doInBackground() {
			Map<String, String> map = new HashMap<String, String>();
			// userId and merchantId come from the ProdouceConstant singleton fetched in initView,
			// so initView must have run before a save.
			map.put("userId", prodouceConstant.getUserId());
			map.put("merchantId", prodouceConstant.getMerchantId());
			map.put("appflag", "app");
			map.put("bankDesc", edit_alias.getText().toString());
			// Spaces are removed so that display formatting never reaches the server as part of
			// the account number.
			map.put("accountId", edit_card_num.getText().toString().trim().replaceAll(" ", ""));
			map.put("cardType", sp_card_type.getSelectedCode("card_id"));
			map.put("provSeq", sp_prov.getSelectedCode("province_id"));
			// The city code depends on sp_city, which is bound only after a province has been
			// selected.
			map.put("citySeq", sp_city.getSelectedCode("cityId"));
			map.put("bankName", sp_bankName.getSelectedCode("bankName"));
			map.put("bankInfoId", sp_bankName.getSelectedCode("bankId"));
			save_list = FastPayParser.getSavebank(map);
			// Success needs the first row of the reply to carry resultCode "0000"; anything else
			// takes the error path.
			if (save_list != null
					&& !TextUtils.isEmpty(save_list.get(0).get("resultCode").toString())
					&& save_list.get(0).get("resultCode").toString().equals("0000")) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public void OnComplete(int callCode) {
			if (callCode == 0) {
				// The reply is published to Consts.bank_list before finishing, and the caller
				// receives "0000|添加成功" under the "para" extra.
				Consts.bank_list = save_list;
				setResult(Activity.RESULT_OK, new Intent().putExtra("para", "0000|添加成功"));
				finish();
			} else if (callCode == 1) {
				if (save_list != null) {
					Utils.showToast(SaveBankCardActivity.this, save_list.get(0).get("resultMessage").toString());
				} else {
					Utils.showToast(SaveBankCardActivity.this, "系统繁忙!");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.savebankcard);
		initView();
		UnsPayWaitingDialog.getDlg(this, cityBanklistener).Show(R.layout.fullscreen_loading_indicator,
				R.style.help_dialog, false, 0, 0, 0);
	}

	public void initView() {
		prodouceConstant = ProdouceConstant.getInstance();
		tv_title = (TextView)findViewById(R.id.textview_title);
		tv_title.setText("添加银行卡");
		mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sp_prov = (Input_SpinnerWithText) findViewById(R.id.sp_prov);
		sp_city = (Input_SpinnerWithText) findViewById(R.id.sp_city);
		sp_bankName = (Input_SpinnerWithText) findViewById(R.id.sp_bank);
		sp_card_type = (Input_SpinnerWithText) findViewById(R.id.sp_type);
		// The card type list does not depend on the network, so it is bound here, before the
		// loading dialog starts.
		sp_card_type.bindDataToSpinner(sp_card_type, CardTypes.getSpinerCardType(), "card_type");
		
		edit_card_num = (EditText)findViewById(R.id.edit_card_num);
		// The 23-character limit applies to the formatted text, so it counts the separators as
		// well as the digits.
		edit_card_num.addTextChangedListener(watcher_cardnum);
		edit_card_num.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters = { new InputFilter.LengthFilter(23) };  
		edit_card_num.setFilters(filters);
		edit_alias = (EditText)findViewById(R.id.edit_alias);
		save_btn = (Button)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(mentionBtn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for Consts.REQUEST_CODE is passed up; this screen then closes with that
		// same Intent.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == Consts.REQUEST_CODE) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;
		}
	}
	
	public TextWatcher watcher_cardnum = new TextWatcher() {
		// Text length and cursor position captured just before each edit; afterTextChanged
		// compares the new length with them to tell typing from deletion.
		int length = 0, location = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			length = s.length();
			location = edit_card_num.getSelectionStart();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String cardNum = Utils.formatCardNum(s.toString());
			Editable etable = null;
			// 输入时；如果数据变化发生改变
			if (s.length() > length && !s.toString().equals(cardNum)) {
				// setText fires this watcher again; the equality guard stops the nested call from
				// reformatting once the text already matches cardNum.
				edit_card_num.setText(cardNum);
				// Typing branch: a location of 5, 10, 15 or 20, or a new length equal to it, puts
				// the cursor at location + 1. For example, a location of 10 gives 11. Otherwise
				// the cursor stays at location.
				etable = edit_card_num.getText();
				// 如果光标在文本末尾或者在5、10、15、20位置上，就后移一位
				if (s.length() == location || location == 5 || location == 10
						|| location == 15 || location == 20) {
					// 选中始终光标位置
					Selection.setSelection(etable, location + 1);
				} else {
					Selection.setSelection(etable, location);
				}
			}

			// 如果删除一个字段数据,如果数据发生变化
			if (s.length() < length && !s.toString().equals(cardNum.trim())) {
				// Deletion that changed the format: the trimmed formatted text replaces the input,
				// and trailing whitespace is dropped.
				edit_card_num.setText(cardNum.trim());
				etable = edit_card_num.getText();
				// 如果光标不在5、10、15、20位置上，保持光标位置，否则前移一位
				if (etable.length() > location && location != 5 && location != 10 && location != 15 && location != 20) {
					// 选中始终光标位置
					Selection.setSelection(etable, location);
				} else {
					// Reached when location is 5, 10, 15 or 20 or lies at or past the new end; for
					// example, a location of 15 puts the cursor at 14.
					Selection.setSelection(etable, location - 1);
				}
			}

			// 如果删除一个字段数据,且数据已是格式化后的内容
			if (s.length() < length && s.toString().equals(cardNum.trim())) {
				// Deletion that left the text already formatted: when location is 6, 11, 16 or 21,
				// the cursor moves back by two, for example from 11 to 9. Nothing is rewritten.
				if (s.length() >= location) {
					etable = edit_card_num.getText();
					if (location == 6 || location == 11 || location == 16 || location == 21) {
						// 选中始终光标位置
						Selection.setSelection(etable, location - 2);
					}
				}
			}
		}
	};
}
