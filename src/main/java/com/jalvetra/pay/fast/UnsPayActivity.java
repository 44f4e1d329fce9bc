/*
 * Runs a quick-pay signing screen. It loads the user's bound bank cards, sends an SMS verification
 * code, and submits a signing request with the encrypted payment password. It then hands a
 * pipe-separated result string back to the caller. Order details come from the ProdouceConstant
 * singleton, and the selected card's values are kept in activity fields that every request reads.
 * Each network step is a UnsPayOnProcessListener handed to UnsPayWaitingDialog, and its OnComplete
 * switches on the codes its doInBackground returns. The back key, the back button and a successful
 * sign all leave through back(), which always sets RESULT_OK with the result in the "para" extra.
 */
package com.jalvetra.pay.fast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.theessenceof.dialog.PopDialog;
import com.example.theessenceof.dialog.UnsPayOnProcessListener;
import com.example.theessenceof.dialog.UnsPayWaitingDialog;
import com.jalvetra.pay.ProdouceConstant;
import com.jalvetra.pay.mentionnow.Consts;
import com.jalvetra.pay.mentionnow.FastPayParser;
import com.jalvetra.pay.mentionnow.Input_SpinnerWithText;
import com.jalvetra.pay.mentionnow.JsonParser;
import com.jalvetra.pay.utils.Encrypt_RSA_Drive;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnsPayActivity extends Activity implements View.OnClickListener{
	/*界面控件*/
	private TextView tv_order_id,tv_merchantname,tv_amount;
	/*银生宝支付信息*/
	private TextView tvAccount,tvMobile,tvBankCard,tvProtocol;
	/**
	 * Bank card selector; the position chosen in its inner _spinner decides which card's values
	 * fill the fields below.
	 */
	private Input_SpinnerWithText spBank;
	private EditText editCheckCode,editYsbPsd;
	private Button btnCheckCode,btnConfirm;
	private Button backButton;
	private CheckBox cbxProtocol;
	/**用于接收activity*/
	private String accountId;
	/*银生宝信息参数*/
	private String accountName,mobile,bankCard,bankSeq,smsCode,ysbPsd,bankCheck;
	private ProdouceConstant mProdouceConstant;
	private List<Map<String, String>> listMaps;	

	/**计时器*/
	private Utils.Timerkeep timer = null;
	/**参数*/
	private String params;
	private MyCount myCount;
	/**
	 * 60000 ms counted down in 1000 ms ticks, so the code button stays disabled for about sixty
	 * seconds after each successful send.
	 */
	private int mTimeNum=60000;
	public Handler mHandler = new Handler();
	/**
	 * Reply of the last signing request; payListener's background step writes it and its
	 * completion step reads it, and submitSignPay overwrites it too.
	 */
	Map<String, String> responseMaps;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unspay_layout);
		Intent mIntent = getIntent();
		if(mIntent != null){
			accountId = mIntent.getStringExtra("accountId");
			// getStringExtra returns null when the extra is absent, which replaces the field's
			// empty-string default.
			httpflag=mIntent.getStringExtra("httpflag");
		}
		mProdouceConstant = ProdouceConstant.getInstance();
		params = mProdouceConstant.params;
		// Created once and started again after each successful SMS send; onDestroy cancels it so
		// ticks don't touch the views of a finished activity.
		myCount = new MyCount(mTimeNum, 1000);
		initView();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Created only on the first resume of this instance.
		if(timer==null){
			timer=(new Utils()).new Timerkeep(this);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myCount.cancel();
	}
	private void initView(){
		// Seeds the shared id value that is sent as bankIdNum with the order's identify; the
		// code-66 dialog may replace it later.
		Consts.new_pid = mProdouceConstant.getIdentify();
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_order_id.setText(mProdouceConstant.getOrderId());
		tv_merchantname = (TextView) findViewById(R.id.tv_merchantname);
		tv_amount = (TextView) findViewById(R.id.tv_amount);

		tv_merchantname.setText(mProdouceConstant.getMerchantName());
		tv_amount.setText(mProdouceConstant.getAmount()+"元");
		tv_order_id.setText(mProdouceConstant.getOrderId());		

		tvAccount = (TextView) findViewById(R.id.tv_unspay_ysb_account);

		tvBankCard = (TextView) findViewById(R.id.tv_unspay_bank_account);
		tvMobile = (TextView) findViewById(R.id.tv_unspay_mobile);
		tvProtocol = (TextView) findViewById(R.id.tv_unspay_ysb_protocol);
		tvProtocol.setOnClickListener(this);
		spBank = (Input_SpinnerWithText) findViewById(R.id.spinner_unspay_bank);
		editCheckCode = (EditText) findViewById(R.id.edit_unspay_check_code);
		editYsbPsd = (EditText) findViewById(R.id.edit_unspay_psd);
		cbxProtocol = (CheckBox) findViewById(R.id.cbx_unspay_);
		btnCheckCode = (Button) findViewById(R.id.btn_unspay_check_code);
		btnCheckCode.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.btn_unspay_confirm);
		btnConfirm.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.button_back);
		backButton.setOnClickListener(this);

		// Starts loading the card list at once, so the card fields stay null until
		// bankFastListener completes.
		UnsPayWaitingDialog.getDlg(this,bankFastListener).
		Show(R.layout.fullscreen_loading_indicator, R.style.help_dialog, false, 0, 0, 0);

	}

	/**
	 * 数据源拼凑
	 */
	String httpflag = "";
	/**
	 * Bank name of the selected card, sent as bankName in the signing request.
	 */
	String bankName = "";
	@SuppressWarnings({"unchecked", "deprecation" })
	UnsPayOnProcessListener bankFastListener = new UnsPayOnProcessListener(){
		// Written in the background step and read by OnComplete to fill the spinner.
		List<Map<String, Object>> rpListMap = null;
		public int doInBackground() {
			// Reads the shared static card list; 4096 means at least one card, 4097 means null or
			// empty.
			rpListMap = Consts.bank_card_list;
			if (rpListMap != null && rpListMap.size() > 0) {
				return 4096;
			} else {
				return 4097;// 失败
			}
		}
		@Override
		public void OnComplete(int key) {
			switch (key) {
			case 4096:// 成功
				// 初始化
				initSpBank(rpListMap);
				break;
			case 4097:// 失败
				Utils.showToast(UnsPayActivity.this,"系统繁忙，获取签约银行卡失败，请重试！");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 给spinner赋值
	 */
	private void initSpBank(final List<Map<String, Object>> listMaps){		
		
		// Only a non-empty list fills the fields; with an empty list they stay null, and the
		// isEmpty(bankCard) checks in onClick then block SMS and confirm. Every entry must hold
		// accountName, mobile, bankName, accountId, bankSeq and bankCheck, or toString throws
		// NullPointerException.
		if (listMaps != null && listMaps.size() > 0) {
			//账号信息
			accountName=listMaps.get(0).get("accountName").toString();
			tvAccount.setText(accountName);
			mobile=listMaps.get(0).get("mobile").toString();
			tvMobile.setText(mobile);
			bankName=listMaps.get(0).get("bankName").toString();
			// The accountId key holds the card number; the view shows it only through
			// Utils.getAcctNum, not raw.
			bankCard=listMaps.get(0).get("accountId").toString();
			tvBankCard.setText(Utils.getAcctNum(bankCard));
			bankSeq=listMaps.get(0).get("bankSeq").toString();
			bankCheck=listMaps.get(0).get("bankCheck").toString();
			//填充spbank
			spBank.bindDataToSpinner(spBank,listMaps,"bankName");			
			spBank._spinner.setSelection(0);
		}	

		// Registered even when the list is empty; the captured listMaps is the list the spinner
		// was bound to, so positions index it directly.
		spBank._spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// arg2 is the chosen position; for example, choosing position 1 switches every later
			// request to the second card.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				//所选项发生改变
				accountName=listMaps.get(arg2).get("accountName").toString();
				tvAccount.setText(accountName);
				mobile=listMaps.get(arg2).get("mobile").toString();
				bankName=listMaps.get(arg2).get("bankName").toString();
				tvMobile.setText(mobile);
				bankCard=listMaps.get(arg2).get("accountId").toString();
				tvBankCard.setText(Utils.getAcctNum(bankCard));
				bankSeq=listMaps.get(arg2).get("bankSeq").toString();
				bankCheck=listMaps.get(arg2).get("bankCheck").toString();

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});		


	}

	/**
	 * Drives the SMS button: disabled with a seconds countdown while ticking, enabled again on
	 * finish.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnCheckCode.setText("");
			btnCheckCode.setEnabled(true);
			btnCheckCode.setBackgroundResource(R.drawable.sms_selected);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 59500 ms left shows 59.
			btnCheckCode.setText("" + millisUntilFinished / 1000 + "秒后重新获取");
			btnCheckCode.setEnabled(false);
			btnCheckCode.setBackgroundResource(R.drawable.enabled_button);
		}
	}
	
	/**
	 * 获取短信验证码
	 */
	UnsPayOnProcessListener checkCodeListener =new UnsPayOnProcessListener(){
		// Kept after the background step so OnComplete can show the server's message on failure.
		Map<String, String> responseMap = null;
		public int doInBackground() {
			Map<String,String> noticeMap = new HashMap<String, String>();
			noticeMap.put("mobile", mobile);//手机号
			noticeMap.put("name",accountName);//真实姓名
			noticeMap.put("cardNo", bankCard);//银行卡号
			noticeMap.put("identify", mProdouceConstant.getIdentify());//身份证号
			noticeMap.put("merchantName", mProdouceConstant.getMerchantName());//商户名称
			responseMap = new FastPayParser().sendNotice(noticeMap);
			// Only resultCode "0000" counts as sent; a null reply or missing code gives 4097.
			if (responseMap != null && !TextUtils.isEmpty(responseMap.get("resultCode")) && responseMap.get("resultCode").equals("0000")) {
				return 4096;
			}else {
				return 4097;
			}

		}
		
		public void OnComplete(int key) {
			switch (key) {
			case 4096:
				myCount.start();
				Utils.showToast(UnsPayActivity.this, "短信发送成功");
				break;
			case 4097:
				// A null reply shows no toast at all.
				if (responseMap != null) {
					Utils.showToast(UnsPayActivity.this, responseMap.get("resultMessage"));
				}
				break;

			default:
				break;
			}
		}
	};

	
	/**
	 * 快速支付签约
	 */
	UnsPayOnProcessListener payListener = new UnsPayOnProcessListener() {
		@Override
		public int doInBackground() {
			int errcode = 0;
			Map<String, String> map = new HashMap<String, String>();
			map.put("merchantId",mProdouceConstant.getMerchantId());//商户id
			map.put("orderId", mProdouceConstant.getOrderId()); 
			map.put("orderTime", mProdouceConstant.getTime());
			map.put("toUserId", mProdouceConstant.getToUserId());
			map.put("userId", mProdouceConstant.getUserId());
			map.put("commodity", mProdouceConstant.getCommodity());
			map.put("amount", mProdouceConstant.getAmount());
			map.put("mobilePhoneNum", mobile);
			map.put("name",accountName);
			map.put("idNum", mProdouceConstant.getIdentify().trim());
			map.put("cardNum", bankCard);
			map.put("curType", "CNY");
			map.put("bankName", bankName);
			map.put("bankCode",bankSeq);
			// Sends the shared id value rather than identify, so after a confirmed code-66 dialog
			// it carries the Utils.getPid result.
			map.put("bankIdNum", Consts.new_pid);

			// smsCode and ysbPsd are set by the confirm click before this listener is handed to
			// the dialog.
			map.put("veriCode", smsCode);
			map.put("payPwd", ysbPsd);
			map.put("payPass", "");
			map.put("payDupPass", "");
			map.put("remark", mProdouceConstant.getRemark());
			responseMaps = JsonParser.getRegisterSign(map);
			// resultCode "0000" maps to 0, "66" to 2, and anything else, including a null reply or
			// missing code, to 1.
			if (responseMaps != null && !TextUtils.isEmpty(responseMaps.get("resultCode"))&& responseMaps.get("resultCode").equals("0000")) {
				errcode = 0;
			} else if (responseMaps != null && !TextUtils.isEmpty(responseMaps.get("resultCode"))&& responseMaps.get("resultCode").equals("66")) {
				errcode = 2;// 该身份证非同一个人
			} else {
				errcode = 1;// 快付异常
			}
			return errcode;
		}

		@Override
		public void OnComplete(int key) {
			switch (key) {
			case 0:// 快付交易成功
				// A success reply becomes, e.g., "0000|交易成功|" followed by the userId from the
				// response.
				back("0000|交易成功|"+ responseMaps.get("userId"));
				break;
			case 1:// 快付交易异常
				if (responseMaps != null) {
					// Failure text here comes from the resultMsg key, not the resultMessage key
					// the SMS step reads.
					Utils.showToast(UnsPayActivity.this,responseMaps.get("resultMsg"));
				}
				break;
			case 2:// 该身份证非同一个人
				// Code 66 opens a confirm/cancel dialog; confirming replaces the shared id value
				// with Utils.getPid of the trimmed identify so the next confirm tap sends it,
				// while cancelling keeps the old value.
				View view=PopDialog.dialog(UnsPayActivity.this, R.layout.alert_tishi, R.style.help_dialog, false, 0, 0);
				Button btn=(Button) view.findViewById(R.id.qued);					
				Button cance_btn=(Button) view.findViewById(R.id.cance);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopDialog.closeDialog();
						Consts.new_pid=Utils.getPid(mProdouceConstant.getIdentify().trim());
					}
				});
				cance_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopDialog.closeDialog();
					}
				});

				break;
			case 4096:// 交易成功
				back("0000|交易成功| ");
				break;
			case 4097:// 交易失败
				Utils.showToast(UnsPayActivity.this,responseMaps.get("resultMessage"));
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.button_back:
			// Cancellation reports code 0103 yet still returns RESULT_OK via back().
			back("0103|交易取消");
			break;

		case R.id.btn_unspay_check_code:
			// Blocks the SMS request until a card has been loaded.
			if (TextUtils.isEmpty(bankCard)) {
				Utils.showToast(UnsPayActivity.this, "请选择银行卡号");
				break;
			}
			UnsPayWaitingDialog.getDlg(this,checkCodeListener).Show(R.layout.fullscreen_loading_indicator, R.style.help_dialog, false, 0, 0, 0);
			break;

		case R.id.tv_unspay_ysb_protocol:
			startActivity(new Intent().setClass(this, FastPayProtocolActivity.class));
			break;

		case R.id.btn_unspay_confirm:				
			String psd=editYsbPsd.getText().toString();
			// Encrypts the Utils.getRadom() value joined in front of the typed password; this runs
			// before the checks below, which test the raw psd text.
			ysbPsd=new Encrypt_RSA_Drive().getEncrypt_RSA(Utils.getRadom()+psd);
			smsCode= editCheckCode.getText().toString();
			
			// Checks run in order card, password, SMS code, agreement box; the first that fails
			// shows its toast and stops the submit.
			if (TextUtils.isEmpty(bankCard)){
				Utils.showToast(UnsPayActivity.this, "请选择银行卡号");
				break;
			}
			if (TextUtils.isEmpty(psd)){
				Utils.showToast(UnsPayActivity.this, "请输入银生宝支付密码");
				break;
			}
			if (TextUtils.isEmpty(smsCode)){
				Utils.showToast(UnsPayActivity.this, "请输入短信校验码");
				break;
			}
			if (!cbxProtocol.isChecked()){
				Utils.showToast(UnsPayActivity.this, "请仔细阅读银生宝支付快付协议");
				break;
			}
			UnsPayWaitingDialog.getDlg(this, payListener).Show(R.layout.fullscreen_loading_indicator, R.style.help_dialog, false, 0, 0, 0);

			break;
		}


	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			back("0103|交易取消");     
			break;
		}
		// The back key always reports handled after back() finishes the activity; other keys go to
		// the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	/**
	 * Cancel and success both return RESULT_OK, so the caller has to read the code before the
	 * first "|" in para.
	 */
	private void back(String result){  
		Intent intent = new Intent();   
		intent.putExtra("para", result);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 同步提交快付签约请求，返回结果码
	 */
	public int submitSignPay(){
		// Builds the same request as payListener minus userId and maps codes the same way (0, 2,
		// 1), but makes the network call on the calling thread.
		int errcode=0;
		Map<String, String> map = new HashMap<String, String>();
		map.put("merchantId",mProdouceConstant.getMerchantId());
		map.put("orderId", mProdouceConstant.getOrderId()); 
		map.put("orderTime", mProdouceConstant.getTime());
		map.put("toUserId", mProdouceConstant.getToUserId());
		map.put("commodity", mProdouceConstant.getCommodity());
		map.put("amount", mProdouceConstant.getAmount());


		map.put("mobilePhoneNum", mobile);
		map.put("name",accountName);
		map.put("idNum", mProdouceConstant.getIdentify().trim());
		map.put("cardNum", bankCard);
		map.put("curType", "CNY");
		map.put("bankName", bankName);
		map.put("bankCode",bankSeq);
		map.put("bankIdNum", Consts.new_pid);

		map.put("veriCode", smsCode);
		map.put("payPwd", ysbPsd);
		map.put("payPass", "");
		map.put("payDupPass", "");
		map.put("remark", mProdouceConstant.getRemark());
		responseMaps = JsonParser.getRegisterSign(map);
		if(responseMaps!=null&&!TextUtils.isEmpty(responseMaps.get("resultCode"))&&responseMaps.get("resultCode").equals("0000")){
			errcode=0;
		}else if(responseMaps!=null&&!TextUtils.isEmpty(responseMaps.get("resultCode"))&&responseMaps.get("resultCode").equals("66")){
			errcode=2;//该身份证非同一个人
		}else{
			errcode=1;//快付异常	
		}
		return errcode;
	}

}
