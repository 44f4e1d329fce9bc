/*
 * Drives the pay-centre screen through Robolectric against the test server of ServerTestBase. Each
 * test starts PayActivity with an order string under the "para" extra, then checks either what the
 * screen shows or the pipe-separated result it hands back. What is added to the order decides the
 * path: a transId only displays the order, a userId leads to the balance pay screen, and neither
 * gets the order refused.
 */
package com.jalvetra.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.payp2p.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PayActivityTest extends ServerTestBase {

	/**
	 * UpdateCheckTest opens this same order. Its fields are joined query-style, so the tests can
	 * append transId or userId with another "&".
	 */
	static final String ORDER = "merchantId=M100&merchantUrl=http://127.0.0.1/notify&responseMode=0"
			+ "&orderId=A1&amount=12.5&time=20261217120000&remark=r&commodity=book"
			+ "&merchantName=Shop&mac=0A1B";

	/**
	 * setup() takes the activity through create, start and resume, so the screen has read the
	 * intent and filled its views, or finished, before the test looks.
	 */
	static PayActivity open(String order) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
		intent.putExtra("para", order);
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	static String text(PayActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheOrder() {
		PayActivity activity = open(ORDER + "&transId=T9");
		assertEquals("A1", text(activity, R.id.order_no));
		assertEquals("book", text(activity, R.id.product_no));
		assertEquals("Shop", text(activity, R.id.merchant_no));
		// The order's 12.5 is shown padded to two decimals with the currency suffix, while the
		// handed-back results below keep the raw 12.5.
		assertEquals("12.50(元)", text(activity, R.id.amount));
		// The 14-digit time field is split into date and time, with dashes and colons added.
		assertEquals("2026-12-17 12:00:00", text(activity, R.id.time));
	}

	@Test
	public void aKnownPayerGetsATransactionIdAndOpensThePayScreenWithTheBalance() {
		MiscPayActivity screen = MiscPayActivityTest.startedFrom(open(ORDER + "&userId=alice"));
		assertEquals("100.00元", ((TextView) screen.findViewById(R.id.user_balance)).getText()
				.toString());
		// The order string carries no transId here, so the test reads it from the application
		// object; the server then maps it back to order A1.
		String transId = PayApplication.appme.getTransid();
		assertEquals("A1", server.orderByTransId(transId).orderId);
	}

	@Test
	public void anOrderWithoutAPayerIsRefusedAndHandsBack0101() {
		PayActivity activity = open(ORDER);
		// Fields are code, message, orderId, amount and transId; with no payer the transId field
		// stays empty.
		assertEquals("0101|付款用户不存在|A1|12.5|", payResult(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backHandsBackCancelWithTheOrder() {
		PayActivity activity = open(ORDER + "&transId=T9");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		// Cancelling keeps the T9 from the intent as the last field.
		assertEquals("0001|cancel|A1|12.5|T9", payResult(activity));
		assertTrue(activity.isFinishing());
	}
}
