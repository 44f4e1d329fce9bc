/*
 * Launches the UnionPay payment control for the transaction number tn. When UPPayAssistEx.startPay
 * returns -1 it installs the UnionPay plugin instead, and any other nonzero code is only logged.
 */
package com.jalvetra.pay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;
import com.jalvetra.pay.utils.Utils;

public class YlInterface {

	public void jumpToYl(Activity context, String spId, String sysProvider,
			String tn, String mode) {
		Utils.logDebug(tn + "start ylInterface>>>>>>>>>>>"
				+ context.getPackageName());

		int result = UPPayAssistEx.startPay(context, spId, sysProvider, tn,
				mode);

		Utils.logDebug(tn + ">>>>>>>>启动银联支付apk..." + result);
		if (result == 0) {
			Utils.logDebug(">>>>>>>成功启动");
		}else  {
		   if (result == -1) {
			Utils.logDebug(">>>>>>>安装控件");
			boolean isSuccess =  UPPayAssistEx.installUPPayPlugin(context);
			if (isSuccess) 
				Utils.logDebug("启动控件>>>>>>>>>>>" + isSuccess);
		}
		}
	}
}
