/*
 * Static helpers for an Android payment client: progress and error dialogs, toasts, parsing of
 * "key=value&key=value" responses, input checks for phone numbers, emails, passwords, names,
 * amounts and prices, and display formatting of card, phone and ID numbers. Two progress dialogs
 * live in static fields, so each show call must be paired with the matching close call on the same
 * field. Error codes pass through showToast, which picks either a centered toast or an alert
 * dialog. A single shared AsyncHttpClient is created lazily, and Timerkeep runs a per-second
 * countdown on a button through a Handler.
 */
package com.jalvetra.pay.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.network.AsyncHttpClient;
import com.jalvetra.payp2p.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static final String SYSTEM_ERROR = "系统繁忙,请重试。。。";
	

	/**通信提示信息*/
	public static final String CORRESPOND = "正在通信中。。。";
	/**等待提示信息*/
	public static final String WAIT="请稍后";
	/**SSL证书不符信息*/
	public static final String SSL_ERROR="证书不受信任";
	/**通信协议异常信息*/
	public static final String CLIENT_PROTOCOL_ERROR="通信协议异常";
	/**通信超时信息*/
	public static final String TIME_OUT="链接超时,请确认是否连接网络";
	
	/**支付通道超时*/
	public static final String PAY_TIME_OUT = "链接超时，请确认网络正常后重试";
	
	/**支付超时信息*/
	public static final String PAY_STATUS_WAIT = "支付超时,请联系商户确认支付结果";
	
	/**会话超时*/
	public static final String RESTAR_LOGIN = "会话超时，请重新登录";
	
	/**应用程序亦被篡改*/
	public static final String APPLICATION_ERROR = "您的应用程序已被篡改，不要继续使用，请联系客服人员！";
	public static final String pubkey = "65537";
	public static final String model = "148504140845426438561644512326434666302048536031929165680994939150392786777934290662765912341529824786974532946194356218824494392592754487978358757511031053399553087629966852034926006187534033182518689479050955430521352079215909572293790991435779658099929047249830767497052127466310116598178129593579671944733";
	public static final String checkVale = "IWS/tmvtNvEAyb2M49rAtpg9qJvCRCe2rzESf5vzzZ9278ZIZJK2/U+3eKLI3WLNyClbW/fRrojv3FJqiSdnBbRmnEpTW+ocA45Q42y8QbpDnrel/+68UYGioIlxiZIRUGX56Sh9y/ZWr22KXJfeT61ZcXPVoDl+MYq9HGPBlxM=";


	/**记录调试信息是否输出*/
	public static final boolean IS_DEBUG_OUT = true;

	public static final int QUICK_PAY_LIST_SERVICE = 1;
	public static final int QUICK_PAY_CARD_LIST_SERVICE = 2;
	
	public static final int RESPONSE_FAILURE = 3;
	
	public static final int RESPONSE_ERROR = 4;
	
	public static final int SERACH_BALANCE = 5;
	
	public static final int RESPONSE_SHORTCUT = 6;
	/**hessian接口调用返回成功*/
	public static final int RESPONSE_HESSIAN = 7;
	public static final String RESPONSE_HESSIAN_CODE = "0000";
	
	/**
	 * Used only by createProgressDialog and closeDialog, while proDialog is used only by
	 * showProgress and closeProgerss; closing one never touches the other.
	 */
	private static ProgressDialog progress = null;
	public static ProgressDialog proDialog;
	static Dialog dialog = null;
	public static final String PAY_AMOUNT = "amount";


	/**
	 * When no dialog is held, a new non-cancelable one is shown. When one is held but no longer
	 * showing, it is dismissed and replaced. When one is already showing, the call does nothing,
	 * so repeated calls never stack dialogs.
	 */
	public static void showProgress(Context context) {
		if(proDialog == null || "".equals(proDialog)) {
			proDialog = new ProgressDialog(context);
			proDialog.setTitle(WAIT);
			proDialog.setMessage(CORRESPOND);
			proDialog.setCancelable(false);
			proDialog.show();
		}else if(!proDialog.isShowing()) {
			proDialog.dismiss();
			proDialog = null;
			proDialog = new ProgressDialog(context);
			proDialog.setTitle(WAIT);
			proDialog.setMessage(CORRESPOND);
			proDialog.setCancelable(false);
			proDialog.show();
		}
	}

