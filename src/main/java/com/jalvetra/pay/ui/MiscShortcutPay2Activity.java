/*
 * Inflates the misc_shortcut_pay layout, attaches buttonClick to the ok button and puts a fixed
 * result title into the title view; onCreate looks the button up before attaching the listener.
 */
package com.jalvetra.pay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

/***
 * 快捷支付界面
 * 
 */
public class MiscShortcutPay2Activity extends BaseActivity2 {
	Button mOkButton;
	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.misc_shortcut_pay);

		findViews();
		setListener();
	}

	private void findViews() {
		mOkButton = (Button) findViewById(R.id.ok);
	}

	/**
	 * Must run after findViews, because it uses the mOkButton that findViews assigns.
	 */
	private void setListener() {
		mOkButton.setOnClickListener(buttonClick);
	}

	@Override
	public void setTitle(TextView textView) {
		textView.setText("综合支付1结果");
	}
}
