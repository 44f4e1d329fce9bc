/*
 * A base for full-screen activities with no title bar. Its setContentView override requests that
 * window state, inflates the layout, finds the "title" TextView and passes it to setTitle, which
 * subclasses override to show their own text.
 */
package com.jalvetra.pay.ui;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

public class BaseActivity extends Activity {
	TextView mTextView;

	@Override
	public void setContentView(int layoutResID) {
		// Window features must be requested before content is set, so this comes before
		// super.setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.setContentView(layoutResID);
		findViews();
		setListener();
	}

	private void findViews() {
		mTextView = (TextView) findViewById(R.id.title);
		this.setTitle(mTextView);
	}

	private void setListener() {
	}

	public void setTitle(TextView mTextView) {
		mTextView.setText("银生宝");
	}
}
