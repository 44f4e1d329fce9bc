/*
 * Entry screen for the P2P payment flow. It loads the order parameters from the launching intent
 * into the ProdouceConstantP2P singleton, then drives two PayService requests through its handler
 * before handing off to PayActivity. onCreate sends the server URL request. A 1001 message
 * triggers the order data request, and a 1002 message builds a query string from the stored fields
 * and starts PayActivity. Errors reported to the PayService listener either close all activities
 * or return a failure result, and PayActivity's result is relayed to whoever launched this screen.
 */
package com.jalvetra.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.ProdouceConstantP2P;
import com.jalvetra.pay.network.RequestParams;
import com.jalvetra.pay.service.PayService;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

public class PayFrontActivity extends Activity {

	private PayService mPayService;

	/**
	 * Both requests are given this handler, so it receives messages on the main thread; what
	 * values other than 1001 and 1002 are ignored.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1001) {
				getP2PServiceDate(handler);
			} else if (msg.what == 1002) {
				// Fields are joined as key=value pairs separated by & in a fixed order and passed
				// as the "para" extra; request code 0 is what onActivityResult matches.
				String para = "mode="
						+ ProdouceConstantP2P.getInstance().getMode()
						+ "&merchantId="
						+ ProdouceConstantP2P.getInstance().getMerchantId()
						+ "&merchantUrl="
						+ ProdouceConstantP2P.getInstance().getMerchantUrl()
						+ "&responseMode="
						+ ProdouceConstantP2P.getInstance().getResponseMode()
						+ "&orderId="
						+ ProdouceConstantP2P.getInstance().getOrderId()
						+ "&amount="
						+ ProdouceConstantP2P.getInstance().getAmount()
						+ "&time="
						+ ProdouceConstantP2P.getInstance().getTime()
						+ "&remark="
						+ ProdouceConstantP2P.getInstance().getRemark()
						+ "&merchantName="
						+ ProdouceConstantP2P.getInstance().getMerchantName()
						+ "&commodity="
						+ ProdouceConstantP2P.getInstance().getCommodity()
						+ "&mac="
						+ ProdouceConstantP2P.getInstance().getMac()
						+ "&userId="
						+ ProdouceConstantP2P.getInstance().getUserId();
				Intent intent = new Intent(PayFrontActivity.this,
						PayActivity.class);
				intent.putExtra("para", para);
				startActivityForResult(intent, 0);
			}
		}
	};

	private PayService.PayServiceListener mPayServiceListener = new PayService.PayServiceListener() {
		@Override
		public void onSuccess(int successid, Object o) {
			Utils.logDebug("flag>>>>>>>>>" + successid);
			// successid selects the outcome. o carries a transaction id on success or a message on
			// errors, and it is used through toString() in those cases.
			switch (successid) {
			case GlobalDefine.REQUEST_TRANSID:
				PayApplication.appme.setTransid(o.toString());
				break;

			// A transaction id failure ends the whole flow with code 0101 followed by the message.
			case GlobalDefine.REQUEST_TRANSID_ERROR:
				String para = "0101|"
						+ o.toString();
				PayApplication.appme.closeAllActivity(para);
				break;
			// URL and data failures do not close other activities. They return RESULT_OK with a
			// "0005|" payresult, so the caller learns the reason from the extras rather than the
			// result code.
			case GlobalDefine.REQUEST_P2PServerURL_ERROR:
				String resultString = "其他|"
						+ o.toString();
				Intent intent = new Intent();
				intent.putExtra("para", resultString);
				intent.putExtra("payresult", "0005|"
						+ o.toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case GlobalDefine.REQUEST_P2PServerDATE_ERROR:
				String resultString2 = "其他|"
						+ o.toString();
				Intent intent2 = new Intent();
				intent2.putExtra("para", resultString2);
				intent2.putExtra("payresult", "0005|"
						+ o.toString());
				setResult(RESULT_OK, intent2);
				finish();
				break;
			case GlobalDefine.PAY_STATUS_WAITCONFIRM:
				Utils.showConTimeOut(o.toString(), PayFrontActivity.this);
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(String o) {
			Utils.showToast(null, o, PayFrontActivity.this);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();

		// An explicit non-empty "para" extra takes priority; otherwise the query part of the
		// launching URI is used. When neither exists, the singleton is not initialised here.
		if (intent.getExtras() != null
				&& !TextUtils.isEmpty(intent.getExtras().getString("para"))) {
			String p = intent.getExtras().getString("para");
			ProdouceConstantP2P.getInstance().initProdouct(p, this);
		} else {
			Uri data = intent.getData();
			if (data != null) {
				String p = data.getQuery();
				ProdouceConstantP2P.getInstance().initProdouct(p, this);
			}
		}

		setContentView(R.layout.unlogin_pay_front);
		mPayService = PayService.getInstance();
		// The listener is registered on the shared PayService before the first request is sent, so
		// that request's callbacks reach this activity.
		mPayService.setmPayServiceListener(mPayServiceListener);
		getP2PServiceURL(handler);

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		Utils.logDebug("jjjjjjjj");
		// Only RESULT_OK from request 0 is handled: the para and payresult extras from PayActivity
		// are copied into a new intent and this screen finishes, passing them one level up.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				Utils.logDebug("hhhhhhhhh");
				Bundle mbundle = data.getExtras();
				String result = mbundle.getString("para");
				String payresult = mbundle.getString("payresult");
				Utils.logDebug("iiiiiiiiiiiiiii" + result + "====" + payresult);

				Intent intent = new Intent();
				intent.putExtra("para", result);
				intent.putExtra("payresult", payresult);

				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void getP2PServiceURL(Handler h) {
		RequestParams params = new RequestParams();

		String merchantId = ProdouceConstantP2P.getInstance().getMerchantId();
		params.put("merchantId", merchantId);
		Utils.createProgressDialog(this);
		mPayService.getP2PServerURL(params, this, h);
	}

	private void getP2PServiceDate(Handler h) {

		RequestParams params = new RequestParams();

		params.put("merchantId", ProdouceConstantP2P.getInstance()
				.getMerchantId());

		// p2pActionName, bankCode and orderUrl are always sent as empty strings; the other fields
		// come from the singleton filled in onCreate.
		params.put("p2pActionName", "");

		params.put("responseMode", ProdouceConstantP2P.getInstance()
				.getResponseMode());

		params.put("userType", ProdouceConstantP2P.getInstance().getUserType());

		params.put("userId", ProdouceConstantP2P.getInstance().getUserId());

		params.put("orderId", ProdouceConstantP2P.getInstance().getOrderId());

		params.put("time", ProdouceConstantP2P.getInstance().getTime());

		params.put("currencyType", ProdouceConstantP2P.getInstance()
				.getCurType());

		params.put("amount", ProdouceConstantP2P.getInstance().getAmount());

		params.put("commission", ProdouceConstantP2P.getInstance()
				.getCommission());

		params.put("remark", ProdouceConstantP2P.getInstance().getRemark());

		params.put("bankCode", "");

		params.put("commodity", ProdouceConstantP2P.getInstance().getCommodity());

		params.put("orderUrl", "");

		params.put("mac", ProdouceConstantP2P.getInstance().getMac());

		// A progress dialog is created before each request, as in getP2PServiceURL.
		Utils.createProgressDialog(this);
		mPayService.getP2PServerDate(params, this, h);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
