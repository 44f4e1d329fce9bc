/*
 * Drives PayFrontActivity with a "mode=1" order that names a merchant and a user, against the test
 * server. The front screen checks the order with the server, then either starts PayActivity for a
 * result or hands back a 0005 refusal. The main test plays the pay centre and the balance screen
 * by hand. It then feeds the pay centre's result intent back to the front screen, which relays it.
 */
package com.jalvetra.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.payp2p.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PayFrontActivityTest extends ServerTestBase {

	static final String P2P = "mode=1&merchantId=M100&userId=alice&userType=1&orderId=P1&amount=20"
			+ "&time=20261217120000&currencyType=CNY&commission=0&remark=r&merchantName=Shop&mac=0A1B";

	static PayFrontActivity open(String para) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayFrontActivity.class);
		intent.putExtra("para", para);
		return Robolectric.buildActivity(PayFrontActivity.class, intent).setup().get();
	}

	@Test
	public void theP2pOrderIsPaidInThePayCentreAndTheResultRelayed() {
		server.account("alice").balance = BigDecimal.ZERO;
		PayFrontActivity front = open(P2P);
		// The pay centre is started only after a server round trip, so the test waits for the
		// started intent instead of reading it at once.
		waitUntil(() -> shadowOf(front).peekNextStartedActivity() != null);
		Intent toPayCentre = shadowOf(front).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), toPayCentre.getComponent().getClassName());
		PayActivity payCentre = Robolectric.buildActivity(PayActivity.class, toPayCentre).setup().get();
		// The P2P order has no commodity field, and the pay centre's product field shows a
		// recharge label.
		assertEquals("账户充值", ((TextView) payCentre.findViewById(R.id.product_no)).getText().toString());
		// The order's amount=20 reaches the pay centre and is shown with two decimals.
		assertEquals("20.00(元)", ((TextView) payCentre.findViewById(R.id.amount)).getText().toString());
		assertEquals("Shop", ((TextView) payCentre.findViewById(R.id.merchant_no)).getText().toString());

		MiscPayActivity screen = MiscPayActivityTest.startedFrom(payCentre);
		String transId = PayApplication.appme.getTransid();
		assertEquals("alice", server.orderByTransId(transId).userId);
		// The SMS code is read from the server's side and entered on the screen, which completes
		// the payment.
		MiscPayActivityTest.pay(screen, MiscPayActivityTest.smsCode(screen, server));
		String result = payResult(payCentre);
		// The success result carries the amount as 20.00 and the transId the server assigned, not
		// the raw "20" of the order string.
		assertEquals("0000|success|P1|20.00|" + transId, result);
		assertEquals("success", server.orderByTransId(transId).status);

		// Robolectric does not deliver results between activities, so the pay centre's result
		// intent is handed to the front screen as the answer to its own start request.
		shadowOf(front).receiveResult(toPayCentre, Activity.RESULT_OK,
				shadowOf(payCentre).getResultIntent());
		assertEquals(result, payResult(front));
		assertTrue(front.isFinishing());
	}

	@Test
	public void aRefusalHandsBack0005() {
		// Each replace changes just one field, the merchant id here and the user id below, so each
		// case fails a single check.
		PayFrontActivity unknownMerchant = open(P2P.replace("M100", "M999"));
		assertEquals("0005|商户不存在", payResult(unknownMerchant));
		assertTrue(unknownMerchant.isFinishing());

		PayFrontActivity unknownUser = open(P2P.replace("alice", "nobody"));
		assertEquals("0005|用户不存在", payResult(unknownUser));
		// The refusal comes before any order is recorded, so the server holds no order P1 for
		// M100.
		assertEquals(null, server.orderOf("M100", "P1"));
	}
}
