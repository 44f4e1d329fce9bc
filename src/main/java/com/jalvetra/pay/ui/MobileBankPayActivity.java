/*
 * Shows how much of the order the bank must pay and starts that bank payment. onCreate reads the
 * login flag, balance flag, bank name, bank code and balance from the launching intent. findViews
 * then chooses which layouts and whether the password field are visible, and computes shortAmount.
 * The OK button either posts a shortcut payment to PayService when the bank code is "upop", or
 * opens MobileBankWebActivity through checkPsdSuccess, first asking the server to check the
 * password when one was entered. Replies come back through mPayServiceListener and
 * onActivityResult, which end the flow with PayApplication.closeAllActivity and a "code|message"
 * string.
 */
package com.jalvetra.pay.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.YlInterface;
import com.jalvetra.pay.network.RequestParams;
import com.jalvetra.pay.service.PayService;
import com.jalvetra.pay.utils.Encrypt_MD5;
import com.jalvetra.pay.utils.Encrypt_RSA_Drive;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.util.Map;

public class MobileBankPayActivity extends PayBaseActivity {
	private TextView text_bankname;
	private TextView text_balance;
	private TextView text_shorcut;
	private EditText pass_editText;
	private Button mOkButton;
	private RelativeLayout balance_layout;
	private RelativeLayout shortLayout;
	/**
	 * orderId, transId and amount are filled only once a payment starts: amount in the button
	 * handler, the other two in checkPsdSuccess.
	 */
	private String orderId=null;
	private String transId=null;
	private String amount=null;
	private boolean loginStatus=false;
	private boolean isbalance=false;
	/**
	 * RSA-encrypted payment password; it stays empty while the password field is hidden, and
	 * whether it is empty chooses between the balance and non-balance request forms.
	 */
	private String payPsd="";
	private String bankCode;
	private String bank_name;
	private double balance;
	/**
	 * Amount the bank must pay, kept as the formatted text that is later sent as the amount
	 * parameter.
	 */
	String shortAmount;
	/**
	 * Non-null while a status-query dialog is pending; onActivityResult checks it so that only one
	 * dialog is built at a time.
	 */
	private AlertDialog.Builder builder=null;
	/**
	 * Request code used to start MobileBankWebActivity, and the result code it returns when the
	 * payment status has to be queried.
	 */
	public static final int REQUEST_NEXT=111;
	public static final int RESULT_DIALOG=222;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle=getIntent().getExtras();
		// getExtras() is used without a null check, so this activity must be started with these
		// extras.
		loginStatus=mBundle.getBoolean("loginStatus", false);
		isbalance=mBundle.getBoolean("isbalance", false);
		bank_name=mBundle.getString("bank_name");
		bankCode=mBundle.getString("bankcode");
		balance=mBundle.getDouble("balance");
		setContentView(R.layout.mobile_bank_pay);
		findViews();
		setListener();
		PayApplication.appme.addContext(this);
	}
	
	
	PayService mPayService;
	private void findViews() {
		mPayService=PayService.getInstance();
		balance_layout=(RelativeLayout) findViewById(R.id.layout_mobile_bank_pay_balance);
		shortLayout=(RelativeLayout) findViewById(R.id.layout_mobile_bank_pay_short);
		text_balance=(TextView) findViewById(R.id.text_mobile_bank_pay_yepay);
		text_shorcut=(TextView) findViewById(R.id.text_mobile_bank_pay_shortcut);
		pass_editText=(EditText) findViewById(R.id.edit_mobile_bank_pay_pass);
		text_bankname=(TextView) findViewById(R.id.text_mobile_bank_pay_bankname);
		text_bankname.setText(bank_name);
		mOkButton=(Button) findViewById(R.id.button_mobile_bank);
		if(loginStatus){
			if(isbalance){
				balance_layout.setVisibility(View.VISIBLE);
				shortLayout.setVisibility(View.VISIBLE);
				pass_editText.setVisibility(View.VISIBLE);
				// Balance payment: the bank pays only what the balance does not cover. For an
				// order amount of "100" and a balance of 30.5, the 69.5 is formatted with pattern
				// "#.00" and shown as the shortfall.
				text_balance.setText(Utils.decFormat("#.00",balance)+"(元)");
				shortAmount=Utils.decFormat("#.00", Double.valueOf(suppper_amount)-balance);
				text_shorcut.setText(shortAmount+"(元)");
			}else{
				balance_layout.setVisibility(View.GONE);
				shortLayout.setVisibility(View.VISIBLE);
				shortAmount=Utils.decFormat("#.00", Double.valueOf(suppper_amount));
				text_shorcut.setText(shortAmount+"(元)");
				
				pass_editText.setVisibility(View.GONE);
			}
		}else{
			balance_layout.setVisibility(View.GONE);
			shortLayout.setVisibility(View.VISIBLE);
			shortAmount=Utils.decFormat("#.00", Double.valueOf(suppper_amount));
			text_shorcut.setText(shortAmount+"(元)");
			pass_editText.setVisibility(View.GONE);
		}
	}
	
	
	private View.OnClickListener buttonClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    Utils.logDebug("bankCode>>>>"+bankCode);
			if(v==mOkButton){
				// isShown() is true only when the field is visible, so the password is required
				// and encrypted only in the balance case set up by findViews.
				if(pass_editText!=null&&pass_editText.isShown()){
					String pass=pass_editText.getText().toString();
					 if(!Utils.isunNull(pass)){
						 mPayServiceListener.onFailure("请输入支付密码");
						 return;
					 }
					 Encrypt_RSA_Drive mEncrypt_RSA_Drive=new Encrypt_RSA_Drive();
					 payPsd=mEncrypt_RSA_Drive.getEncrypt_RSA(pass);
				}
				amount=shortAmount;
				 // The "upop" bank takes the in-app shortcut path; every other bank code goes to
				 // the web page.
				 if(Utils.isunNull(bankCode)&&"upop".equals(bankCode)){
					    Utils.showProgress(MobileBankPayActivity.this);
						// Source string for the signature: the MD5 taken below covers these fields
						// in this order, with merchantKey as the last one.
						StringBuffer param = new StringBuffer();
						param.append("merchantId=").append(supper_mercherId);
						param.append("&merchantUrl=").append(supper_mercherurl);
						param.append("&responseMode=").append("1");
						param.append("&orderId=").append(supper_orderId);
						param.append("&currencyType=").append("CNY");
						param.append("&amount=").append(amount);
						param.append("&assuredPay=").append("false");
						param.append("&time=").append(supper_time);
						param.append("&remark=").append("");
						param.append("&merchantKey=").append("MERCHANT_KEY_PLACEHOLDER");
						String requestsource=param.toString();
						Encrypt_MD5 mEncrypt_MD5=new Encrypt_MD5();
						String md5String=mEncrypt_MD5.getMD5ofStr(requestsource);
						
						RequestParams mParams=new RequestParams();
						// With a password, the request is rebuilt from the signed fields plus the
						// payment fields and the mac; merchantKey is then removed so that it is
						// not sent as a parameter.
						if(Utils.isunNull(payPsd)){
							Utils.logDebug("balance>>>>>");
							StringBuilder mStringBuilder=new StringBuilder();
						    mStringBuilder.append(requestsource).append("&currencyType=CNY")
						    .append("&assuredPay=false")
						    .append("&appEcanbaoFlag=appEcanbaoFlag")
						    .append("&appPaycenterFlag=appPaycenterFlag")
						    .append("&bankCode=").append(bankCode).append("&payPass=").append(payPsd)
						    .append("&transId=").append(PayApplication.appme.getTransid())
						    .append("&mac=").append(md5String);
						    // The string is split back into a map; currencyType and assuredPay
						    // appear twice in it, so which value is kept depends on
						    // Utils.getResultMap.
						    Map<String,String> mMap=Utils.getResultMap(mStringBuilder.toString());
						    mMap.remove("merchantKey");
						    for (String key : mMap.keySet()) {
							    mParams.put(key, mMap.get(key));
							    Utils.logDebug(key+">>>>>");
							 }
						}else{
							Utils.logDebug("unbalance>>>>>");
							// Without a password, the merchant's original query string stored by
							// PayActivity is reused, and transId is added after the parse.
							StringBuilder mStringBuilder=new StringBuilder();
						    mStringBuilder.append(PayApplication.appme.getSource_param())
						    .append("&currencyType=CNY")
						    .append("&assuredPay=false").append("&payPass=").append(payPsd)
						    .append("&appEcanbaoFlag=appEcanbaoFlag")
						    .append("&bankCode=").append(bankCode);
						    Map<String,String> mMap=Utils.getResultMap(mStringBuilder.toString());
						    for (String key : mMap.keySet()) {
							    mParams.put(key, mMap.get(key));
							    Utils.logDebug(key+">>kk>>>");
							    }
						    mParams.put("transId", PayApplication.appme.getTransid());
						}
						
						// The reply is handled under MESSAGE_SHORTCUT_PAY_OK in
						// mPayServiceListener.
						mPayService.shortPay(mParams,payPsd,amount);
				}else{   //web
					    // Web banks: an entered password is checked by the server first, and
					    // checkPsdSuccess runs on MESSAGE_WEBCHECK_PSD; without a password it runs
					    // at once.
					    if(Utils.isunNull(payPsd)){
					    	RequestParams mParams=new RequestParams();
							mParams.put("pwd", payPsd);
							Utils.showProgress(MobileBankPayActivity.this);
							mPayService.checkPsd(mParams);
						}else{
							checkPsdSuccess();
						}
				}	
			}
		}
	};
	
	PayService.PayServiceListener mPayServiceListener=new PayService.PayServiceListener() {
		@Override
		public void onSuccess(int flag, Object successMsg) {
			switch (flag) {
			// Closes any open status dialog, then ends the whole payment flow with the message
			// from the service.
			case 1003:
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
					builder=null;
				}
				PayApplication.appme.closeAllActivity(successMsg.toString());
				break;
			case GlobalDefine.MESSAGE_SHORTCUT_PAY_OK:
				try {
					String success_str=successMsg.toString();
					if(Utils.isunNull(success_str)){
						// The reply is pipe-separated: field 3 is the result code, field 4 the
						// error text, and the last field the transaction number for the payment
						// plugin. For "a|b|c|0000|ok|T1" the code is "0000" and "T1" is passed to
						// jumpToYl.
						String[] result_str=success_str.split("\\|");
						String succ_result=result_str[3];
						if("0000".equals(succ_result)){
							Utils.closeProgerss();
							String tn=result_str[result_str.length-1];
							Utils.logDebug("yL tn>>>>>>>>>>>>>"+tn);
							YlInterface ylInterface= new YlInterface();
							ylInterface.jumpToYl(MobileBankPayActivity.this, null, null, tn, GlobalDefine.PAY_SERVERMODE);
							// break here leaves the switch directly; an empty reply skips the if
							// and reaches the break after the try.
							break;
						}else{
							String error_msg=result_str[4];
							onFailure(error_msg);
							break;
						}
					}
				} catch (Exception mException) {
					mException.printStackTrace();
					onFailure("服务器数据异常");
					return;
				}
				break;
			case GlobalDefine.MESSAGE_WEBCHECK_PSD:
				checkPsdSuccess();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onFailure(String message) {
			Utils.showToast(null,message,MobileBankPayActivity.this);
		}
	};
	
	/**
	 * Registers this activity's listener with the PayService singleton, which PayActivity also
	 * registers with.
	 */
	private void setListener() {
		mOkButton.setOnClickListener(buttonClick);
		mPayService.setmPayServiceListener(mPayServiceListener);
	}
	
	/**
	 * Builds a query string that starts with "?" for MobileBankWebActivity from the order id, the
	 * trans id held in PayApplication and the amount set by the button handler. balanceCheck=on is
	 * added only when a password was entered.
	 */
	private void checkPsdSuccess() {
		orderId=supper_orderId;
		transId=PayApplication.appme.getTransid();
		Intent mIntent=new Intent();
		StringBuffer param = new StringBuffer();
		param.append("?bankCode=").append(bankCode);
		param.append("&transId=").append(transId);
		param.append("&orderId=").append(orderId);
		param.append("&amount=").append(amount);
		param.append("&payPass=").append(payPsd);
		if(Utils.isunNull(payPsd)){
		    param.append("&balanceCheck=on");
		}
		mIntent.putExtra("urlParam", param.toString());
		mIntent.setClass(MobileBankPayActivity.this, MobileBankWebActivity.class);
		// The web page's outcome comes back in onActivityResult under REQUEST_NEXT.
		startActivityForResult(mIntent, REQUEST_NEXT);
		return;
	}
	
	/**
	 * 来自网页关闭回调
	 */
	
	// 接收支付结果
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
    // RESULT_DIALOG from the web page means the outcome is not known, so a dialog that cannot be
    // cancelled lets the user query the order status; other result codes for REQUEST_NEXT are
    // ignored.
    if(requestCode==REQUEST_NEXT){
    	if(resultCode==RESULT_DIALOG){
    		if(builder==null){
    		    builder=new AlertDialog.Builder(MobileBankPayActivity.this);
    		    builder.setTitle("交易状态查询");
    		    builder.setCancelable(false);
				builder.setPositiveButton("查询", new DialogInterface.OnClickListener() {          
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    // The query is signed the same way as the payment: MD5 over merchantId and
					    // orderId followed by merchantKey, and only the mac is sent, not the key.
					    String querySource="merchantId="+supper_mercherId+"&orderId="+supper_orderId;   
					    String mac=new Encrypt_MD5().getMD5ofStr(querySource+"&merchantKey="+"MERCHANT_KEY_PLACEHOLDER");
					    StringBuilder mStringBuilder=new StringBuilder();
					    mStringBuilder.append(querySource).append("&mac=").append(mac).append("&appPaycenterFlag=appPaycenterFlag");  
					    Utils.showProgress(MobileBankPayActivity.this);
					    // Clearing builder lets a later RESULT_DIALOG show a new dialog.
					    builder=null;
						mPayService.queryPayType(mStringBuilder.toString());
					}
				});
			    builder.create();
				dialog = builder.show();
    		}
	    }
	}else{
		// For any other request code, pay_result is mapped to a status string: success to 0000,
		// fail to 0003, cancel to 0001, and anything else to 0004.
		if(data!=null){
			Bundle extras = data.getExtras();
			String result = extras.getString("pay_result");
			Utils.logDebug("result>>>>>>>>>>"+result);
			if(result.equalsIgnoreCase("success")){
				PayApplication.appme.closeAllActivity("0000|success");
			}else if(result.equalsIgnoreCase("fail")){
				PayApplication.appme.closeAllActivity("0003|fail");
			}else if(result.equalsIgnoreCase("cancel")){
				PayApplication.appme.closeAllActivity("0001|cancel");
			}else{
				PayApplication.appme.closeAllActivity("0004|支付超时,请联系商户确认支付结果");
			}
		}
	}
 }
}
