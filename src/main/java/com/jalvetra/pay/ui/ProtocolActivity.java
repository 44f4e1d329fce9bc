/*
 * Full-screen page that shows the payment agreement from a bundled HTML asset in a WebView with
 * zooming enabled, under a fixed heading.
 */
package com.jalvetra.pay.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

public class ProtocolActivity extends BaseActivity2 {

	private WebView protocolWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features and flags must be requested before setContentView adds content, which is
		// why they come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.protocol);
		findViews();
		loadProtocolPage();
	}

	private void findViews() {
		protocolWebView = (WebView) findViewById(R.id.protocol_webview);
		protocolWebView.requestFocus();
		protocolWebView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSetting = protocolWebView.getSettings();
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setSupportMultipleWindows(true);
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, before going to the
		// network.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	private void loadProtocolPage() {
		protocolWebView.loadUrl("file:///android_asset/payprotocol.html");

	}

	/**
	 * Overrides the heading hook to show a fixed agreement title.
	 */
	@Override
	public void setTitle(TextView textView) {
		textView.setText("银生宝支付协议");

	};

}
