/*
 * The third step of the password reset. The user enters an ID number and an email, each checked
 * for format only when not empty, and UserService submits them for the login or payment variant
 * chosen by the intent action. A success callback opens ForgetPasswd4Activity for a result. A
 * RESULT_CLOSE from there is passed back to ForgetPasswd2Activity, so the chain closes.
 */
package com.jalvetra.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvetra.pay.service.UserService;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

public class ForgetPasswd3Activity extends BaseActivity2 {
	private Button mNextButton;
	private String phoneNum;
	public final static int REQUEST_NEXT = 111;
	public final static int RESULT_CLOSE = 222;
	public Handler mHandler = new Handler();

	private EditText mIDNOEditText;
	private EditText mMailEditText;

	private UserService mUserService;
	/**
	 * 1 for the login-password action; 0 for the payment-password action or any other action.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		String action = "";
		if (it != null) {
			// Needs a "phone" extra; an intent without extras throws here.
			phoneNum = it.getExtras().getString("phone");
			action = it.getAction();
		}
		// Set before setContentView, because setTitle runs inside it and reads flag.
		if ("com.jalvetra.pay.forget_loginpwd".equals(action)) {
			flag = 1;
		} else if ("com.jalvetra.pay.forget_paypwd".equals(action)) {
		}
		setContentView(R.layout.passwd_third);
		findViews();
		mUserService = UserService.getInstance();
		setListensers();
	}

	@Override
	public void setTitle(TextView mTextView) {
		if (flag == 1) {
			mTextView.setText(getString(R.string.loginpassword));
		} else {
			mTextView.setText(getString(R.string.retrievepaypwd));
		}
	}

	private void setListensers() {
		mNextButton.setOnClickListener(viewOnclick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUserService.setUserListener(mUserListener);
	}

	private void findViews() {
		mNextButton = (Button) findViewById(R.id.btn_findpwdidemail_next);
		mIDNOEditText = (EditText) findViewById(R.id.edit_idno_findpwd);
		mMailEditText = (EditText) findViewById(R.id.edit_email_findpwd);
	}

	protected void startForgetPwdFourth() {
		Intent intent = new Intent(ForgetPasswd3Activity.this,
				ForgetPasswd4Activity.class);
		if (flag == 1) {
			intent.setAction("com.jalvetra.pay.forget_loginpwd");
		} else {
			intent.setAction("com.jalvetra.pay.forget_paypwd");
		}
		Bundle bd = new Bundle();
		bd.putString("phone", phoneNum);
		intent.putExtras(bd);
		startActivityForResult(intent, REQUEST_NEXT);
	}

	private View.OnClickListener viewOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			if (clickedView == mNextButton) {
				String idnoString = mIDNOEditText.getText().toString().trim();
				String emailString = mMailEditText.getText().toString().trim();
				// An empty field skips validation and is sent as an empty string; only non-empty
				// text that fails the format check stops the request.
				if (Utils.isunNull(idnoString) && !Utils.isIDNO(idnoString)) {
					Utils.showToast(null, "身份证号码格式错误！", ForgetPasswd3Activity.this);
					return;
				}
				if (Utils.isunNull(emailString) && !Utils.isEmail(emailString)) {
					Utils.showToast(null, "邮箱格式错误！", ForgetPasswd3Activity.this);
					return;
				}

				// The login variant also sends the phone number; the payment variant sends only
				// the ID number and email.
				if (flag == 1) {
					mUserService.resetLoginPasswordIDMAILStep(idnoString, emailString,
							phoneNum);
				} else {
					mUserService.resetPayPasswordIDMAILStep(idnoString, emailString);
				}
			}
		}
	};

	private UserService.UserListener mUserListener = new UserService.UserListener() {
		@Override
		public void onSuccess(int requestcode) {
			// Either ID/email success code opens the fourth step. Other codes are ignored.
			switch (requestcode) {
			case GlobalDefine.PAYPWD_IDMAIL_SUCCESS:
			case GlobalDefine.LOGINPWD_IDMAIL_SUCCESS:
				startForgetPwdFourth();
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(String reqCodeId) {
			// The failure string is shown as the toast text, and the entered values stay for a
			// retry.
			Utils.showToast(null, reqCodeId, ForgetPasswd3Activity.this);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes RESULT_CLOSE from step four up to step two and finishes, unwinding the reset
		// screens.
		if (requestCode == REQUEST_NEXT && resultCode == RESULT_CLOSE) {
			setResult(RESULT_CLOSE);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
