/*
 * Second registration step. It shows the masked phone number it was given and collects the
 * confirmation code, login and payment passwords (each entered twice), real name and ID number.
 * These are validated in a fixed order and submitted through the shared UserService. A successful
 * registration callback opens Reg3Activity, and a RESULT_CLOSE coming back from it is passed
 * further up so the registration screens close together. The resend link asks UserService for a
 * new phone code, and the check box toggles whether all four password fields show plain text.
 */
package com.jalvetra.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvetra.pay.service.UserService;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;


public class Reg2Activity extends BaseActivity2 {
	private Button mRegFinsh;
	private TextView textPhone, mAgainsend;
	private EditText logonPwd, payPwd, regName, regID, confirmNum, logonPwd2,
			payPwd2;
	private CheckBox mPwdvisibleCheckBox;
	private UserService mUserService;
	private String phoneNum;

	public static final int REQUEST_NEXT = 111;
	public static final int RESULT_CLOSE = 222;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registry_second);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry a "phone" extra.
		phoneNum = bundle.getString("phone");
		mRegFinsh = (Button) findViewById(R.id.toregthird);
		textPhone = (TextView) findViewById(R.id.textPhone);
		confirmNum = (EditText) findViewById(R.id.confirmNum);
		logonPwd = (EditText) findViewById(R.id.regLogonPwd);
		logonPwd2 = (EditText) findViewById(R.id.regLogonPwd2);
		payPwd = (EditText) findViewById(R.id.regPayPwd);
		payPwd2 = (EditText) findViewById(R.id.regPayPwd2);
		mPwdvisibleCheckBox = (CheckBox) findViewById(R.id.pwd_visible);
		// Masks the middle of the number: characters 3 through 6 are replaced by the user_star
		// string, so "12345678901" becomes "123" + stars + "8901". The number needs at least 7
		// characters or substring throws.
		String s = phoneNum.substring(0, 3)
				+ getResources().getString(R.string.user_star)
				+ phoneNum.substring(7, phoneNum.length());
		textPhone.setText(s);
		mAgainsend = (TextView) findViewById(R.id.againsend);
		regName = (EditText) findViewById(R.id.regRealname);
		regID = (EditText) findViewById(R.id.regIdno);
		mRegFinsh.setOnClickListener(buttonClick);
		mAgainsend.setOnClickListener(buttonClick);
		mPwdvisibleCheckBox.setOnClickListener(buttonClick);
		mUserService = UserService.getInstance();
	}

	@Override
	public void setTitle(TextView textView) {
		textView.setText(getResources().getString(R.string.regist_txt));
	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == mRegFinsh) {
				String loginString = logonPwd.getText().toString().trim();
				String paypwString = payPwd.getText().toString().trim();
				String name = regName.getText().toString().trim();
				String idno = regID.getText().toString().trim();

				// Checks run in order and only the first failure is shown: each field's presence,
				// matching repeats, password format, then name and ID format. The repeat fields
				// are tested for emptiness untrimmed but compared trimmed, so a repeat made only
				// of spaces passes the first test and fails the match.
				if ("".equals(confirmNum.getText().toString())) {
					Utils.showToast(null, "请输入确认码！", Reg2Activity.this);
				} else if ("".equals(loginString)) {
					Utils.showToast(null, "请输入登录密码！", Reg2Activity.this);
				} else if ("".equals(logonPwd2.getText().toString())) {
					Utils.showToast(null, "请重复输入登录密码！", Reg2Activity.this);
				} else if ("".equals(paypwString)) {
					Utils.showToast(null, "请输入支付密码！", Reg2Activity.this);
				} else if ("".equals(payPwd2.getText().toString())) {
					Utils.showToast(null, "请重复输入支付密码！", Reg2Activity.this);
				}
				else if (!loginString.equals(logonPwd2.getText().toString()
						.trim())) {
					Utils.showToast(null, "两次输入的登录密码不一致！", Reg2Activity.this);
				}
				else if (!paypwString.equals(payPwd2.getText().toString()
						.trim())) {
					Utils.showToast(null, "两次输入的支付密码不一致！", Reg2Activity.this);
				}
				else if (!Utils.isRightPwd(loginString)) {
					Utils.showToast(null, "登录密码格式不正确！", Reg2Activity.this);
				} else if (!Utils.isRightPwd(paypwString)) {
					Utils.showToast(null, "支付密码格式不正确！", Reg2Activity.this);
				} else if ("".equals(name)) {
					Utils.showToast(null, "请输入您的姓名！", Reg2Activity.this);
				} else if (!Utils.isRightName(name)) {
					Utils.showToast(null, "姓名格式不正确！", Reg2Activity.this);
				} else if ("".equals(idno)) {
					Utils.showToast(null, "请输入身份证号码！", Reg2Activity.this);
				} else if (!Utils.isIDNO(idno)) {
					Utils.showToast(null, "身份证号码格式不正确！", Reg2Activity.this);
				} else {
					// The confirmation code is sent untrimmed, unlike the other fields.
					String verify = confirmNum.getText().toString();
					mUserService
							.register(phoneNum, loginString, paypwString,
									verify, name, idno);
				}
			} else if (v == mAgainsend) {
				// Requests a fresh verification code for the same number, passing the first
				// argument as given.
				mUserService.reqPhoneVericode("unsnoreturn", phoneNum);
			} else if (v == mPwdvisibleCheckBox) {
				if (mPwdvisibleCheckBox.isChecked()) {
					// Each variation is OR-ed with TYPE_CLASS_TEXT because a variation only takes
					// effect together with its class.
					logonPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					logonPwd2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					payPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					payPwd2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				} else {
					logonPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					logonPwd2.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					payPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					payPwd2.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Setting the listener in onResume makes callbacks from the shared UserService reach this
		// screen again each time it returns to the foreground.
		mUserService.setUserListener(mUserListener);

	}

	private UserService.UserListener mUserListener = new UserService.UserListener() {

		@Override
		public void onSuccess(int successid) {
			switch (successid) {
			// Only a completed second step moves on; other success ids are ignored.
			case GlobalDefine.REGISTER_SECOND_SUCCESS:
				startRegisterThree();
				break;
			default:
				break;
			}

		}

		@Override
		public void onFailure(String str) {
			Utils.showToast(null, str, Reg2Activity.this);
		}
	};

	protected void startRegisterThree() {
		Intent intent = new Intent(this, Reg3Activity.class);
		startActivityForResult(intent, REQUEST_NEXT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reg3Activity returns RESULT_CLOSE when it is left, so this screen closes too and reports
		// RESULT_CLOSE to its own caller.
		if (REQUEST_NEXT == requestCode && RESULT_CLOSE == resultCode) {
			setResult(RESULT_CLOSE);
			finish();

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

}
