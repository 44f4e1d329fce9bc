/*
 * Tests mobile-bank payment. The pay centre opens the mobile bank list, a bank is chosen, and
 * MobileBankPayActivity either hands a server trade number to the UnionPay plugin or opens the
 * bank's web page in MobileBankWebActivity. signedOrder builds a merchant order string with an MD5
 * mac, and chooseBank drives the pay centre to the payment screen with helpers from
 * BankQuickPayTest. The plugin's and the web screen's results are fed back by hand with
 * receiveResult. The tests cover UnionPay success, the status query after leaving the web bank,
 * and refusals for a bad signature and a wrong pay password.
 */
package com.jalvetra.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.pay.utils.Encrypt_MD5;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.payp2p.R;
import com.unionpay.UPPayAssistEx;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import payserver.PayServer;

public class MobileBankPayTest extends ServerTestBase {

	PayActivity centre;

	/** A merchant's order signed with M100's key. */
	static String signedOrder(String orderId, String extra) {
		// The mac is taken over the full source with merchantKey appended. currencyType and
		// assuredPay are then dropped from the string that is sent, and commodity, merchantName,
		// mac and extra are added.
		String source = "merchantId=M100&merchantUrl=http://127.0.0.1/notify&responseMode=0"
				+ "&orderId=" + orderId + "&currencyType=CNY&amount=12.5&assuredPay=false"
				+ "&time=20261217120000&remark=r";
		String mac = new Encrypt_MD5().getMD5ofStr(source + "&merchantKey=MERCHANT_KEY_PLACEHOLDER");
		return source.replace("&currencyType=CNY", "").replace("&assuredPay=false", "")
				+ "&commodity=book&merchantName=Shop&mac=" + mac + extra;
	}

	/** Opens the pay centre with the order, the mobile bank list, and the bank of that name. */
	MobileBankPayActivity chooseBank(String order, String bank) {
		centre = PayActivityTest.open(order);
		BankListActivity list = BankQuickPayTest.bankList(centre, R.id.pay_mobile);
		// The mobile list holds exactly these two entries, in this order.
		assertEquals(List.of("银联手机支付", "浦发银行"), BankQuickPayTest.names(list));
		BankQuickPayTest.tap(list, bank);
		return BankQuickPayTest.next(list, MobileBankPayActivity.class);
	}

	static void waitForMessage(String message) {
		// Polls until the latest dialog shows exactly this message, so dialogs shown earlier are
		// passed over.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(BankQuickPayTest.shownMessage()));
	}

	@Test
	public void unionPayGetsTheServersTradeNumberAndItsSuccessHandsBackSuccess() {
		MobileBankPayActivity pay = chooseBank(signedOrder("A1", "&transId=T9"), "银联手机支付");
		// With no userId in the order, the full 12.50 is due and the pay password field is hidden.
		assertEquals("12.50(元)", ((TextView) pay.findViewById(R.id.text_mobile_bank_pay_shortcut))
				.getText().toString());
		assertEquals(View.GONE, pay.findViewById(R.id.edit_mobile_bank_pay_pass).getVisibility());
		pay.findViewById(R.id.button_mobile_bank).performClick();
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent plugin = shadowOf(pay).getNextStartedActivity();
		PayServer.Order order = server.orderByTransId(PayApplication.appme.getTransid());
		assertEquals(UPPayAssistEx.ACTION_PAY, plugin.getAction());
		// The plugin gets the server's trade number for this order as tn, and 01 as its mode.
		assertEquals(order.tradeNo, plugin.getStringExtra("tn"));
		assertEquals("01", plugin.getStringExtra("mode"));

		// Hands the plugin's success back to the pay screen, which then reports success to the pay
		// centre.
		shadowOf(pay).receiveResult(plugin, Activity.RESULT_OK,
				new Intent().putExtra("pay_result", "success"));
		assertTrue(payResult(centre).startsWith("0000|success|A1|"));
	}

