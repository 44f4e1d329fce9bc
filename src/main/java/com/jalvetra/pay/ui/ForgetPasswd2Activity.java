/*
 * The second step of resetting a login or payment password by mobile phone. The intent action sets
 * flag, which picks the title, the UserService calls and the action passed on to step three. The
 * screen shows the masked phone number and starts a countdown on the resend button at once. It
 * submits the entered code through UserService, and a success callback opens ForgetPasswd3Activity
 * for a result. A RESULT_CLOSE coming back from there is passed upward, so the whole chain of
 * screens closes.
 */
package com.jalvetra.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvetra.pay.service.UserService;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

public class ForgetPasswd2Activity extends BaseActivity2 {
	private Button nextTopdgThree;
	public final static int REQUEST_NEXT = 111;
	public final static int RESULT_CLOSE = 222;
	private Utils.Timerkeep timer = null;
	public Handler mHandler = new Handler();
	private Button timeKeepBtn;
	/**
	 * The countdown length in milliseconds, 60000; the button label shows it as 60000 / 1000 = 60
	 * seconds.
	 */
	private int mTimeNum = 60 * 1000;
	private EditText phoneCode;
	private TextView mPhone;
	private String phoneNum;
	private UserService mUserService;
	/**
	 * 1 for the login-password action; 0 for the payment-password action and for any other or
	 * missing action.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		String action = "";
		if (it != null) {
			// The "phone" extra is required; an intent without extras throws here, and a null
			// phone throws later in findViews.
			phoneNum = it.getExtras().getString("phone");
			action = it.getAction();
		}
		// flag must be set before setContentView, because the base class calls setTitle from there
		// and setTitle reads flag.
		if ("com.jalvetra.pay.forget_loginpwd".equals(action)) {
			flag = 1;
		} else if ("com.jalvetra.pay.forget_paypwd".equals(action)) {
		}
		setContentView(R.layout.passwd_second);
		findViews();
		mUserService = UserService.getInstance();
		// The label text is followed by the seconds, e.g. label + "60". The grey span covers the
		// label's length and the red span covers the digits after it.
		String timeval = getResources().getString(R.string.getcheckcode_txt)
				+ mTimeNum / 1000;
		SpannableString ss = new SpannableString(timeval);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.red));
		ForegroundColorSpan greySpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.grey));
		ss.setSpan(greySpan, 0, getResources().getString(
				R.string.getcheckcode_txt).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(redSpan, getResources().getString(R.string.getcheckcode_txt)
				.length(), timeval.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		timeKeepBtn.setText(ss);
		// The button starts disabled, and the countdown begins as soon as the screen opens.
		timeKeepBtn.setEnabled(false);
		timer = new Utils().new Timerkeep(ForgetPasswd2Activity.this);
		timer.showTimer(mHandler, timeKeepBtn, mTimeNum);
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
		nextTopdgThree.setOnClickListener(viewOnclick);
		phoneCode.setOnClickListener(viewOnclick);
		timeKeepBtn.setOnClickListener(viewOnclick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUserService.setUserListener(mUserListener);
	}

	private void findViews() {
		nextTopdgThree = (Button) findViewById(R.id.nextTo_PdgThree);
		timeKeepBtn = (Button) findViewById(R.id.timekeep_btn);
		phoneCode = (EditText) findViewById(R.id.payPwdCode);
		mPhone = (TextView) findViewById(R.id.unsPayphone);
		// Masks the middle of the number: the first 3 characters, the star string, then everything
		// from index 7. For example, "13812345678" becomes "138" + stars + "5678". A number
		// shorter than 7 characters throws StringIndexOutOfBoundsException.
		String phoneTxt = phoneNum.substring(0, 3)
				+ getResources().getString(R.string.user_star)
				+ phoneNum.substring(7, phoneNum.length());
		mPhone.setText(phoneTxt);
	}

	/* 显示发送按钮倒计时设置 */
	private void showTimer() {
		if (timeKeepBtn != null) {
			timeKeepBtn.setEnabled(false);// 设置发送按钮为不可点击状态
			timer.showTimer(mHandler, timeKeepBtn, mTimeNum);
		}
	}

	/* 关闭发送验证码时钟 */
	private void closeTimer() {
		if (timer != null) {
			timer.closeTimer();
		}
	}

	protected void startForgetPwdThird() {
		Intent intent = new Intent(ForgetPasswd2Activity.this,
				ForgetPasswd3Activity.class);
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
			if (clickedView == nextTopdgThree) {
				// Only an exactly empty field is rejected; spaces pass and are sent as typed.
				if ("".equals(phoneCode.getText().toString())) {
					Utils.showToast(null, "请输入你收到的确认码！",
							ForgetPasswd2Activity.this);
				} else {
					if (flag == 1) {
						mUserService.resetLoginPasswordByMobileStep2(phoneNum,
								phoneCode.getText().toString());
					} else {
						mUserService.resetPayPasswordByMobileStep2(phoneNum, phoneCode
								.getText().toString());
					}
				}

			} else if (clickedView == timeKeepBtn) {
				// The countdown restarts before the resend request, and the trimmed phone number
				// plus the matching action string are sent.
				showTimer();// 重新发送验证码
				if (flag == 1) {
					mUserService.resendVericodeByMobile(phoneNum.trim(),
							"com.jalvetra.pay.forget_loginpwd");
				} else {
					mUserService.resendVericodeByMobile(
							phoneNum.trim(), "com.jalvetra.pay.forget_paypwd");
				}
			}
		}
	};

	private UserService.UserListener mUserListener = new UserService.UserListener() {
		@Override
		public void onSuccess(int requestcode) {
			// Both step-two success codes lead to the third step; the variant travels on through
			// the intent action set from flag.
			switch (requestcode) {
			case GlobalDefine.PAYPWD_SECOND_SUCCESS:
			case GlobalDefine.LOGINPWD_SECOND_SUCCESS:
				startForgetPwdThird();
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(String reqCodeId) {
			// The failure string is shown as the toast text, and the timer is reset.
			Utils.showToast(null, reqCodeId, ForgetPasswd2Activity.this);
			if (timer != null) {
				timer.resetTimer();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The countdown is closed here, so it does not keep running after the activity is gone.
		closeTimer();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Step three returns RESULT_CLOSE when the flow should end. This screen hands the same
		// code to its own caller and finishes.
		if (requestCode == REQUEST_NEXT && resultCode == RESULT_CLOSE) {
			setResult(RESULT_CLOSE);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