/*******************************************************************************
 * 创建进度条
 * @param con
 */
	public static void createProgressDialog( Context con)
	{
		// A dialog is created only when none is held. The custom layout is applied after show(),
		// once the dialog has built its default content, so the layout replaces that content.
		if( null==progress|| "".equals(progress))
		{
			progress = new ProgressDialog(con);
			progress.setCancelable(false);
			progress.show();
			progress.setContentView(R.layout.progress_dialog);
		}
	}
	/*******************************************************************************
	 * 关闭进度条
	 */
	public static void closeDialog()
	{
		if( null!=progress )
		{
			// The field is cleared only when a showing dialog is dismissed. A held but hidden
			// dialog stays in the field, and createProgressDialog then reuses it instead of
			// building a new one.
			if(progress.isShowing())
			{
				progress.dismiss();
				progress = null;
			}
		}
	}
	public static void closeProgerss() {
		if(null != proDialog) {
			if(proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
		}
	}
/*******************************************************************************
 * 显示错误提示框
 */
	public static void showError(String message,Context context)
	{
		AlertDialog.Builder dilg = new AlertDialog.Builder(context);
		dilg.setTitle(R.string.prompt);
		// Two known codes become fixed texts: "1111" becomes a system-error text and the
		// pay-password key becomes a wrong-password text.
		if(isunNull(message)&&message.equals("1111")){
			message="系统异常";
		}else if (isunNull(message)&&message.equals("error.transaction.pay_password_error_continue")) {
			message="密码错误";
		}
		// Only the first character is tested against the CJK range. "E01" becomes "其他错误(E01)",
		// while a text starting with a Chinese character is kept as is.
		if(isunNull(message)&&!message.substring(0,1).matches(".*[一-\u9faf].*")){
			message="其他错误("+message+")";
		}
		dilg.setMessage(message);
		dilg.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		dilg.create();
		dilg.show();
	}
	public static void showConTimeOut(String message,Context context)
	{
		AlertDialog.Builder dilg = new AlertDialog.Builder(context);
		dilg.setTitle(R.string.prompt);
		dilg.setMessage(message);
		dilg.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming makes the application close every activity with the result
						// "0004|" plus PAY_STATUS_WAIT. The negative button only dismisses the
						// dialog.
						PayApplication.appme.closeAllActivity("0004|"+PAY_STATUS_WAIT);

					}
				});
		dilg.setNegativeButton(R.string.paycancel, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				
			}
		});
		dilg.create();
		dilg.show();
	}
/**
 *
 * 解析Response返回
 *
 */
	public static Map<String, String> getResultMap(String parm) {
		// Splits on "&" and then on the first "=". A pair without "=" maps to an empty value, and a
		// repeated key keeps its last value. "a=b=c" gives key "a" and value "b=c".
		String[] result = parm.split("&");
		Map<String, String> resultMap = new HashMap<String, String>();
		for (int i = 0; i < result.length; i++) {
			String[] key_value = result[i].split("=");
			String key = result[i].split("=")[0];
			String value = "";
			if(key_value.length > 1){
				value = result[i].split("=", 2)[1];
			}
			resultMap.put(key, value);
		}
		return resultMap;
	}
	
	public static String decFormat(String pattern,Double value){
		DecimalFormat decimalFormat=new DecimalFormat(pattern);
		// Patterns such as "#.00" print 0.5 as ".50", so a "0" is prepended to give "0.50".
		if(decimalFormat.format(value).startsWith(".")){
			return "0".concat(decimalFormat.format(value));
		}
		return decimalFormat.format(value);
	}
	
	/**
	 * Returns true for any non-null, non-empty string, including one made only of spaces.
	 */
	public static boolean isunNull(String nullMessage){
		if(nullMessage!=null&&!"".equals(nullMessage)){
			return true;
		}else{
			return false;
		}
	}
