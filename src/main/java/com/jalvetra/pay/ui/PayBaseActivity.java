/*
 * Shared base for payment screens: whenever a subclass calls setContentView(int), it binds the
 * order summary views and fills them from the ProdouceConstant singleton, copying the order fields
 * into public supper_* strings for subclasses to read. The order number and merchant rows are
 * hidden when their values are absent. The amount and time are reformatted for display. The back
 * button either cancels the whole payment flow or just closes this screen, and setTitle(TextView)
 * is the hook subclasses override to change the heading.
 */
package com.jalvetra.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.ProdouceConstant;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class PayBaseActivity extends Activity {
	private LinearLayout merchant_linearLayout, orderLayout;
	private TextView orderNoTextView, productNameTextView, merchantNoTextView,
			amountTextView, payTimeTextView;
	public TextView mTextView;
	private ImageButton mBackButton;

	public String userId;

	public String supper_mercherId;
	public String supper_mercherurl;

	public String supper_responseMode;
	public String supper_orderId;
	public String suppper_amount;
	public String supper_time;

	public String supper_mac;
	public String supper_remark;
	public String supper_signature;
	public String supper_transId;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		findViews();

	}

	private void findViews() {
		ProdouceConstant mConstant = ProdouceConstant.getInstance();
		orderLayout = (LinearLayout) findViewById(R.id.linear_order);
		orderNoTextView = (TextView) findViewById(R.id.order_no);
		if (Utils.isunNull(mConstant.getOrderId())) {
			orderLayout.setVisibility(View.VISIBLE);
			orderNoTextView.setText(mConstant.getOrderId());
		} else {
			orderLayout.setVisibility(View.GONE);
		}
		productNameTextView = (TextView) findViewById(R.id.product_no);
		String productName = mConstant.getCommodity();
		// A null or empty commodity falls back to a fixed default label.
		productNameTextView.setText((productName == null || ""
				.equals(productName)) ? "消费" : productName);
		merchant_linearLayout = (LinearLayout) findViewById(R.id.linear_merchant_no);
		merchantNoTextView = (TextView) findViewById(R.id.merchant_no);
		if (Utils.isunNull(mConstant.getMerchantName())) {
			merchant_linearLayout.setVisibility(View.VISIBLE);
			merchantNoTextView.setText(mConstant.getMerchantName());
		} else {
			merchant_linearLayout.setVisibility(View.GONE);
		}
		amountTextView = (TextView) findViewById(R.id.amount);
		Utils.logDebug("paybaseactivity getamount===="
				+ ProdouceConstant.getInstance().getAmount());
		// The raw amount string is parsed as a double and formatted with the pattern "#.00" into
		// suppper_amount; a non-numeric string makes Double.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(ProdouceConstant.getInstance().getAmount())) {
			double amount = Double.valueOf(ProdouceConstant.getInstance()
					.getAmount());
			suppper_amount = Utils.decFormat("#.00", amount);
		}

		supper_transId = ProdouceConstant.getInstance().getTransId();
		supper_orderId = ProdouceConstant.getInstance().getOrderId();
		supper_mercherId = ProdouceConstant.getInstance().getMerchantId();
		supper_mercherurl = ProdouceConstant.getInstance().getMerchantUrl();
		supper_responseMode = ProdouceConstant.getInstance().getResponseMode();
		supper_time = ProdouceConstant.getInstance().getTime();
		supper_mac = ProdouceConstant.getInstance().getMac();
		supper_remark = ProdouceConstant.getInstance().getRemark();
		supper_signature = ProdouceConstant.getInstance().getSignature();
		userId = ProdouceConstant.getInstance().getUserId();
		// suppper_amount stays null when no amount was given, so the amount view keeps its layout
		// text; otherwise the value is formatted again and shown with a currency suffix.
		if (!TextUtils.isEmpty(suppper_amount)) {
			double amounts = Double.valueOf(suppper_amount);
			String payAmount = Utils.decFormat("#.00", amounts);
			amountTextView.setText(payAmount + "(元)");
		}
		payTimeTextView = (TextView) findViewById(R.id.time);
		payTimeTextView.setText(formantTime(supper_time));
		mTextView = (TextView) findViewById(R.id.title);
		mBackButton = (ImageButton) findViewById(R.id.back);
		if (mBackButton != null) {
			mBackButton.setOnClickListener(buttonClick);
		}
		setTitle(mTextView);
	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Screens whose local class name ends in .PayActivity or .MiscPayActivity end the
			// whole flow: the HTTP client is closed and every activity is closed with
			// "0001|cancel". Any other subclass just finishes itself. The leading dot means the
			// local name must carry a package segment before the class name.
			if (v == mBackButton) {
				Utils.logDebug(getLocalClassName());
				String classname = getLocalClassName();
				if (classname.endsWith(".PayActivity")
						|| classname.endsWith(".MiscPayActivity")) {
					Utils.closeHttpClient();
					String para = "0001|" + "cancel";
					PayApplication.appme.closeAllActivity(para);
				} else {
					finish();
				}
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private String formantTime(String mReqTime) {
		String outTime = null;
		if (mReqTime != null && !"".equals(mReqTime) && mReqTime.length() > 12) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			long milliseconds = 0;
			try {
				milliseconds = formatter.parse(mReqTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat mdateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			outTime = mdateformat.format(milliseconds);
		}
		return outTime;
	}

	/**
	 * Sets the default heading. It is called at the end of findViews with the title view, so
	 * overriding it changes what a subclass shows.
	 */
	public void setTitle(TextView textView) {
		textView.setText("银生宝支付中心");

	};
}
