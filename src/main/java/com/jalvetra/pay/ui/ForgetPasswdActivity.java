/*
 * First step of the password reset: the user enters a mobile number and the code from a
 * verification image, and a step-1 request goes to UserService. Flag from the intent action (1
 * login, 0 pay) picks the hint text and the request. For the pay password the number must also
 * equal the logged-in user's phone. A new image is fetched on each onResume and after a wrong-code
 * failure, with a spinner in place of the refresh button until it arrives. A step-1 success opens
 * ForgetPasswd2Activity with the number and the same action.
 */
package com.jalvetra.pay.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvetra.pay.service.UserService;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

/**
 * 验证手机号码
 * 
 */
public class ForgetPasswdActivity extends BaseActivity2 {

	private Button button_next;// 下一步

	private EditText unspayname;// 银生宝账户名

	private EditText code;// 校验码

	private ImageView imageforgetcheck;// 校验码图片

	private ImageView imageforgetre;// 校验码刷新按钮

	private ProgressBar mProgressBar;

	private TextView mTitleTextView;

	private UserService mUserService;

	/** 1忘记登陆密码;0 忘记支付密码; */
	public int flag = 0;

	/** 手机号码 */
	public String mPhoneNum = "";

	public static final int REQUEST_NEXT    = 111;
	
