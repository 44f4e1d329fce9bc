/*
 * Shows the bundled FAQ page. After the base class builds the header, a WebView loads faq.html
 * from the assets, and the title shows the FAQ string.
 */
package com.jalvetra.pay.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

public class FaqActivity extends BaseActivity2 {

	private WebView mFaqWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		mFaqWebView = (WebView) findViewById(R.id.faq_webview);
		mFaqWebView.loadUrl("file:///android_asset/faq.html");
	}

	@Override
	public void setTitle(TextView textView) {
		textView.setText(getResources().getString(R.string.faq));
	}

}
