package com.jalvetra.pay.fast;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

/**
 * Shows one bundled page: the extra "title" heads the screen and "value" names the page in the
 * app's assets; the back button closes it.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		((TextView) findViewById(R.id.textview_title)).setText(getIntent().getStringExtra("title"));
		((Button) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("value"));
	}
}
