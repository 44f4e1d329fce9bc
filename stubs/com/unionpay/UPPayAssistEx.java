package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment plug-in, which is another app and is not rebuilt here. It
 * starts the plug-in's pay screen for a result with the trade number and the server mode; what
 * that screen hands back under "pay_result" reaches the caller's onActivityResult.
 */
public class UPPayAssistEx {

	public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
	public static final int REQUEST_PAY = 10;

	/** Returns 0 once the pay screen is started. */
	public static int startPay(Activity context, String spId, String sysProvider, String tn,
			String mode) {
		Intent intent = new Intent(ACTION_PAY);
		intent.putExtra("spId", spId);
		intent.putExtra("sysProvider", sysProvider);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		context.startActivityForResult(intent, REQUEST_PAY);
		return 0;
	}

	/** There is no plug-in package to install here. */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
