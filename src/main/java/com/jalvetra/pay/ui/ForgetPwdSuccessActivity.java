/*
 * Final screen of the reset flow: shows a login- or pay-password title and message, picked from
 * the intent action, and waits to be left. The back button, the close button and the hardware back
 * key all set RESULT_CLOSE before finishing. The calling screen uses that code to close itself in
 * turn.
 */
package com.jalvetra.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

/**
 * 密码操作成功
 *
 */
public class ForgetPwdSuccessActivity extends Activity{
	private Button mCloseButton; //关闭按钮
	private TextView mTitleTextView; //标题栏
	
	private TextView mTxtSuccess;
	
	/**
	 * 1 for the login password, 0 for the pay password; a missing or unknown action keeps 0.
	 */
	private int flag = 0;
	//返回按钮
	private ImageButton mback;
	
	/**
	 * Same value as RESULT_CLOSE in the calling screens, which compare the result code against
	 * their own constants.
	 */
	public static final int RESULT_CLOSE    = 222;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//判断是登陆密码，还是支付密码
		Intent intent =  getIntent();
		String action = "";
		if(intent!=null){
			action = intent.getAction();
		}
		if("com.jalvetra.pay.forget_loginpwd".equals(action)){
			flag=1;
		}else if ("com.jalvetra.pay.forget_paypwd".equals(action)){
			flag=0;
		}
		setContentView(R.layout.passwd_success);
		findViews();
		setListensers();
	}


	private void findViews() {
		mback=(ImageButton) findViewById(R.id.back);
		mTxtSuccess=(TextView) findViewById(R.id.text_pwdsuccess);
		mTitleTextView = (TextView) findViewById(R.id.title);
		mCloseButton = (Button)findViewById(R.id.button_close);
		
		if(flag==1){
			mTitleTextView.setText(getString(R.string.retrieveloginpwd));
			mTxtSuccess.setText(getString(R.string.newloginfinsh));
		}else {
			mTitleTextView.setText(getString(R.string.retrievepaypwd));
			mTxtSuccess.setText(getString(R.string.retrievepaypwdfinsh));
		}

		
	}

	private void setListensers() {
		mback.setOnClickListener(buttonClick);
		mCloseButton.setOnClickListener(buttonClick);
		
	}

	private android.view.View.OnClickListener buttonClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//返回
			if (v == mback) {
				ForgetPwdSuccessActivity.this.setResult(RESULT_CLOSE);   					
				ForgetPwdSuccessActivity.this.finish();
			} else if(v == mCloseButton){
				ForgetPwdSuccessActivity.this.setResult(RESULT_CLOSE);
				ForgetPwdSuccessActivity.this.finish();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.setResult(RESULT_CLOSE);   				
			this.finish();
			// Returning true consumes the key, so the default back handling, which would finish
			// without this result code, does not run.
			return true;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}


}
