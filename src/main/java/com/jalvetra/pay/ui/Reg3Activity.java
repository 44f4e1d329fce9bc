/*
 * Final registration screen. The back key, the back button and the login button each finish it
 * with RESULT_CLOSE so the earlier registration screens close in turn. The login button also
 * queues a message that opens LoginActivity.
 */
package com.jalvetra.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

public class Reg3Activity extends Activity {

	public static final int REQUEST_NEXT = 111;
	public static final int RESULT_CLOSE = 222;
	public static final int LOGIN_NOW = 333;
	private ImageButton mBackThree;
	private Button mLoginNow;
	private TextView mTitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registry_third);
		mBackThree = (ImageButton) findViewById(R.id.back);
		mLoginNow = (Button) findViewById(R.id.login_rightnow);
		mTitleTextView = (TextView) findViewById(R.id.title);
		mBackThree.setOnClickListener(buttonClick);
		mLoginNow.setOnClickListener(buttonClick);
		mTitleTextView.setText(getResources().getString(R.string.regist_txt));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CLOSE);
			finish();
			return true;

		}
		// Other keys return false, so they are reported as not handled here.
		return false;
	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == mBackThree) {
				setResult(RESULT_CLOSE);
				finish();
			}
			else if (v == mLoginNow) {
				// The message is only queued, so startLoginView runs after this click handler has
				// already called setResult and finish.
				mHandler.sendEmptyMessage(LOGIN_NOW);
				setResult(RESULT_CLOSE);
				finish();
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (LOGIN_NOW == msg.what) {
				startLoginView();

			}

		}

	};

	protected void startLoginView() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_NEXT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_CLOSE from LoginActivity is passed up the same way as the other close paths.
		if (REQUEST_NEXT == requestCode && RESULT_CLOSE == resultCode) {
			setResult(RESULT_CLOSE);
			finish();

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

}
