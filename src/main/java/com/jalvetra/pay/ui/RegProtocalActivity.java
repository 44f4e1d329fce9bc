/*
 * Shows the registration agreement by loading a bundled HTML asset into a WebView, under the same
 * top-bar title as the registration screen.
 */
package com.jalvetra.pay.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

public class RegProtocalActivity extends BaseActivity2{

	private WebView mProtocolWebView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reg_protocol);
		mProtocolWebView = (WebView) findViewById(R.id.protocal_webview);
		mProtocolWebView.loadUrl("file:///android_asset/unsprotocol.html");
	}
	public void setTitle(TextView topTitle){
		topTitle.setText(getResources().getString(R.string.regist_txt));
	}

}
