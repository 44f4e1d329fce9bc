/*
 * Collects a phone number for registration and requests an SMS verification code for it through
 * the shared UserService. A click on the next button checks the field, the agreement box and
 * Utils.isMobileNO in that order, then sends the request. The reply comes back asynchronously to
 * mUserListener, whose REGISTER_FIRST_SUCCESS case opens Reg2Activity with the stored number. If
 * Reg2Activity returns RESULT_CLOSE, this screen finishes as well.
 */
package com.jalvetra.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvetra.pay.service.UserService;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

public class RegActivity extends BaseActivity2 {

	private Button toRegDialogTwo;
	private CheckBox mReadUnsInfo;
	private TextView mProtocalTextView;
	private EditText phoneNum;
	// 已发送验证码的手机号码
	private String sentPhone;
	private UserService mUserService;
	/**
	 * Request code for Reg2Activity, and the result code it must return to close this screen too;
	 * both are public so other classes can use the same values.
	 */
	public static final int REQUEST_NEXT = 111;
	public static final int RESULT_CLOSE = 222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registry_first);

		toRegDialogTwo = (Button) findViewById(R.id.toregsecond);
		phoneNum = (EditText) findViewById(R.id.phoneNum);
		mReadUnsInfo = (CheckBox) findViewById(R.id.readUnsInfo);
		mProtocalTextView = (TextView) findViewById(R.id.unspay_regist_protocal);
		mProtocalTextView.setOnClickListener(buttonClick);
		toRegDialogTwo.setOnClickListener(buttonClick);
		mReadUnsInfo.setOnClickListener(buttonClick);
		
		mUserService = UserService.getInstance();
	}

	public void setTitle(TextView topTitle){
		topTitle.setText(getResources().getString(R.string.regist_txt));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, not only in onCreate, so UserService callbacks reach this screen
		// again each time it comes back to the front, for example after returning from
		// Reg2Activity.
		mUserService.setUserListener(mUserListener);
	}
	private UserService.UserListener mUserListener = new UserService.UserListener() {

		@Override
		public void onSuccess(int successid) {
			switch (successid) {
			case GlobalDefine.REGISTER_FIRST_SUCCESS:// 获取手机验证码
				startRegisterTwo();
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(String failureid) {

			Utils.showToast(null, failureid, RegActivity.this);

		}

	};

	/**
	 * 按钮点击事件监听器
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == toRegDialogTwo) {

				String phone = phoneNum.getText().toString().trim();

				// Checks stop at the first failure, so an empty field is reported before an
				// unticked box, and no request is sent until all three pass.
				if (!Utils.isunNull(phone)) {
					Utils.showToast(null, "请输入手机号码或邮箱！", RegActivity.this);
					return;
				}

				if (!mReadUnsInfo.isChecked()) {
					Utils.showToast(null, "请仔细阅读银生宝协议！", RegActivity.this);
					return;
				}
				if (Utils.isMobileNO(phone)) {
					sentPhone = phone;
					// Nothing is returned here; the outcome arrives later through
					// mUserListener.onSuccess or onFailure.
					mUserService.reqPhoneVericode("unsregister", phone);
				} else {
					Utils.showToast(null, "请输入正确的手机号码！", RegActivity.this);
				}

			}
			if (v == mProtocalTextView) {
				startProtocal();
			}

		}

	};

	private void startRegisterTwo() {

		Intent next = new Intent(RegActivity.this, Reg2Activity.class);
		Bundle data = new Bundle();
		// The number the code was sent to, whatever the field holds when the reply arrives.
		data.putString("phone", sentPhone);
		next.putExtras(data);
		this.startActivityForResult(next, REQUEST_NEXT);
	}

	/**
	 * 启动注册协议界面
	 */
	private void startProtocal() {
		Intent intent = new Intent(RegActivity.this, RegProtocalActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_NEXT == requestCode) {
			// Only RESULT_CLOSE from Reg2Activity ends this screen; any other result leaves it
			// open for another try.
			if (RESULT_CLOSE == resultCode) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
