package com.jalvetra.pay.version;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Offers the newer version. Continue hands its url to the system and ends with RESULT_OK; cancel
 * ends with 65553 and check_mac true, so the caller goes on with the payment.
 */
public class PluginUpdateActivity extends Activity {

	private String url;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65552:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				setResult(RESULT_OK);
				finish();
				break;
			case 65553:
				Intent data = new Intent();
				data.putExtra("check_mac", true);
				setResult(65553, data);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		setContentView(new PluginUpdateView(this, this));
	}
}
