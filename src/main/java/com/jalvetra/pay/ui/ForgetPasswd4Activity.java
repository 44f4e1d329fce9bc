/*
 * Takes the new password in the reset flow, sends it with the phone number from the starting
 * intent and, on success, opens the success screen. The intent action picks the password: flag 1
 * for login, 0 otherwise. Flag then chooses the title, the reset request and the action handed on
 * to ForgetPwdSuccessActivity. Replies arrive through mUserListener, registered on the shared
 * UserService in onResume. When the success screen returns RESULT_CLOSE, this screen returns the
 * same code and finishes.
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

/**
 * 设置新密码
 * 
 */
public class ForgetPasswd4Activity extends BaseActivity2 {

	private Button mnext;// 下一步

	private EditText newPwd;// 新密码

	private EditText newPwd2;// 新密码
	
	private CheckBox mPwdvisibleCheckBox;

	private TextView munsPayName;// 手机号

	// paypwd手机号
	private String phoneNum;

	/**
	 * 1 for the login password, 0 for the pay password; an unknown action keeps the default 0.
	 */
	private int flag = 0;

	private UserService mUserService;
	
	public static final int REQUEST_NEXT    = 111;
	
	public static final int RESULT_CLOSE    = 222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 判断是登陆密码，还是支付密码
		Intent intent = getIntent();
		String action = "";
		if (intent != null) {
			// The starting intent must carry a "phone" extra, because findViews masks this value
			// right after.
			phoneNum = intent.getExtras().getString("phone");
			action = intent.getAction();
		}
		if ("com.jalvetra.pay.forget_loginpwd".equals(action)) {
			flag = 1;
		} else if ("com.jalvetra.pay.forget_paypwd".equals(action)) {
			flag = 0;
		}
		setContentView(R.layout.passwd_forth);
		findViews();
		mUserService =UserService.getInstance();
		setListensers();
	}

	@Override
	public void setTitle(TextView mTitleTextView) {
		if (flag == 1) {
			mTitleTextView.setText(getString(R.string.loginpassword));
		} else
			mTitleTextView.setText(getString(R.string.retrievepaypwd));
	}

	private void findViews() {
		mnext = (Button) findViewById(R.id.logonPwdthirdnext);
		newPwd = (EditText) findViewById(R.id.newlogonPwd);
		newPwd2 = (EditText) findViewById(R.id.newlogonPwd2);
		munsPayName = (TextView) findViewById(R.id.unsPaynamePhone);

		// Keeps the first three characters and everything from index 7 on, with the star text in
		// between, so the number needs at least 7 characters; "12345678901" shows as "123", the
		// star text, then "8901".
		String phone = phoneNum.substring(0, 3) + getResources()
				.getString(R.string.user_star)
				+ phoneNum.substring(7, phoneNum.length());

		munsPayName.setText(phone);

		mPwdvisibleCheckBox = (CheckBox) this.findViewById(R.id.pwd_visible);
	}

	private void setListensers() {
		mnext.setOnClickListener(buttonClick);
		newPwd.setOnClickListener(buttonClick);
		newPwd2.setOnClickListener(buttonClick);
		mPwdvisibleCheckBox.setOnClickListener(buttonClick);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The same UserService instance is shared with the other screens, which set their own
		// listeners in onResume, so this one registers again each time it comes to the front.
		mUserService.setUserListener(mUserListener);
	};

	protected void startForgetPwdSuccess() {
		Intent intent = new Intent(this, ForgetPwdSuccessActivity.class);
		if (flag == 1) {
			intent.setAction("com.jalvetra.pay.forget_loginpwd");
		} else {
			intent.setAction("com.jalvetra.pay.forget_paypwd");
		}
		startActivityForResult(intent, REQUEST_NEXT);
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// Passes RESULT_CLOSE on to the caller before finishing, so each screen in the chain
			// that waits for it closes in turn.
			if(requestCode == REQUEST_NEXT && resultCode == RESULT_CLOSE){
				setResult(RESULT_CLOSE);
				finish();
			}
			
			super.onActivityResult(requestCode, resultCode, data);
	}
	

	private android.view.View.OnClickListener buttonClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 点击了下一步
			if (v == mnext) {
				
				// Checks run in order and stop at the first failure: first field empty, second
				// empty, mismatch, then the Utils.isRightPwd format rule. The text is not trimmed,
				// so spaces count as characters.
				if("".equals(newPwd.getText().toString())) {
					Utils.showToast(null ,"请输入新密码！",ForgetPasswd4Activity.this);
				} else if("".equals(newPwd2.getText().toString())) {
					Utils.showToast(null, "请重复输入新密码！", ForgetPasswd4Activity.this);
				} else if(!newPwd.getText().toString().equals(newPwd2.getText().toString())) {
					Utils.showToast(null, "两次输入的密码不一样！", ForgetPasswd4Activity.this);
				} else if(Utils.isRightPwd(newPwd.getText().toString())==false) {
					Utils.showToast(null, "输入密码格式不正确！", ForgetPasswd4Activity.this);
				} else if(flag == 1 ) {
					mUserService.resetLoginPasswordByMobileStep3(phoneNum,newPwd.getText().toString());
				} else {
					mUserService.resetPayPasswordByMobileStep3(phoneNum,newPwd.getText().toString());
				}
			} else if(v == mPwdvisibleCheckBox){
				if(mPwdvisibleCheckBox.isChecked()){
					// Both fields switch together, so the pair is always shown or hidden alike,
					// following the checkbox state after the click.
					newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					newPwd2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				} else {
					newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					newPwd2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		}
	};

	//UI回调
	private UserService.UserListener mUserListener = new UserService.UserListener() {

		@Override
		public void onSuccess(int successid) {
			// 107 (pay password reset) and 110 (login password reset) both open the success
			// screen. The flag already chose which reset request was sent.
			switch (successid) {
			//重置登录密码成功
			case GlobalDefine.LOGINPWD_THIRD_SUCCESS:
			//重置支付密码成功
			case GlobalDefine.PAYPWD_THIRD_SUCCESS:
				startForgetPwdSuccess();
				break;
			default:
				break;
			}

		}

		@Override
		public void onFailure(String failureid) {
			// The failure value is shown as the toast text as it is; the user stays on this screen
			// and can submit again.
			Utils.showToast(null, failureid,ForgetPasswd4Activity.this );
			
			
		}

	};
	
}
