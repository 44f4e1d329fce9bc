/*
 * A base activity without a title bar, used by the screens here. Its setContentView override
 * inflates the layout and then wires the shared header. The "title" TextView goes to the
 * overridable setTitle hook, and the "back" button finishes the activity.
 */
package com.jalvetra.pay.ui;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

public class BaseActivity2 extends Activity {
	TextView mTextView;
	ImageButton mBackButton;

	@Override
	public void setContentView(int layoutResID) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.setContentView(layoutResID);
		findViews();
		setListener();
	}

	private void findViews() {
		mTextView = (TextView) findViewById(R.id.title);
		mBackButton = (ImageButton) findViewById(R.id.back);
		// This runs inside setContentView, so any field a subclass's setTitle reads must be set
		// before the subclass calls setContentView.
		this.setTitle(mTextView);
	}

	private void setListener() {
		// The layout must contain a "back" ImageButton; without one, findViewById returns null and
		// this line throws.
		mBackButton.setOnClickListener(buttonClick);
	}

	public void setTitle(TextView mTextView) {
		mTextView.setText("银生宝");
	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBackButton)
				onBackButtonClicked();
		}
	};

	private void onBackButtonClicked() {
		finish();
	}
}
