/*
 * Runs the quick-pay screen that covers an order partly from the account balance and the rest from
 * a bank card. onCreate reads the card and balance extras. findViews works out the balance and
 * card shares and binds the views. setListener attaches the shared click listener and registers
 * mPayServiceListener with PayService. On a click the listener validates the input, RSA-encrypts
 * the card data and password, and calls quickNetPayValidCode for the SMS code or quickNetPay to
 * pay; PayService answers through mPayServiceListener, which also shows each local validation
 * error as a toast.
 */
package com.jalvetra.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.model.User;
import com.jalvetra.pay.network.RequestParams;
import com.jalvetra.pay.service.PayService;
import com.jalvetra.pay.service.UserService;
import com.jalvetra.pay.utils.Encrypt_RSA_Drive;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

/***
 * 快捷支付界面
 * 
 * 
 */
public class MiscShortcutPayActivity extends PayBaseActivity {

	/***** UI控件 ******/
	private EditText ysbPassEditText, config_ysbPassEditText;
	private EditText bankCardEditText, idEditText, bankMobileEditText;
	
	private TextView yeAmountTextView;
	private LinearLayout yeLinearLayout;
	private LinearLayout shortLayout;
	private TextView bankNameTextView;
	private TextView shortAmountTextView;//快捷支付金额
	private TextView nameTextView;
	private EditText messageEditText, cunEditText;//短信验证码，CUN码
	private Button viliCodeButton, checkCodeButton;//获取验证码按钮
	private Button mOkButton;
	
	/**
	 * 银行卡选信用卡输入框
	 */
	private LinearLayout vilidityLayout, visaCun2Layout;
	private EditText yearEdit, mouthEdit;
	/***** 实体类模型 ******/
	private User mUser; // 用户职信息类
	private PayService mPayService; 
	/**
	 * Read from the extras; when true, the balance row is shown and balance is subtracted from the
	 * card share.
	 */
	private boolean isbalance = false;
	/***** 实体类模型 ******/
	/***** 参数 ******/
	private String bankName;
	private String bankFlag;//卡类型
	private String bankCode;//银行代码
	/**
	 * The card share as text formatted with "#.00". Both the code request and the payment send it
	 * as amount.
	 */
	private String shortAmount;//实际消费的金额
	private double balance;
	
