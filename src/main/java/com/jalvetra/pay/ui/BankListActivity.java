/*
 * Lists the banks for one payment method and starts the matching payment screen when a row is
 * tapped. onCreate reads the method and the account state from the intent extras. It then asks the
 * shared PayService for the list at an endpoint chosen by bankFlag. The answer arrives through
 * bankServiceListener, which onResume registers, and initSimpleadapter fills the list from it. The
 * tap handler copies the account state into the next screen's intent.
 */
package com.jalvetra.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.service.PayService;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.util.List;
import java.util.Map;

public class BankListActivity extends BaseActivity2 {

	private ListView listView;
	private BankAdapter adapter;
	Button mOkButton;
	private PayService mBankPayService;
	private String title;
	private String bankFlag;
	private boolean loginStatus;
	private double balance;
	private boolean balanceStatus;
	private boolean isShortPay;

	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Reads the bank name, flag and code back from the tapped row's holder, because
	 * BankAdapter.getItem returns null.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BankAdapter.BankViewList holder = (BankAdapter.BankViewList) view
					.getTag();
			TextView mBankName = holder.bankmenu;
			String bank_name = mBankName.getText().toString();
			TextView mFlag = holder.mobile_flag;
			String flag_code = mFlag.getText().toString();
			TextView mBankCode = holder.mobile_bankcode;
			String bankcode = mBankCode.getText().toString();