	/** Opens the web bank for the order, leaves it, and queries: the word the flow ends with. */
	String payOnTheWebAndQuery(String orderId, String transId, boolean loadThePage)
			throws Exception {
		MobileBankPayActivity pay = chooseBank(signedOrder(orderId, "&transId=" + transId), "浦发银行");
		pay.findViewById(R.id.button_mobile_bank).performClick();
		Intent intent = shadowOf(pay).getNextStartedActivity();
		MobileBankWebActivity web = Robolectric.buildActivity(MobileBankWebActivity.class, intent)
				.setup().get();
		// The web screen loads the bank's inpour page for this bank, transaction, order and
		// amount.
		String url = shadowOf((WebView) web.findViewById(R.id.mobilewebview)).getLastLoadedUrl();
		assertEquals(GlobalDefine.HOST_URL + "/page/paycenter/netBankInpour.do?bankCode=spdb"
				+ "&transId=" + PayApplication.appme.getTransid() + "&orderId=" + orderId
				+ "&amount=12.50&payPass=", url);
		// Only when the page is fetched does the server record the payment; without it the order
		// stays waiting.
		if (loadThePage) {
			// What the WebView would fetch: the bank's page records the payment.
			try (InputStream page = new URL(url).openStream()) {
				assertTrue(new String(page.readAllBytes(), "UTF-8").contains("支付成功"));
			}
		}
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		// The web screen's result after the back key is passed to the pay screen, which then shows
		// the status query dialog.
		shadowOf(pay).receiveResult(intent, shadowOf(web).getResultCode(), null);
		ShadowAlertDialog query = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("交易状态查询", query.getTitle().toString());
		// Confirming the query hands the order's status to the pay centre.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		String result = payResult(centre);
		// The status word is the text before the first bar.
		return result.substring(0, result.indexOf('|'));
	}

	@Test
	public void theWebBanksStatusQueryReportsWaitThenSuccessOnceThePagePaid() throws Exception {
		// A second order on the server, so the second round pays a fresh order while A1 stays
		// unpaid.
		server.addOrder("T10", "M100", "A2", new BigDecimal("12.50"));
		assertEquals("wait", payOnTheWebAndQuery("A1", "T9", false));
		assertEquals("success", payOnTheWebAndQuery("A2", "T10", true));
		assertEquals("success", server.orderOf("M100", "A2").status);
	}

	@Test
	public void refusalsAreShownAndGoNoFurther() {
		// This order's signature is refused by the server, and no screen is started.
		MobileBankPayActivity pay = chooseBank(BalancePayTest.ORDER, "银联手机支付");
		pay.findViewById(R.id.button_mobile_bank).performClick();
		waitForMessage("订单签名错误");
		assertNull(shadowOf(pay).getNextStartedActivity());

		// Logged in as bob, whose 5.00 pays part: the pay password is checked first.
		BankQuickPayTest.payCentre(signedOrder("B1", "&userId=bob"));
		// The pay centre is opened for a logged-in user whose order is signed. The bank list is
		// then built directly, with extras saying the user is logged in and has a 5.00 balance.
		Intent intent = new Intent(pay, BankListActivity.class).putExtra("title", "手机银行")
				.putExtra("bankFlag", "mobile").putExtra("loginStatus", true)
				.putExtra("balanceStatus", true).putExtra("balance", 5.0);
		BankListActivity list = Robolectric.buildActivity(BankListActivity.class, intent).setup()
				.get();
		waitUntil(() -> ((ListView) list.findViewById(R.id.bank_selectlist)).getAdapter() != null);
		BankQuickPayTest.tap(list, "浦发银行");
		MobileBankPayActivity logged = BankQuickPayTest.next(list, MobileBankPayActivity.class);
		// 12.50 minus the 5.00 balance leaves 7.50 for the bank.
		assertEquals("7.50(元)", ((TextView) logged.findViewById(
				R.id.text_mobile_bank_pay_shortcut)).getText().toString());
		BankQuickPayTest.type(logged, R.id.edit_mobile_bank_pay_pass, "654321");
		logged.findViewById(R.id.button_mobile_bank).performClick();
		// A wrong pay password is refused before anything starts; the right one opens the web bank
		// for the 7.50 share.
		waitForMessage("支付密码错误");
		assertNull(shadowOf(logged).getNextStartedActivity());
		BankQuickPayTest.type(logged, R.id.edit_mobile_bank_pay_pass, "123456");
		logged.findViewById(R.id.button_mobile_bank).performClick();
		waitUntil(() -> shadowOf(logged).peekNextStartedActivity() != null);
		assertTrue(shadowOf(logged).getNextStartedActivity()
				.getStringExtra("urlParam").contains("&amount=7.50&payPass="));

		// UnionPay for the rest: the order's mac goes to the server, the merchant's key does not.
		BankListActivity again = Robolectric.buildActivity(BankListActivity.class, intent).setup()
				.get();
		waitUntil(() -> ((ListView) again.findViewById(R.id.bank_selectlist)).getAdapter() != null);
		BankQuickPayTest.tap(again, "银联手机支付");
		MobileBankPayActivity union = BankQuickPayTest.next(again, MobileBankPayActivity.class);
		BankQuickPayTest.type(union, R.id.edit_mobile_bank_pay_pass, "123456");
		union.findViewById(R.id.button_mobile_bank).performClick();
		waitUntil(() -> shadowOf(union).peekNextStartedActivity() != null);
		// The UnionPay request to unsApp.action must not carry a merchantKey parameter.
		assertFalse(server.lastRequests.get("/paysvc/page/app/unsApp.action")
				.containsKey("merchantKey"));
	}
}
