/*
 * An Android activity whose creation runs only the platform's default setup.
 */
package com.jalvetra.pay.mentionnow;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