			Utils.logDebug("bankCode>>>>" + bankcode);
			Intent intent = new Intent();
			// Rows flagged "1", and rows whose code is "upop", both go to MobileBankPayActivity
			// with the same extras. All other rows go to a shortcut-pay screen.
			if ("1".equalsIgnoreCase(flag_code)) {
				intent.putExtra("bank_name", bank_name);
				intent.putExtra("bankcode", bankcode);
				intent.putExtra("loginStatus", loginStatus);
				intent.putExtra("isbalance", balanceStatus);
				intent.putExtra("isShortPay", isShortPay);
				intent.putExtra("balance", balance);
				intent.setClass(BankListActivity.this,
						MobileBankPayActivity.class);
				BankListActivity.this.startActivity(intent);
				Utils.logDebug("wap >>>>>>>>");

			} else {
				if (Utils.isunNull(bankcode) && "upop".equals(bankcode)) {
					intent.putExtra("bank_name", bank_name);
					intent.putExtra("bankcode", bankcode);
					intent.putExtra("loginStatus", loginStatus);
					intent.putExtra("isbalance", balanceStatus);
					intent.putExtra("isShortPay", isShortPay);
					intent.putExtra("balance", balance);
					intent.setClass(BankListActivity.this,
							MobileBankPayActivity.class);
					BankListActivity.this.startActivity(intent);
				} else {
					// Only this branch passes bankFlag on. The balance extras are added only when
					// logged in, which selects MiscShortcutPayActivity; otherwise
					// ShortcutPayActivity is started without them.
					intent.putExtra("bank_name", bank_name);
					intent.putExtra("bankFlag", bankFlag);
					intent.putExtra("bankcode", bankcode);
					if (loginStatus) {
						intent.putExtra("isShortPay", isShortPay);
						intent.putExtra("isbalance", balanceStatus);
						intent.putExtra("balance", balance);
						System.out
								.println("@@@@@@@@@@@@跳转登陆");
						intent.setClass(BankListActivity.this,
								MiscShortcutPayActivity.class);
					} else {
						System.out
								.println("@@@@@@@@@@@@跳转未登陆");
						intent.setClass(BankListActivity.this,
								ShortcutPayActivity.class);
					}

					BankListActivity.this.startActivity(intent);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		// getExtras returns null when the intent has no extras, so a caller that sends none makes
		// the next line throw.
		Bundle mBundle = BankListActivity.this.getIntent().getExtras();
		title = mBundle.getString("title");
		bankFlag = mBundle.getString("bankFlag");
		loginStatus = mBundle.getBoolean("loginStatus");
		balance = mBundle.getDouble("balance");
		Utils.logDebug("bankList balance>>>" + balance);
		// The two flags default to false when absent. balance defaults to 0.0 through getDouble.
		balanceStatus = mBundle.getBoolean("balanceStatus", false);
		isShortPay = mBundle.getBoolean("isShortPay", false);
		Utils.logDebug("isshortpay>>>>" + isShortPay);
		// The title must already be read at this point, because BaseActivity2.setContentView calls
		// setTitle, which shows the title field.
		setContentView(R.layout.mobile_bank_list);
		PayApplication.appme.addContext(this);
		// findViews fetches the PayService instance, so it must run before the getBankList calls
		// below.
		findViews();
		setListener();
		// "debit" and "visa" (any case) request the quick-pay lists with mode 0, and "mobile"
		// requests the WAP bank list with mode 1. A null or other flag sends no request, so the
		// list stays empty and the empty notice is not shown.
		if (Utils.isunNull(bankFlag) && bankFlag.equalsIgnoreCase("debit")) {
			Utils.showProgress(BankListActivity.this);
			mBankPayService
					.getBankList(GlobalDefine.HOST_URL
							+ "/client/quickPayDebitList.do", 0);
		} else if (Utils.isunNull(bankFlag) && bankFlag.equalsIgnoreCase("visa")) {
			Utils.showProgress(BankListActivity.this);
			mBankPayService
					.getBankList(GlobalDefine.HOST_URL
							+ "/client/quickPayCreditList.do", 0);
		} else if (Utils.isunNull(bankFlag)
				&& bankFlag.equalsIgnoreCase("mobile")) {
			Utils.showProgress(BankListActivity.this);
			mBankPayService.getBankList(GlobalDefine.HOST_URL
					+ "/client/netWapBankList.do", 1);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is set on the shared service instance at every resume, so its callbacks
		// reach this screen whenever it is in front.
		mBankPayService.setmPayServiceListener(bankServiceListener);
	}

	private void findViews() {
		mOkButton = (Button) findViewById(R.id.ok);
		mBankPayService = PayService.getInstance();
	}

	private void setListener() {
		mOkButton.setOnClickListener(buttonClick);
	}

	public void setTitle(TextView mTextView) {
		mTextView.setText(title);
	}

	/**
	 * A null or empty list shows the "bank_isnull" text instead of the list. Otherwise a new
	 * adapter is set each time a list arrives.
	 */
	private void initSimpleadapter(List<Map<String, Object>> bank_list) {
		Utils.logDebug("bank list>>>>>>>>" + bank_list);
		if (bank_list != null && bank_list.size() > 0) {
			listView = (ListView) findViewById(R.id.bank_selectlist);
			adapter = new BankAdapter(BankListActivity.this, bank_list);
			listView.setAdapter(adapter);
			listView.setItemsCanFocus(false);
			listView.setOnItemClickListener(itemClickListener);
		} else {
			TextView mBlank = (TextView) findViewById(R.id.bank_isnull);
			mBlank.setVisibility(View.VISIBLE);
		}
	}

	private PayService.PayServiceListener bankServiceListener = new PayService.PayServiceListener() {

		@Override
		public void onSuccess(int reqCodeId, Object obj) {
			// A bank-list success carries the list of maps as obj. RESTAR_LOGIN means the session
			// expired: a toast is shown and the app-wide relogin is started. Other codes are
			// ignored.
			switch (reqCodeId) {
			case GlobalDefine.MESSAGE_SHORTCUT_BANK_LIST:
				List<Map<String, Object>> list_map = (List<Map<String, Object>>) obj;
				initSimpleadapter(list_map);
				break;
			case GlobalDefine.RESTAR_LOGIN:
				Utils.showToast("1002", "会话超时，请重新登录",
						BankListActivity.this);
				PayApplication.appme.reLogin();
				break;
			}
		}

		@Override
		public void onFailure(String reqCodeId) {
			// The failure code is ignored, and the same generic error is shown for every failure.
			Utils.showError("数据获取失败,请重试...", BankListActivity.this);
		}

	};
}