	/**
	 * Created in findViews, run on the code button after a code request, and stopped in onDestroy.
	 */
	private Utils.Timerkeep timer = null;
	private CheckBox mCheckBox;
	private TextView PayProtocalView,bankProtocalView;
	/**
	 * 60 * 1000 = 60000, passed to showTimer as the countdown length for the code button.
	 */
	private int mTimeNum = 60 * 1000;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * that thread's looper; the timer is handed this handler.
	 */
	public Handler mHandler = new Handler();
	/***** 参数 ******/
	
	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All fields are read, and the shared params are built, before branching. That way the
			// code request and the payment send the same bankCode, phone, name, ID, transId and
			// amount.
			String bankMobile = bankMobileEditText.getText().toString().trim();//手机号
			String bankCard = bankCardEditText.getText().toString().trim();//银行卡
			String cunCode = cunEditText.getText().toString().trim();
			String idCardName = mUser.getUserName().trim();//姓名
			String IdentityCardNo = idEditText.getText().toString().trim();//身份证
			String shortYear = yearEdit.getText().toString().trim();//信用卡有效年
			String shortMouth = mouthEdit.getText().toString().trim();//信用卡有效月
			String transid = PayApplication.appme.getTransid();
			RequestParams params = new RequestParams();
			params.put("bankCode", bankCode);
			params.put("phoneNo", bankMobile);
			params.put("idCardName", idCardName);
			params.put("idCardNo", IdentityCardNo);
			params.put("transId",transid);
			params.put("amount", shortAmount);
			Encrypt_RSA_Drive encrypt_RSA_Drive=new Encrypt_RSA_Drive();
			// viliCodeButton and checkCodeButton hold the same view, so clicks from the listener
			// set on viliCodeButton match this test.
			if (v == checkCodeButton) {//获取验证码
				// Only the code request checks the amount format. Checks run in order, and the
				// first failure shows its toast and ends the click.
				if (!Utils.isRightPrice(suppper_amount)) {
					mPayServiceListener.onFailure("金额格式不正确，小数点后只能保持两位");
				} else if (valueNull(bankCard)) {
					mPayServiceListener.onFailure("银行卡号不能为空");
					bankCardEditText.requestFocus();
				} else if (valueNull(idCardName)) {
					mPayServiceListener.onFailure("持卡人姓名不能为空");
				} else if (valueNull(IdentityCardNo)
						|| !Utils.isIDNO(IdentityCardNo)) {
					mPayServiceListener.onFailure("请输入正确的身份证号码");
					idEditText.requestFocus();
				} else if (valueNull(bankMobile) || !Utils.isMobileNO(bankMobile)) {
					mPayServiceListener.onFailure("请输入正确的手机号码");
					bankMobileEditText.requestFocus();
				} else if (Utils.isunNull(bankFlag)
						&& bankFlag.equals("visa")) {
					if (valueNull(shortYear)) {
						mPayServiceListener.onFailure("请选择银行卡有效年份");
						yearEdit.requestFocus();
					} else if (valueNull(shortMouth)) {
						mPayServiceListener.onFailure("请选择银行卡有效月份");
						mouthEdit.requestFocus();
					} else if (valueNull(cunCode)) {
						mPayServiceListener.onFailure("请输入银行卡的CUN码");
						cunEditText.requestFocus();
					}else {
						// The button is disabled before the request is sent, and the countdown
						// runs on it for mTimeNum.
						checkCodeButton.setEnabled(false);
						timer.showTimer(mHandler, checkCodeButton, mTimeNum);
						bankCard=bankCard.replaceAll(" ", "");
						// Spaces from the card formatter are removed first. The payload is
						// card#MMYY#CUN#, month before year: card "1234 5678", month 07, year 25
						// and CUN 123 give "12345678#0725#123#".
						String encryValue=bankCard.concat("#").concat(shortMouth).concat(shortYear).concat("#").concat(cunCode).concat("#");

						String bankencry=encrypt_RSA_Drive.getEncrypt_RSA(encryValue);
						params.put("bankencry",bankencry);
						// flag "0" is sent only with code requests. cardType is "2" here and "1"
						// in the debit branch.
						params.put("flag", "0");
						params.put("cardType", "2");
						params.put("userId",GlobalDefine.USER_ID);//获取用户的Id	
						mPayService.quickNetPayValidCode(params);
						
					}
				} else if(Utils.isunNull(bankFlag)
						&& bankFlag.equals("debit")){
					bankCard=bankCard.replaceAll(" ", "");
					checkCodeButton.setEnabled(false);
					timer.showTimer(mHandler, checkCodeButton, mTimeNum);
					String bankencry=encrypt_RSA_Drive.getEncrypt_RSA(bankCard.concat("#"));
					params.put("bankencry",bankencry);
					params.put("flag", "0");
					params.put("cardType", "1");
					params.put("userId",GlobalDefine.USER_ID);//获取用户的Id	
					mPayService.quickNetPayValidCode(params);
				}
			}else if (v == mOkButton) {//按钮提交请求
				// The SMS code is not trimmed, so a code made only of spaces passes valueNull.
				String validCode = messageEditText.getText().toString();
				String pass=ysbPassEditText.getText().toString().trim();
				String config_pass=config_ysbPassEditText.getText().toString().trim();
				Utils.logDebug("valicode length>>>" + validCode.length());
				if (valueNull(bankCard)) {
					mPayServiceListener.onFailure("银行卡号不能为空");
					bankCardEditText.requestFocus();
				} else if (valueNull(idCardName)) {
					mPayServiceListener.onFailure("持卡人姓名不能为空");
				} else if (valueNull(IdentityCardNo)
						|| !Utils.isIDNO(IdentityCardNo)) {
					mPayServiceListener.onFailure("请输入正确的身份证号码");
					idEditText.requestFocus();
				} else if (valueNull(bankMobile) || !Utils.isMobileNO(bankMobile)) {
					mPayServiceListener.onFailure("请输入正确的手机号码");
					bankMobileEditText.requestFocus();
				} else if (valueNull(validCode)) {
					mPayServiceListener.onFailure("请输入短信校验码");
					messageEditText.requestFocus();
				} else if (valueNull(pass)) {
					mPayServiceListener.onFailure("请输入银生宝支付密码");
					ysbPassEditText.requestFocus();
				}else if (mUser.getAccountStatus().equals("2") && valueNull(config_pass)) {
					mPayServiceListener.onFailure("请再次输入银生宝支付密码");
					config_ysbPassEditText.requestFocus();
				}else if (mUser.getAccountStatus().equals("2") && !pass.equals(config_pass)) {
					mPayServiceListener.onFailure("两次支付密码不一致");
					config_ysbPassEditText.requestFocus();
				}else if(!mCheckBox.isChecked()){
					mPayServiceListener.onFailure("需要同意银生宝和银行相关支付协议");
				}else if (Utils.isunNull(bankFlag)
						&& bankFlag.equals("visa")) {
					if (valueNull(shortYear)) {
						mPayServiceListener.onFailure("请选择银行卡有效年份");
						yearEdit.requestFocus();
					} else if (valueNull(shortMouth)) {
						mPayServiceListener.onFailure("请选择银行卡有效月份");
						mouthEdit.requestFocus();
					} else if (valueNull(cunCode)) {
						mPayServiceListener.onFailure("请输入银行卡的CUN码");
						cunEditText.requestFocus();
					}else {
						bankCard=bankCard.replaceAll(" ", "");
						String encryValue=bankCard.concat("#").concat(shortMouth).concat(shortYear).concat("#").concat(cunCode).concat("#");
						String bankencry=encrypt_RSA_Drive.getEncrypt_RSA(encryValue);
						params.put("bankencry",bankencry);
						params.put("cardType", "2");
						params.put("validCode", validCode);
						params.put("userId",GlobalDefine.USER_ID);//获取用户的Id
						Utils.showProgress(MiscShortcutPayActivity.this);
						// The password is encrypted as pass# with the same RSA helper and sent as
						// payPassword, together with the SMS validCode.
						pass=encrypt_RSA_Drive.getEncrypt_RSA(pass.concat("#"));
						params.put("payPassword",pass);//支付密钥
						mPayService.quickNetPay(params);
					}
				} else if(Utils.isunNull(bankFlag)
						&& bankFlag.equals("debit")){
					bankCard=bankCard.replaceAll(" ", "");
					String bankencry=encrypt_RSA_Drive.getEncrypt_RSA(bankCard.concat("#"));
					params.put("bankencry",bankencry);
					params.put("validCode", validCode);
					params.put("cardType", "1");
					params.put("userId",GlobalDefine.USER_ID);//获取用户的Id
					Utils.showProgress(MiscShortcutPayActivity.this);
					pass=encrypt_RSA_Drive.getEncrypt_RSA(pass.concat("#"));
					params.put("payPassword",pass);//支付密钥
					mPayService.quickNetPay(params);
				}
			}else if(v == PayProtocalView){//跳转到协议页面
				startActivity(new Intent().setClass(MiscShortcutPayActivity.this,ProtocolActivity.class));
			}
		}
	};

	/**
	 * 服务信息接口
	 */
	PayService.PayServiceListener mPayServiceListener = new PayService.PayServiceListener() {
		@Override
		public void onSuccess(int flag, Object seccessMsg) {
			// Flags other than the two cases below are ignored.
			switch (flag) {
			/***
			 * 会话超时，重新登录
			 */
			case GlobalDefine.RESTAR_LOGIN:
				Utils.showToast("1002", "会话超时，请重新登录", MiscShortcutPayActivity.this);
				PayApplication.appme.reLogin();
				break;
			case GlobalDefine.MESSAGE_SHORTCUT_PAY_OK:
				// Passes "0000|success" to closeAllActivity on the application object, where
				// onCreate registered this activity.
				String para="0000|".concat("success");
				PayApplication.appme.closeAllActivity(para);
				break;
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			// Receives both service errors and every local validation message from the click
			// listener, and shows them with a null code.
			Utils.showToast(null, errorMsg, MiscShortcutPayActivity.this);
		}
	};

	/**
	 * Reformats the card number through Utils.formatCardNum as it is typed and moves the caret. It
	 * uses the length and caret saved in beforeTextChanged to tell an insertion from a deletion.
	 */
	TextWatcher bankCardNum = new TextWatcher() {
		int length = 0;
		int location = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Saved before each edit so that afterTextChanged can compare the new length with it.
			length = s.length();
			location = bankCardEditText.getSelectionStart();
		}
		@Override
		public void afterTextChanged(Editable s) {
			String formated = Utils.formatCardNum(s.toString());//必须要加ToString()
			Editable etable;
			// On insertion the text is rewritten only when it differs from its formatted form. The
			// nested afterTextChanged that setText fires then finds matching text and does not
			// rewrite again.
			if (s.length() > length) {
				if (!s.toString().equals(formated)) {
					bankCardEditText.setText(formated);
					etable = bankCardEditText.getText();
					// The caret moves one past its old place if it was at the end or at 5, 10, 15
					// or 20; otherwise it stays. A caret at 10 becomes 11.
					if(s.length()==location||location==5|| location == 10 || location == 15 || location == 20) {
						Selection.setSelection(etable, location+1);
					} else {
						Selection.setSelection(etable, location);
					}
				}

			}
			// On deletion the trimmed formatted text is used. The caret stays put if it is inside
			// the text and not at 5, 10, 15 or 20; otherwise it steps back one, so 15 becomes 14.
			if (s.length() < length) {
				if (!s.toString().equals(formated.trim())) {
					bankCardEditText.setText(formated.trim());
					etable = bankCardEditText.getText();
					if(etable.length()>location&&location!=5&&location != 10 && location != 15 && location != 20) {
						Selection.setSelection(etable, location);
					}else {
						Selection.setSelection(etable, location-1);
					}
				}

			}
			// If a deletion already leaves formatted text and the caret was at 6, 11, 16 or 21, it
			// jumps back two, so 11 becomes 9.
			if (s.length() < length) {
				if (s.toString().equals(formated.trim())) {
					if (s.length() >= location) {
						etable = bankCardEditText.getText();
						if (location == 6 || location == 11 || location == 16||location == 21) {
							Selection.setSelection(etable, location - 2);
						}
					}
				}
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before findViews, which uses isbalance, balance, bankName and
		// bankFlag.
		Bundle mBundle=getIntent().getExtras();//获取消息
		isbalance=mBundle.getBoolean("isbalance",false);
		balance=mBundle.getDouble("balance");//获取余额
		bankName=mBundle.getString("bank_name");
		bankFlag=mBundle.getString("bankFlag");
		bankCode=mBundle.getString("bankcode");
		setContentView(R.layout.misc_pay2);
		// Registers this activity with the application object on which closeAllActivity is called
		// after a successful payment.
		PayApplication.appme.addContext(this);
		// mUser must be set before findViews, which shows the name from it and decides whether the
		// confirm field is hidden.
		mUser = UserService.getInstance().getUser();
		// findViews must run before setListener, because setListener uses the buttons and the
		// mPayService that findViews assigns.
		findViews();
		setListener();
	}

	private void findViews() {
		timer = (new Utils()).new Timerkeep(this);
		yeLinearLayout = (LinearLayout) findViewById(R.id.layout_misc_pay2_yepay);
		yeLinearLayout.setVisibility(isbalance ? View.VISIBLE:View.GONE);
		yeAmountTextView = (TextView) findViewById(R.id.textview_misc_pay2_yeamount);
		double yepayBalance;
		// The balance share is the smaller of the order amount and the balance: an amount of 100
		// with a balance of 30 gives "30.00". It is set even when the row is hidden.
		if(Double.valueOf(suppper_amount)>balance){
			yepayBalance=balance;
		} else {
			yepayBalance=Double.valueOf(suppper_amount);
		}
		yeAmountTextView.setText(Utils.decFormat("#.00", yepayBalance)+"元");
		shortLayout = (LinearLayout) findViewById(R.id.layout_misc_pay2_shortpay);
		bankNameTextView = (TextView) findViewById(R.id.textview_misc_pay2_bankname);
		bankNameTextView.setText(bankName + getString(R.string.shortcutpay_txt));
		shortAmountTextView = (TextView) findViewById(R.id.textview_misc_pay2_amount);
		double short_amount;
		// The card share is the amount minus the balance when the balance is used, otherwise the
		// whole amount. With 100 and 30 that is 70, stored as "70.00".
		if(isbalance){
			short_amount=Double.valueOf(suppper_amount)-balance;
		}else{
			short_amount=Double.valueOf(suppper_amount);
		}
		shortAmount=Utils.decFormat("#.00", short_amount);
		shortAmountTextView.setText(shortAmount+"元");
		nameTextView=(TextView) findViewById(R.id.textview_misc_pay2_cardname);
		if(mUser!=null){
			nameTextView.setText("姓名："+mUser.getUserName());
		}
		bankCardEditText = (EditText) findViewById(R.id.edittext_misc_pay2_bankcard);
		bankCardEditText.addTextChangedListener(bankCardNum);
		idEditText = (EditText) findViewById(R.id.edittext_misc_pay2_cardno);
		bankMobileEditText = (EditText) findViewById(R.id.edittext_misc_pay2_mobilephone);
		messageEditText = (EditText) findViewById(R.id.edittext_misc_pay2_phonecode);
		ysbPassEditText=(EditText) findViewById(R.id.edittext_misc_pay2_password);
		config_ysbPassEditText=(EditText) findViewById(R.id.edittext_misc_pay2_password_conf);
		// The confirm field is hidden only when mUser exists and its status is not "2"; with a
		// null mUser it stays visible.
		if(mUser!=null && !mUser.getAccountStatus().equals("2")){
			config_ysbPassEditText.setVisibility(View.GONE);
		}
		
		vilidityLayout = (LinearLayout) findViewById(R.id.visia_vilidity_misc_pay2);
		visaCun2Layout = (LinearLayout) findViewById(R.id.visa_cun2_misc_pay2);
		yearEdit = (EditText) findViewById(R.id.visia_misc_pay2_year);
		mouthEdit = (EditText) findViewById(R.id.visia_misc_pay2_mouth);
		cunEditText = (EditText) findViewById(R.id.edit_misc_pay2_cun2);
		// Only "visa" shows the expiry and CUN rows; any other flag, or null, hides them.
		if (Utils.isunNull(bankFlag)&& bankFlag.equals("visa")) {
			vilidityLayout.setVisibility(View.VISIBLE);
			visaCun2Layout.setVisibility(View.VISIBLE);
		} else {
			vilidityLayout.setVisibility(View.GONE);
			visaCun2Layout.setVisibility(View.GONE);
		}
		viliCodeButton = (Button) findViewById(R.id.button_misc_pay2_code);
		// This is the same view id as viliCodeButton, so both fields refer to one button.
		checkCodeButton = (Button) findViewById(R.id.button_misc_pay2_code);
		mCheckBox=(CheckBox) findViewById(R.id.checkbox_misc_pay2_agree);
		PayProtocalView=(TextView) findViewById(R.id.textview_misc_pay2_protocal);
		bankProtocalView=(TextView) findViewById(R.id.textview_misc_pay2_bankprotocal);
		mCheckBox.setChecked(true);
		bankProtocalView.setText("和"+bankName+"快捷支付协议");
		mOkButton = (Button) findViewById(R.id.button_misc_pay2_confirpay);
		// Assigned here so that setListener can register the listener on it.
		mPayService = PayService.getInstance();
	}

	@Override
	public void setTitle(TextView textView) {
		super.setTitle(textView);
	
	}

	private void setListener() {
		// Registers this screen's listener on the instance returned by getInstance, so results of
		// requests sent from here reach mPayServiceListener.
		mPayService.setmPayServiceListener(mPayServiceListener);
		mOkButton.setOnClickListener(buttonClick);
		viliCodeButton.setOnClickListener(buttonClick);
		PayProtocalView.setOnClickListener(buttonClick);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before findViews has created the timer.
		if (timer != null) {
			timer.closeTimer();
		}
	}
	
	/**
	 * True for null or "". Most callers trim first, so blank input counts as empty; the SMS code
	 * is the exception.
	 */
	private boolean valueNull(String value) {
		if (value == null || "".equals(value)) {
			return true;
		}
		return false;
	}

}
