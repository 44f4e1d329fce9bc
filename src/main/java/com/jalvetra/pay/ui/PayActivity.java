/*
 * Entry screen of the payment flow. It takes the merchant's order parameters from the "para" extra
 * or from the query of the launching URI, then lets the user pay from an account balance or choose
 * a debit, credit or mobile bank. onCreate parses and stores the parameters, then either asks the
 * server for a transaction id or uses the one supplied. Server replies arrive in
 * mPayServiceListener, keyed by GlobalDefine flags, and the listener is registered again in each
 * onResume. UpdateService is started on every resume and stopped in onDestroy.
 */
package com.jalvetra.pay.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.ProdouceConstant;
import com.jalvetra.pay.network.RequestParams;
import com.jalvetra.pay.service.PayService;
import com.jalvetra.pay.service.UpdateService;
import com.jalvetra.pay.utils.Encrypt_RSA_Drive;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.util.List;

public class PayActivity extends PayBaseActivity {

	private String bank_title;
	private EditText accountEditText;
	private EditText passwordEditText;
	private Button submitButton;
	private PayService mPayService;
	private LinearLayout checkMerchantLayout;
	private LinearLayout keybodardLayout;
	private LinearLayout deposit_layout;
	private LinearLayout visa_layout;
	private LinearLayout mobile_layout;
	private TextView loginTextView;
	/**
	 * Result of ProdouceConstant.initProdouct on the incoming parameters; it stays false when
	 * neither the extra nor a URI is present.
	 */
	private boolean ischeck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent=getIntent();
		String param="";
		// The "para" extra takes precedence over the URI. Either way the raw string is kept in
		// PayApplication, where MobileBankPayActivity later rebuilds its non-balance request from
		// it.
		if(mIntent.getExtras()!=null&&!TextUtils.isEmpty(mIntent.getExtras().getString("para"))){
			param=mIntent.getExtras().getString("para");
			ischeck=ProdouceConstant.getInstance().initProdouct(param,this);
			PayApplication.appme.setSource_param(param);
		}else{
			Uri mUri=mIntent.getData();
			if(mUri!=null){
			   param=mUri.getQuery();
			   ischeck=ProdouceConstant.getInstance().initProdouct(param,this);
			   PayApplication.appme.setSource_param(param);
			}  
		}		
		
