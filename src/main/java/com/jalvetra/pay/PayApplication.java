/*
 * Holds process-wide state for the payment app: a static reference to the running instance, the
 * server addresses, session and transaction IDs, and a stack of activities. onCreate derives every
 * server address from the serverurl resource before any activity runs. Activities register
 * themselves with addContext. closeAllActivity builds a pipe-separated result string, hands it to
 * the PayActivity as its result, finishes every registered activity and then empties the stack.
 * reLogin and closeAllActivity only act on activities added through addContext beforehand.
 */
package com.jalvetra.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalvetra.pay.mentionnow.Consts;
import com.jalvetra.pay.service.UserService;
import com.jalvetra.pay.ui.PayActivity;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.util.Vector;

public class PayApplication extends Application {

	public static PayApplication appme;

	public String sessionId ;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	Vector<Activity> vec_activity;
	@Override
	public void onCreate() {
		appme = this;
		// Runs before super.onCreate and before any activity starts, so GlobalDefine and Consts
		// already hold their addresses when screens first read them.
		setServerUrls(getString(R.string.serverurl));
		Utils.logDebug("isWifi open" + isWiFiActive());
		super.onCreate();
	}

	/**
	 * Derives every server address from the one serverurl setting, so the paths the code appends
	 * all reach the same server.
	 */
	private static void setServerUrls(String serverUrl) {
		GlobalDefine.ONE_HOST_URL = serverUrl;
		// For a serverurl value S this gives HOST_URL "S/paysvc", UNS_APP_URL "S/paysvc/page/",
		// Consts.HOST_URL "S/paysvc/" and the update descriptor at
		// "S/versionupdate/mobilepayp2p.xml".
		GlobalDefine.HOST_URL = serverUrl + "/paysvc";
		GlobalDefine.UNS_APP_URL = GlobalDefine.HOST_URL + "/page/";
		GlobalDefine.UNS_APP_VERICODE_IMAGE = GlobalDefine.UNS_APP_URL + "app/vericodeImage.action";
		GlobalDefine.PAY_SERVERMODE = "01";
		Consts.HOST_URL = GlobalDefine.HOST_URL + "/";
		Consts.UPDATE_SERVICE_URL = serverUrl + "/versionupdate/mobilepayp2p.xml";
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	
	/**
	 * Scans every network the connectivity service reports and returns true at the first one whose
	 * type name is "WIFI" and is connected. It returns false when the service or its list is null,
	 * and logs the WiFi IP address on a match.
	 */
	public boolean isWiFiActive() {
		 boolean result= false;
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo ni : infos) {
                    if (ni.getTypeName().equals("WIFI") && ni.isConnected()) {
                    	Utils.logDebug("wifi ipadress>>>>>>>>>>>>>>>>>>>"+this.getIpAdrdress());
                    	return true;
					}
                }
            }
        }
        return result;
    }
	
	public String getIpAdrdress(){
		// Switches WiFi on first if it is disabled, then reads the address of the current
		// connection.
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
		   wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// 获取32位整型IP地址
		int ipAddress = wifiInfo.getIpAddress();
		//返回整型地址转换成“*.*.*.*”地址
		return intToIp(ipAddress);
	}
	
	private String intToIp(int ipInt) {  
        StringBuilder sb = new StringBuilder();  
        sb.append(ipInt & 0xFF).append(".");  
        sb.append((ipInt >> 8) & 0xFF).append(".");  
        sb.append((ipInt >> 16) & 0xFF).append(".");  
        sb.append((ipInt >> 24) & 0xFF);  
        return sb.toString();  
    } 
	
	public void addContext(Activity activity){
		// The stack is created lazily and allows duplicates. removeVec sets it back to null, so
		// the next call starts a fresh one.
		if (vec_activity == null) {
			vec_activity =  new Vector<Activity>();
		}
		vec_activity.addElement(activity);
	}
	public   Vector<Activity> getActivityStack() {
		return vec_activity;
	}
// 	退出所有activity
	public  void closeAllActivity(String pay_result){
	Vector<Activity> vectorActivity =	getActivityStack();
		
	if (vectorActivity != null) {
		Utils.logDebug("pay result>>>>"+pay_result);
		ProdouceConstant mpConstant = ProdouceConstant.getInstance();
		String params = "";
		// When the incoming result contains '|', params is everything from the sixth character on;
		// otherwise it is the whole string.
		if (pay_result.indexOf('|')!=-1) {
			params = pay_result.substring(5);
		}else {
			params = pay_result;
		}
		
		// The separators are always appended even when a field is empty, so the result is always
		// four fields: with order "A1", amount "10" and no transid it becomes "R|A1|10|".
		pay_result = pay_result.concat("|");
		if (Utils.isunNull(mpConstant.getOrderId())) {
			pay_result = pay_result.concat(mpConstant.getOrderId());
		}
		pay_result = pay_result.concat("|");
		if (Utils.isunNull(mpConstant.getAmount())) {
			pay_result = pay_result.concat(mpConstant.getAmount());
		}
		pay_result = pay_result.concat("|");
		if (Utils.isunNull(getTransid())) {
			pay_result = pay_result.concat(getTransid());
		}
		
		// Every registered activity is finished. A PayActivity also gets the result intent, has
		// the HTTP client closed and the user service stopped, and triggers an update broadcast
		// limited to this package.
		for (int i = 0; i <vectorActivity.size();i++) {
		Activity activity = vectorActivity.get(i);
		 if (activity instanceof PayActivity) {
			Utils.closeHttpClient();
			 Intent intent = new Intent("com.jalvetra.pay.update");
			//返回值
			 intent.putExtra("para", params);
			 intent.putExtra("payresult", pay_result);
			 // The result is set before finish() below, so the activity that started PayActivity
			 // receives both extras.
			 activity.setResult(Activity.RESULT_OK, intent);
			 (UserService.getInstance()).stopService();
			 sendBroadcast(new Intent("com.jalvetra.pay.update").setPackage(getPackageName()));
		} 
		activity.finish();
	  }
	 // The stack is cleared after the loop so finished activities are no longer referenced.
	 removeVec();
	}
 }
	public  void reLogin(){
		Vector<Activity> vec =	getActivityStack();
		// Starts at index 1, leaving the first registered activity alone. A PayActivity stays open
		// with only its HTTP client closed, and every other activity is finished.
		for (int i = 1; i <vec.size(); i++) {
			Activity activity = vec.get(i);
			if (activity instanceof PayActivity) {
				Utils.closeHttpClient();
			} else {
			    activity.finish();
			}	
		}
	}
	public  void removeVec(){
		if (vec_activity != null) {
			vec_activity.removeAllElements();
		    vec_activity = null;
		}
	}
	public String source_param;

	public String getSource_param() {
		return source_param;
	}

	public void setSource_param(String source_param) {
		this.source_param = source_param;
	}
	
	/**
	 * Appended as the last field of the result string built in closeAllActivity.
	 */
	public String transid;

	public String getTransid() {
		return transid;
	}

	public void setTransid(String transid) {
		this.transid = transid;
	}
	
	
}
