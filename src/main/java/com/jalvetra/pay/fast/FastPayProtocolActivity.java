/*
 * Shows a full-screen page with a back button and a WebView that renders the bundled HTML
 * agreement from the app's assets; the back button closes the activity.
 */
package com.jalvetra.pay.fast;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.jalvetra.payp2p.R;

public class FastPayProtocolActivity extends Activity implements View.OnClickListener {
	private WebView mProtocolWebView;
	private Button backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Must run before setContentView, or Android throws when the feature is requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_protocol);

		backButton = (Button) findViewById(R.id.button_back);
		backButton.setOnClickListener(this);

		mProtocolWebView = (WebView)findViewById(R.id.protocal_webview);

		// Sets UTF-8 as the fallback encoding for the local page's text.
		mProtocolWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mProtocolWebView.loadUrl("file:///android_asset/payprotocol.html");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_back:{
			finish();
			break;}

		}		
	}

}