/*******************************************************************************
 * 显示带错误码的提示
 */
	public static void showToast(String errorCode,String message,Context context)
	{
		// Code "1002" shows the bare message in a short centered toast and stops there. Any other
		// non-empty code is prefixed, so "2001" with "失败" gives "错误码:2001\n失败". That text then
		// passes showError's first-character check because it starts with "错".
		if(isunNull(errorCode)){
			if(errorCode.equals("1002")){
				showTimeOut(message, context);
				return;
			}
			message="错误码:".concat(errorCode).concat("\n").concat(message);
		}
		showError(message,context);
	}
	/**
	 * Despite the shared name, this overload shows a plain alert through showError1 and skips the
	 * code mapping and wrapping done by showError.
	 */
	public static void showToast(Context context,String message)
	{
		showError1(message,context);
	}
	public static void showError1(String message,Context context)
	{
		AlertDialog.Builder dilg = new AlertDialog.Builder(context);
		dilg.setTitle(R.string.prompt);
		dilg.setMessage(message);
		dilg.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		dilg.create();
		dilg.show();
	}
	public static void showTimeOut(String message,Context context){
		// The show_error layout must contain a TextView with id errMsgInfo, because the message is
		// written there.
		LayoutInflater lay = LayoutInflater.from(context);
		View v = lay.inflate(R.layout.show_error, null); 
		TextView textView=(TextView)v.findViewById(R.id.errMsgInfo);
		textView.setText(message);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	public static void logDebug(String message){
	}
	/**
	 * 验证手机号码有效性
	 */
	static public boolean isMobileNO(String mobiles){

		// Accepts exactly 11 digits starting with 1. For example, "13800000000" passes, while
		// "+8613800000000" and "1380000000" fail.
		Pattern p = Pattern.compile("^((1)(\\d{10}))$");

		Matcher m = p.matcher(mobiles);

		return m.matches();

	}

	public  static boolean isEmail(String email){

		// Whitespace is allowed around the address, and the domain must end with a dot followed by
		// letters. "a.b-c@x-y.com" passes, while "a@b" fails.
		String str="^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";

		Pattern p = Pattern.compile(str);

		Matcher m = p.matcher(email);

		return m.matches();

	}
	
	public static boolean isRightPwd(String passwd){
		boolean result = false;
		// Any Chinese character rejects the password. Otherwise it needs a length of 6 to 20
		// inclusive.
		String str = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(passwd);
		if(m.find())
			return false;
		if(passwd.length() > 5 && passwd.length() < 21){
			result = true;
		}
		return result;
	}
	public static boolean isPayTime(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Only the first 8 characters are read, as a yyyyMMdd number, and compared with today's
		// date in the same form. The result is true only for a later date, so today gives false.
		// An input shorter than 8 characters or containing non-digits throws.
		long mtime = Long.parseLong(time.substring(0,8));
		long today = Long.valueOf(sdf.format(new Date()));
		Utils.logDebug(today+"<><><><><>"+mtime);
		return (mtime > today)?true:false;
	}
	
	public static boolean isAmount(String amount){
		// Returns false only when the value is non-empty, greater than zero and shorter than 13
		// characters. So "100" gives false, while "0" and "" give true. Non-numeric text throws
		// NumberFormatException.
		if(Utils.isunNull(amount)){
			if(Double.valueOf(amount) > 0){
				if(amount.length() < 13){
					return false;
				}
			}
		}
		return true;
	}
	
	public static boolean isRightName(String name){
		// The whole name must be 1 to 10 Chinese characters, with no spaces, letters or dots.
		if(!name.matches("[\\u4e00-\\u9fa5]{1,10}")){
			return false;
		}
		return true;
	}
	
	public static boolean isIDNO(String idno){
		boolean result = false;
		if(!IdCardUtil.isValidIdcard(idno)){
			return result;
		}
		return true;
	}
	
	public static boolean isRightPrice(String price){
		// Accepts digits with an optional dot and up to two decimals. "12", "12." and "12.5" pass,
		// while "12.345", ".5" and "-1" fail.
		String str = "^[0-9]+(\\.[0-9]{0,2})?$";
		if(price.matches(str)){
			return true;
		}
		return false;
	}
	static public AsyncHttpClient mAsyncHttpClient = null;
	/**
	 * The client is created once under a lock on AsyncHttpClient.class and reused afterwards.
	 * After closeHttpClient clears the field, the next call creates a fresh client.
	 */
	public static  AsyncHttpClient getAsyncHttpClientInstace(){
		if(Utils.mAsyncHttpClient==null){
			synchronized (AsyncHttpClient.class) {
				if(Utils.mAsyncHttpClient==null){
					Utils.mAsyncHttpClient = new AsyncHttpClient();
				}
			}
		}
		return Utils.mAsyncHttpClient;
	}
	
	public static void closeHttpClient(){
		if(mAsyncHttpClient!=null){
			mAsyncHttpClient = null;
		}
	}
	
	/**
	 * This is an inner, non-static class, so it is built from a Utils instance, as in utils.new
	 * Timerkeep(context). It reads the countdown label from the context's resources.
	 */
	public class Timerkeep{
		private int timerNum;
		private Button timerBtn;
		private Handler mHandler;
		private Context mContext;

		public Timerkeep(Context context){
			this.mContext = context;
		}

		/**
		 * timerNum is in milliseconds. The first tick runs one second after this call.
		 */
		public void showTimer(Handler mHandler,Button timerBtn, int timerNum) {
			this.timerNum=timerNum;
			this.timerBtn=timerBtn;
			this.mHandler=mHandler;

			mHandler.postDelayed(myTimer, 1000l);
		}

	    public void resetTimer() {
	    	if(timerBtn != null){
	    		timerBtn.setText(mContext.getResources().getString(R.string.getcheckcode_txt));
		        timerBtn.setEnabled(true);
		        if(mContext == null){
		        	Log.e("JF","context is null");
		        }
	        }
	        if(mHandler != null){
	        	mHandler.removeCallbacks(myTimer);
	        }
	        
	    }
	    
	    public void closeTimer(){
	        if(mHandler != null){
	        	mHandler.removeCallbacks(myTimer);
	        }
	    }

	    private Runnable myTimer = new Runnable() {

	        public void run() {
	            // Each tick removes 1000 ms. With 3000, the first tick shows the label plus "2" in
	            // red after grey text and keeps the button disabled, the next shows "1", and the
	            // third reaches 0 and calls resetTimer, which restores the label and enables the
	            // button.
	            timerNum = timerNum - 1000;
	            if (timerNum / 1000 <= 0) {
	                resetTimer();
	            } else {
	            	String text = mContext.getResources().getString(R.string.getcheckcode_txt);
	            	String num = timerNum / 1000 + "";
	                SpannableString textString = new SpannableString(text+num);
	                ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red));
	                ForegroundColorSpan greySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.grey));
	                textString.setSpan(greySpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                textString.setSpan(redSpan, text.length(), textString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                timerBtn.setText(textString);
	                timerBtn.setEnabled(false);
	                mHandler.postDelayed(myTimer, 1000l);
	            }
	        }
	    };
	}
	
	public static String formatCardNum(String s){
		// Spaces are removed first, then a space follows the 4th, 8th, 12th and 16th character.
		// "6222020200001234" becomes "6222 0202 0000 1234 ", with a trailing space because index
		// 15 is the last one.
		String noblank = s.replaceAll(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<noblank.length(); i++){
			sb.append(noblank.charAt(i));
			if (i == 3 || i == 7 || i == 11 || i == 15){
				sb.append(' ');
			}
		}
		return sb.toString();
	}
	/**
	 * 格式化手机号码，按3-4-4分组
	 * @param s
	 * @return
	 */
	public static String formatPhoneNum(String s){
		// A space follows the 3rd and 7th character, so "13800000000" becomes "138 0000 0000".
		String noblank = s.replaceAll(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<noblank.length(); i++){
			sb.append(noblank.charAt(i));
			if (i == 2 || i == 6){
				sb.append(' ');
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds eight independent decimal digits, so leading zeros are possible and the result is
	 * always 8 characters long.
	 */
	public static String getRadom(){
		Random random=new Random();
		String rad = "";
		for(int i=0;i<8;i++){
			if(rad != null){
				rad=rad.concat(Math.abs(random.nextInt(10))+"") ;
				
			}else{
				rad=Math.abs(random.nextInt(10))+"" ;
			}
		}
		return rad;
	}
	public static String md5Hex(String data) {
		return new Encrypt_MD5().getMD5ofStr(data);
    }
	
	/**
	 * Returns "" when the object is null, the key is missing or the key holds JSON null.
	 */
	public static String jsonIsNull(JSONObject jsonObject,String jsonKey) throws JSONException {
		if(jsonObject != null && !jsonObject.isNull(jsonKey)){
			return jsonObject.getString(jsonKey);
		}else{
			return "";
		}
	}
	/**
	 * Keeps the first 6 and last 4 characters and stars out the rest, so a 16-digit card shows 6
	 * stars. Input shorter than 10 characters gives "".
	 */
	static public String getAcctNum(String cardNo){
		String acctNum = "";
		int len = cardNo.length();
		int starLen = len - 10;
		String starStr = "";
		for(int i=0;i<starLen;i++){
			starStr = starStr + "*";
		}
		if(cardNo != null && cardNo.length()>= 10){
			acctNum = cardNo.substring(0, 6) + starStr +cardNo.substring(cardNo.length() - 4);
		}
		return acctNum;
	}
	
	/**
	 * Drops the characters at positions 6 and 7 and the final character. An 18-character ID gives
	 * 6 + 9 = 15 characters, and an empty input gives "".
	 */
	public static String getPid(String pid){
		String str = "";
		if(!pid.equals("")){
			String s0 = pid.substring(0, 6);
			String s1 = pid.substring(8,pid.length() - 1);
			str = s0+s1;
		}
		return str;
	}
}
