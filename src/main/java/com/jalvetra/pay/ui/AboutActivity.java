/*
 * Shows the app's bundled about page. After the base class builds the window and title bar, a
 * WebView loads an HTML file from the assets, and the title hook shows the about string.
 */
package com.jalvetra.pay.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

public class AboutActivity extends BaseActivity2 {
	private WebView mAboutWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		mAboutWebView = (WebView) findViewById(R.id.about_webview);
		mAboutWebView.loadUrl("file:///android_asset/about.html");
	}

	@Override
	public void setTitle(TextView textView) {
		textView.setText(getResources().getString(R.string.about));
	}
}