	    setContentView(R.layout.unlogin_pay);
	    PayApplication.appme.addContext(this);
		findViews();
		setViewListener();
		// A transaction id is requested only when the parameters were accepted, none was supplied
		// and a merchant id is present; otherwise the supplied transId, even an empty one, is
		// stored as it is.
		if(ischeck&&!Utils.isunNull(supper_transId)&&Utils.isunNull(supper_mercherId)){
			Utils.logDebug("requestTransId>>>>>");
			requestTransId();
		}else{
			checkMerchantLayout.setVisibility(View.GONE);
			PayApplication.appme.setTransid(supper_transId);
			Utils.logDebug("UnrequestTransId>>>>>"+PayApplication.appme.getTransid());
		}
	}
	
	/**
	 * 获取 交易单号
	 */
	private void requestTransId() {
		// Forwards the merchant's order fields, including its mac and signature, with a fixed
		// currency, version and type; the reply is handled under REQUEST_TRANSID or
		// REQUEST_TRANSID_ERROR.
		RequestParams mParams=new RequestParams();
		mParams.put("merchantId", supper_mercherId);
		mParams.put("merchantUrl", supper_mercherurl);
		mParams.put("responseMode", supper_responseMode);
	
		mParams.put("orderId", supper_orderId);
		mParams.put("amount", suppper_amount);
		mParams.put("currencyType", "CNY");
		mParams.put("assuredPay", "false");
		
		mParams.put("time", supper_time);
		mParams.put("mac", supper_mac);
		mParams.put("version", "3.0.0");
		mParams.put("remark", supper_remark);
		
		mParams.put("Signature", supper_signature);
		
		mParams.put("userId", userId);
		mParams.put("type", "mobile");
		Utils.createProgressDialog(PayActivity.this);                  
		mPayService.getTransid(mParams, this);
	}

	private void findViews(){
		checkMerchantLayout=(LinearLayout) findViewById(R.id.layout_check_merchant);
		accountEditText=(EditText) findViewById(R.id.edit_account);
		passwordEditText=(EditText) findViewById(R.id.edit_password);
		submitButton=(Button) findViewById(R.id.unlogin_yepay_on);
		loginTextView=(TextView) findViewById(R.id.textview_yepay_login);
		deposit_layout=(LinearLayout) findViewById(R.id.pay_deposit);
		visa_layout=(LinearLayout) findViewById(R.id.pay_visa);
		mobile_layout=(LinearLayout) findViewById(R.id.pay_mobile);
		mPayService=PayService.getInstance();
	}
	
	/**
	 * Called on every resume; it pairs with stopService in onDestroy.
	 */
	public void startUpdateService(){
		   startService(new Intent(this,UpdateService.class));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 stopService(new Intent(this,UpdateService.class));
	}
	
	@Override
	public void setTitle(TextView txtView) {
		super.setTitle(txtView);
		txtView.setText("银生宝支付中心");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		    // Back cancels the whole flow with "0001|cancel" after closing the HTTP client, and
		    // returning true for back stops the default back handling.
		    case KeyEvent.KEYCODE_BACK:
		    	Utils.closeHttpClient();
		    	String para="0001|"+"cancel";
		    	PayApplication.appme.closeAllActivity(para);
		    	break;
		    default:
 		      break;
    	} 
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setViewListener();
		startUpdateService();
	}
	
	/**
	 * Runs from onCreate and again from onResume, which binds this screen's listener to the
	 * PayService singleton again after other screens have set theirs.
	 */
	private void setViewListener() {
		submitButton.setOnClickListener(onclickListener);
		loginTextView.setOnClickListener(onclickListener);
		deposit_layout.setOnClickListener(onclickListener);
		visa_layout.setOnClickListener(onclickListener);
		mobile_layout.setOnClickListener(onclickListener);
		mPayService.setmPayServiceListener(mPayServiceListener);
	}
	
	/**
	 * 银生宝支付Listener
	 * 
	 */
	private PayService.PayServiceListener mPayServiceListener=new PayService.PayServiceListener() {	
		@Override
		public void onSuccess(int flag,Object successMsg) {
			Utils.logDebug("flag>>>>>>>>>"+flag);
			switch (flag) {
			// The new transaction id is stored in PayApplication, where the payment screens read
			// it, and the method picker MiscPayActivity is opened.
			case GlobalDefine.REQUEST_TRANSID:                    
				checkMerchantLayout.setVisibility(View.GONE);
				PayApplication.appme.setTransid(successMsg.toString());
				Intent mIntent=new Intent(PayActivity.this,MiscPayActivity.class);
				startActivityForResult(mIntent, 0);
				break;
			case GlobalDefine.REQUEST_TRANSID_ERROR:
				// If no id could be obtained, the flow ends with code 0101 and the server's
				// message.
				String para="0101"+"|"+successMsg.toString();
				PayApplication.appme.closeAllActivity(para);
				break;
			case GlobalDefine.PAY_STATUS_WAITCONFIRM:
	              Utils.showConTimeOut(successMsg.toString(), PayActivity.this);
	             break;
			case GlobalDefine.MESSAGE_SHORTCUT_BANK_LIST:                  
				// The bank list itself is not passed on; BankListActivity gets only the title of
				// the bank type chosen last.
				@SuppressWarnings("unused")
				List mCollectBankMessageItems=(List) successMsg;
				Intent intent_bank_uncollect=new Intent();
				intent_bank_uncollect.putExtra("title", bank_title);
				intent_bank_uncollect.setClass(PayActivity.this, BankListActivity.class);
				startActivity(intent_bank_uncollect);
				break;
			case GlobalDefine.MESSAGE_YE_PAY_OK:                 
				// Balance payment done: SuccessActivity shows the order amount formatted with
				// pattern "#.00" and followed by 元.
				Intent mIntent_dopay=new Intent();
				String amount=Utils.decFormat("#.00", Double.valueOf(suppper_amount));
				mIntent_dopay.putExtra("amount",amount+"元");
				mIntent_dopay.setClass(PayActivity.this, SuccessActivity.class);
				startActivity(mIntent_dopay);
				break;
			case GlobalDefine.MESSAGE_YE_PAY_BALANCE_LACK:                
				// Balance too low: the message is shown under code 1002 and MiscPayActivity opens
				// so that another method can be chosen.
				Utils.showToast("1002",successMsg.toString(),PayActivity.this);
				Intent mIntent_mess=new Intent();
				mIntent_mess.setClass(PayActivity.this,MiscPayActivity.class);
				startActivityForResult(mIntent_mess,101001);
				break;
			default:
				break;
			}
		}
		@Override
		public void onFailure(String message) {
			Utils.showToast(null,message,PayActivity.this);
		}
	};
	
	
    private View.OnClickListener onclickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    // Each bank button opens BankListActivity with a title and a bankFlag of debit, visa
		    // or mobile; only the debit list is started for a result.
		    if(v==deposit_layout){
				bank_title=getResources().getString(R.string.debit_bank);
				Intent intent_bank=new Intent();
				intent_bank.putExtra("title", bank_title);
				intent_bank.putExtra("bankFlag", "debit");
				// loginStatus is passed here as the string "false".
				intent_bank.putExtra("loginStatus", "false");
				intent_bank.setClass(PayActivity.this, BankListActivity.class);
				PayActivity.this.startActivityForResult(intent_bank, 100);
			}else if(v==visa_layout){
				bank_title=getResources().getString(R.string.visa_bank);
				Intent intent_bank=new Intent();
				intent_bank.putExtra("title", bank_title);
                intent_bank.putExtra("bankFlag","visa");
                intent_bank.putExtra("loginStatus", "false");
				intent_bank.setClass(PayActivity.this, BankListActivity.class);
				startActivity(intent_bank);
			}else if(v==mobile_layout){
				bank_title=getResources().getString(R.string.mobile_bank);
				Intent mIntent=new Intent();
				mIntent.putExtra("title", bank_title);
				mIntent.putExtra("bankFlag","mobile");
				mIntent.putExtra("loginStatus", "false");
				mIntent.setClass(PayActivity.this, BankListActivity.class);
				startActivity(mIntent);
			}else if(v==loginTextView){
				startActivity(new Intent().setClass(PayActivity.this,LoginActivity.class));
			}else if(v==submitButton){
				String account=accountEditText.getText().toString();
				String password=passwordEditText.getText().toString();
				 // The checks run in order and stop at the first failure: empty account, empty
				 // password, then an amount with more than two decimals.
				 if(!Utils.isunNull(account)){
					 mPayServiceListener.onFailure("请输入银生宝帐号");
					 return;
				 }else if(!Utils.isunNull(password)){
					 mPayServiceListener.onFailure("请输入银生宝支付密码");
					 return;
				 }else if(!Utils.isRightPrice(ProdouceConstant.getInstance().getAmount())){
					 mPayServiceListener.onFailure("支付金额格式不正确，小数点后只能有两位");
				     return;
				 }
					 Encrypt_RSA_Drive mEncrypt_RSA_Drive_test=new Encrypt_RSA_Drive();
					 Utils.logDebug("pay encrypt psd==="+mEncrypt_RSA_Drive_test.getEncrypt_RSA("123456"));
					 Encrypt_RSA_Drive mEncrypt_RSA_Drive=new Encrypt_RSA_Drive();
					 Utils.showProgress(PayActivity.this);
					 // The parameter string starts with "&" and carries the account and the
					 // RSA-encrypted password, which are sent through PayService.yePay.
					 StringBuilder mStringBuilder=new StringBuilder();
					 mStringBuilder.append("&currencyType=CNY")
					 .append("&assuredPay=false")
					 .append("&appEcanbaoFlag=appEcanbaoFlag")
					 .append("&account=").append(account)
					 .append("&payPass=").append(mEncrypt_RSA_Drive.getEncrypt_RSA(password));
					 mPayService.yePay(mStringBuilder.toString());
			}
		}
	};
	
}
