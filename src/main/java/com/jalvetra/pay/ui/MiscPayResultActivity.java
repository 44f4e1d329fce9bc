/*
 * Shows the payment result layout under a fixed title and attaches buttonClick to its OK button.
 */
package com.jalvetra.pay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

/**
 * 综合支付结果
 */
public class MiscPayResultActivity extends BaseActivity2 {
	
	Button mOkButton;
	
	private View.OnClickListener buttonClick = new View.OnClickListener() { 

		@Override
		public void onClick(View v) {
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.misc_pay1_result);
		
		// findViews needs the layout set above to find the button, and setListener needs that
		// button non-null, so the three calls keep this order.
		findViews();
		setListener();
	}
	
	private void findViews(){
		mOkButton = (Button)findViewById(R.id.ok);
	}
	
	private void setListener(){
		mOkButton.setOnClickListener(buttonClick);
	}

	@Override
	public void setTitle(TextView mTitleTextView) {
		mTitleTextView.setText("综合支付1结果");
	}
}
