package com.jalvetra.pay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.payp2p.R;

/**
 * Shows the bank's pay page for the order. Leaving it returns RESULT_DIALOG, so the pay screen
 * offers to query the transaction's status.
 */
public class MobileBankWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_bank_web);
		WebView webView = (WebView) findViewById(R.id.mobilewebview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// urlParam starts with its own "?".
		webView.loadUrl(GlobalDefine.HOST_URL + GlobalDefine.EBANK_URL
				+ getIntent().getStringExtra("urlParam"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(MobileBankPayActivity.RESULT_DIALOG);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