	public static final int RESULT_CLOSE    = 222;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 判断是登陆密码，还是支付密码
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if ("com.jalvetra.pay.forget_loginpwd".equals(action)) {
				flag = 1;
			} else if ("com.jalvetra.pay.forget_paypwd".equals(action)) {
				flag = 0;
			} else {
				// Any other action returns before setContentView, so no views are looked up and no
				// listeners are set.
				return;
			}
		}
		setContentView(R.layout.passwd_frist);
		// Must run after flag is set, since findViews picks the hint text from it.
		findViews();
		mUserService =UserService.getInstance();
		setListensers();

	}

	@Override
	public void setTitle(TextView textView) {
		if (flag == 1) {
			textView.setText(getString(R.string.loginpassword));
		} else
			textView.setText(getString(R.string.retrievepaypwd));
	}

	protected void startForgetPwdSecond() {
		Intent intent = new Intent(this, ForgetPasswd2Activity.class);
		if (flag == 1) {
			intent.setAction("com.jalvetra.pay.forget_loginpwd");
		} else {
			intent.setAction("com.jalvetra.pay.forget_paypwd");
		}
		Bundle bundle = new Bundle();
		bundle.putString("phone", mPhoneNum);
		intent.putExtras(bundle);
		// The number goes under the "phone" key, the same key ForgetPasswd4Activity reads.
		// REQUEST_NEXT lets onActivityResult finish this screen when the next step returns
		// RESULT_CLOSE.
		startActivityForResult(intent, REQUEST_NEXT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(requestCode == REQUEST_NEXT && resultCode == RESULT_CLOSE){
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
	}

	private void findViews() {
		button_next = (Button) findViewById(R.id.button_forgetnext1);
		unspayname = (EditText) findViewById(R.id.edit_forgetaccount);
		code = (EditText) findViewById(R.id.edit_forgetpassword);
		imageforgetcheck = (ImageView) findViewById(R.id.image_forgetcheck);
		imageforgetre = (ImageView) findViewById(R.id.image_forgetre);
		mProgressBar = (ProgressBar) findViewById(R.id.image_forgetrefalsh);
		mTitleTextView = (TextView) findViewById(R.id.user_findpwd_txt);
		if (flag == 1) {
			mTitleTextView.setText(getResources().getString(
					R.string.user_findpwd_tip1));
		} else {
			mTitleTextView.setText(getResources().getString(
					R.string.user_findpwd_tip2));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mUserService.setUserListener(mUserListener);
		mUserService.setUserDataListener(mUserDataListener);
		// Fetching on every resume shows a fresh image each time the screen comes back to the
		// front, also after returning from a later step.
		reflashVericode();
	};

	private void setListensers() {
		button_next.setOnClickListener(viewListener);
		imageforgetre.setOnClickListener(viewListener);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Puts the refresh button back so the screen is not left showing the spinner; onResume
		// starts a new fetch in any case.
		hideProgress();
	};

	private void hideProgress() {
		mProgressBar.setVisibility(View.GONE);
		imageforgetre.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears any typed code, since it belongs to the previous image. The spinner stands in for the
	 * refresh button until data callback 111 delivers the new image or the fetch fails.
	 */
	private void reflashVericode() {
		if(code != null && !TextUtils.isEmpty(code.getText().toString().trim())){
			code.setText("");
		}
		showProgress();
		mUserService.getVervicodeImage();

	}

	private void showProgress() {
		imageforgetre.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	private android.view.View.OnClickListener viewListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// 点击了下一步
			if (v == button_next) {
				
				if("".equals(unspayname.getText().toString().trim())  ){
					Utils.showToast(null,"请输入银生宝账户名！",ForgetPasswdActivity.this);
				} else if("".equals(code.getText().toString().trim())){
					Utils.showToast(null,"请输入校验码！",ForgetPasswdActivity.this);
				} else{
					// Stored before the number is validated, so mPhoneNum holds the last trimmed
					// entry even when it is rejected; startForgetPwdSecond sends this value.
					mPhoneNum=unspayname.getText().toString().trim();
					if(Utils.isMobileNO(mPhoneNum)){
						if(flag == 1 ) {
							mUserService.resetLoginPasswordByMobileStep1(mPhoneNum,code.getText().toString().trim());
						}else{
							// The pay password can be reset only for the phone of the current user
							// held by UserService. A different but valid number only shows a toast
							// and sends nothing.
							if(mPhoneNum.equals(UserService.getInstance().getUser().getPhone())){
								mUserService.resetPayPasswordByMobileStep1(mPhoneNum,code.getText().toString().trim());
							}else{
								Utils.showToast(null,"手机号码与绑定手机号码不一致！",ForgetPasswdActivity.this);
							}

						}

					}else{
						Utils.showToast(null,"请输入正确的手机号码！",ForgetPasswdActivity.this);
					}

				}

			} else if (v == imageforgetre) {
				reflashVericode();
			}
		}
	};

	//UI回调
	private UserService.UserListener mUserListener = new UserService.UserListener() {

		@Override
		public void onSuccess(int successid) {
			// 105 and 108 are the step-1 successes for pay and login password; both lead to the
			// next step.
			switch (successid) {
			//找回登录密码成功
			case GlobalDefine.LOGINPWD_FIRST_SUCCESS:
			//找回支付密码成功
			case GlobalDefine.PAYPWD_FIRST_SUCCESS:
				startForgetPwdSecond();
				break;
			default:
				break;
			}

		}

		@Override
		public void onFailure(String failureid) {
			// A wrong code makes the old image useless, so a new one is fetched; the message is
			// shown in either case.
			if (getResources().getString(R.string.user_vericode_error).equals(
					failureid)) {
				reflashVericode();
			}
			Utils.showToast(null, failureid, ForgetPasswdActivity.this);

		}

	};

	//数据回调
	private UserService.UserDataListener mUserDataListener = new UserService.UserDataListener() {

		@Override
		public void onSuccess(int successid, Object object) {
			switch (successid) {
			//获取验证码成功
			case GlobalDefine.GET_VERICODEIMAGE_SUCCESS:
				hideProgress();
				// The data object is cast to Drawable, so this success code must carry an image.
				imageforgetcheck.setBackgroundDrawable((Drawable) object);
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(String failureid) {
			// The spinner is hidden on any data failure so the user can tap refresh again.
			hideProgress();
			Utils.showToast(null, failureid, ForgetPasswdActivity.this);
		}

	};

	

}
