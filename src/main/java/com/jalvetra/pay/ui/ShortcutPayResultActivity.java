/*
 * Shows the shortcut-payment result screen. onCreate inflates the layout, looks up the OK button
 * and attaches a click listener to it, and setTitle writes a fixed title into the TextView it is
 * given.
 */
package com.jalvetra.pay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

/**
 * 快捷支付结果
 *
 */
public class ShortcutPayResultActivity extends BaseActivity2{
	Button mOkButton;
	private View.OnClickListener buttonClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shortcut_pay_result);
		findViews();
		// findViews must run first, or mOkButton is still null here.
		setListener();
	}
	private void findViews(){
		mOkButton=(Button)findViewById(R.id.ok);
	}
	private void setListener(){
		mOkButton.setOnClickListener(buttonClick);
	}
	@Override
	public void setTitle(TextView tView){
		tView.setText("综合支付1结果");
	}
}
