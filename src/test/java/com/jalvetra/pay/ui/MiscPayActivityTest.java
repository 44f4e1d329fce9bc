/*
 * Tests the pay screen that the pay centre opens for a user named in the order. The cases are:
 * paying with a bound card and an SMS code, paying from the balance, splitting an order between
 * balance and card, sending a credit card's type, refusing a wrong SMS code, hiding quick pay for
 * a user without cards, the links, the back key, and a lost session. Each test opens PayActivity
 * with PayActivityTest.ORDER plus a userId and builds MiscPayActivity from the intent the pay
 * centre started; payResult reads what was handed back to the pay centre. The layout the screen
 * shows depends on the balance stored on the server before the pay centre opens, so loggedIn sets
 * it to zero first. SMS codes and card data are read back from the server's order records and its
 * log of last requests.
 */
package com.jalvetra.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import payserver.PayServer;
import payserver.UserPaths;

public class MiscPayActivityTest extends ServerTestBase {

	/**
	 * Kept so payResult can read the result once the pay screen has finished.
	 */
	PayActivity payCentre;

	@Before
	public void noP2pUser() {
		// Resets the shared user id before each test so no earlier test's value carries over.
		GlobalDefine.USER_ID = "";
	}

	/**
	 * The pay centre opened for the user's order gets its transaction id and starts this screen,
	 * with the quick-pay layout of a user whose balance is 0.
	 */
	MiscPayActivity loggedIn(String userId) {
		// A zero balance has to be set before the pay centre opens, so that the screen shows the
		// balance-zero quick-pay layout.
		server.account(userId).balance = BigDecimal.ZERO;
		payCentre = PayActivityTest.open(PayActivityTest.ORDER + "&userId=" + userId);
		return startedFrom(payCentre);
	}

	static MiscPayActivity startedFrom(PayActivity payCentre) {
		// Waits for the pay centre to start the next screen after its server reply, then checks
		// that it is this screen.
		waitUntil(() -> shadowOf(payCentre).peekNextStartedActivity() != null);
		Intent started = shadowOf(payCentre).getNextStartedActivity();
		assertEquals(MiscPayActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(MiscPayActivity.class, started).setup().get();
	}

	/** Waits for the card list, asks for the SMS code and returns the one the server sent. */
	static String smsCode(MiscPayActivity screen, PayServer server) {
		Spinner cards = screen.findViewById(R.id.spinner_balance_equal0);
		// The adapter is set once the card list arrives, and the code request needs a card to be
		// present.
		waitUntil(() -> cards.getAdapter() != null);
		// The server's order is found through the transaction id that the app keeps in
		// PayApplication.appme.
		PayServer.Order order = server.orderByTransId(PayApplication.appme.getTransid());
		screen.findViewById(R.id.free_blance0_getchecksum).performClick();
		// validCode is set on the server's order when the code request reaches it.
		waitUntil(() -> order.validCode != null);
		return order.validCode;
	}

	/**
	 * Types the given SMS code and the pay password 123456 into the balance-zero layout, then
	 * confirms.
	 */
	static void pay(MiscPayActivity screen, String code) {
		((EditText) screen.findViewById(R.id.sms_message_blance0_checksum)).setText(code);
		((EditText) screen.findViewById(R.id.paypassword_balance0)).setText("123456");
		screen.findViewById(R.id.button_pay_balance_equal0_confirm).performClick();
	}

	@Test
	public void payWithTheBoundCardAndTheSmsCode() {
		MiscPayActivity screen = loggedIn("alice");
		String code = smsCode(screen, server);
		Spinner cards = screen.findViewById(R.id.spinner_balance_equal0);
		// The user has one bound card, shown with its bank name and its last four digits; the code
		// request recorded that card's number on the order.
		assertEquals(1, cards.getCount());
		assertTrue(cards.getItemAtPosition(0).toString().startsWith("工商银行"));
		assertTrue(cards.getItemAtPosition(0).toString().endsWith("(尾号3445)"));
		assertEquals("6222020200112233445", server.orderByTransId(PayApplication.appme.getTransid()).validCard);

		pay(screen, code);
		String transId = PayApplication.appme.getTransid();
		// The result handed to the pay centre must report success and end with this payment's
		// transaction id.
		assertEquals("0000|success|A1|12.5|" + transId, payResult(payCentre));
		assertEquals("success", server.orderByTransId(transId).status);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aUserWithABalancePaysFromItWithTheSmsCode() {
		payCentre = PayActivityTest.open(PayActivityTest.ORDER + "&userId=alice");
		MiscPayActivity screen = startedFrom(payCentre);
		// With the stored balance, the whole 12.50 is shown as paid from the balance.
		assertEquals("12.50元", ((TextView) screen.findViewById(
				R.id.textview_paymain_login_yepay_money)).getText().toString());
		screen.findViewById(R.id.free_getchecksum).performClick();
		// The balance layout's code goes to the phone through the user service, so it is read from
		// smsCodes by phone number.
		waitUntil(() -> UserPaths.of(server).smsCodes.containsKey("13800000001"));
		((EditText) screen.findViewById(R.id.sms_message_checksum))
				.setText(UserPaths.of(server).smsCodes.get("13800000001"));
		((EditText) screen.findViewById(R.id.unspay_password)).setText("123456");
		screen.findViewById(R.id.pay_confirm).performClick();
		assertEquals("0000|success|A1|12.5|" + PayApplication.appme.getTransid(),
				payResult(payCentre));
		// 12.50 is taken from the balance, leaving 87.50.
		assertEquals("87.50", server.account("alice").balance.toPlainString());
	}

	@Test
	public void theBalanceAndTheBoundCardPayTheOrderTogether() {
		// A 5.00 balance against the 12.50 order leaves 7.50 for the card.
		server.account("alice").balance = new BigDecimal("5.00");
		payCentre = PayActivityTest.open(PayActivityTest.ORDER + "&userId=alice");
		MiscPayActivity screen = startedFrom(payCentre);
		Spinner cards = screen.findViewById(R.id.spinner_uns_shortcut_pay);
		waitUntil(() -> cards.getAdapter() != null);
		((CheckBox) screen.findViewById(R.id.checkbox_paymain_login_short)).setChecked(true);
		shadowOf(Looper.getMainLooper()).runToEndOfTasks(); // lays the shown list out, selecting its card
		assertEquals("7.50元", ((TextView) screen.findViewById(
				R.id.textview_paymain_login_shortcut_money)).getText().toString());
		PayServer.Order order = server.orderByTransId(PayApplication.appme.getTransid());
		screen.findViewById(R.id.free_getchecksum).performClick();
		// the reply has reached the screen, which keeps the card the code was sent for
		waitUntil(() -> !"00".equals(ReflectionHelpers.getField(screen, "smsBank")));
		((EditText) screen.findViewById(R.id.sms_message_checksum)).setText(order.validCode);
		((EditText) screen.findViewById(R.id.unspay_password)).setText("123456");
		screen.findViewById(R.id.pay_confirm).performClick();
		assertEquals("0000|success|A1|12.5|" + order.transId, payResult(payCentre));
		// The card's pay request carries only the 7.50 share, and the balance is drained to 0.00.
		assertEquals("7.50", server.lastRequests.get(BankQuickPayTest.PAY).get("amount"));
		assertEquals("0.00", server.account("alice").balance.toPlainString());
	}

	@Test
	public void aCreditCardChosenFromTheListIsSentAsCredit() {
		// Adds a credit card as the second entry in the list, so setSelection(1) picks it.
		server.addCard(server.account("alice"), "6225880011223344", "信用卡", "招商银行", "03",
				"13800000001", "");
		MiscPayActivity screen = loggedIn("alice");
		Spinner cards = screen.findViewById(R.id.spinner_balance_equal0);
		waitUntil(() -> cards.getAdapter() != null);
		cards.setSelection(1);
		// The CVV2 field appears once the credit card is selected; the test waits for it before
		// asking for the code.
		waitUntil(() -> screen.findViewById(R.id.unsuser_cvv2).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.free_blance0_getchecksum).performClick();
		waitUntil(() -> server.lastRequests.containsKey(BankQuickPayTest.VALID_CODE));
		// The code request for the credit card must carry cardType 2.
		assertEquals("2", server.lastRequests.get(BankQuickPayTest.VALID_CODE).get("cardType"));
	}

	@Test
	public void aWrongSmsCodeShowsTheServersMessageAndResetsTheCountdown() {
		MiscPayActivity screen = loggedIn("alice");
		String code = smsCode(screen, server);
		Button codeButton = screen.findViewById(R.id.free_blance0_getchecksum);
		// Asking for the code disables its button while the countdown runs.
		assertTrue(!codeButton.isEnabled());

		pay(screen, code.equals("000000") ? "111111" : "000000");
		// A refused payment re-enables the code button, shows the server's message, leaves the
		// order waiting and keeps the screen open.
		waitUntil(codeButton::isEnabled);
		assertEquals("短信校验码错误，请重新输入",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("wait", server.orderByTransId(PayApplication.appme.getTransid()).status);
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void aUserWithoutCardsSeesNoQuickPay() {
		// An account with no bound cards.
		MiscPayActivity screen = loggedIn("bob");
		waitUntil(() -> screen.findViewById(R.id.relative_pay_balance_isshortcut)
				.getVisibility() == View.GONE);
		// Every control of the balance-zero quick pay is hidden, and only the deposit link
		// remains.
		for (int id : new int[] { R.id.button_pay_balance_equal0_confirm,
				R.id.free_blance0_getchecksum, R.id.sms_message_blance0_checksum,
				R.id.paypassword_balance0, R.id.textview_pay_balance_forpass }) {
			assertEquals(View.GONE, screen.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pay_deposit).getVisibility());
	}

	@Test
	public void theLinksOpenTheirScreensAndBackCancels() {
		MiscPayActivity screen = loggedIn("alice");
		screen.findViewById(R.id.textview_pay_balance_forpass).performClick();
		Intent forget = shadowOf(screen).getNextStartedActivity();
		assertEquals(ForgetPasswdActivity.class.getName(), forget.getComponent().getClassName());
		// The forget-password link starts the reset flow with the pay-password action.
		assertEquals("com.jalvetra.pay.forget_paypwd", forget.getAction());
		screen.findViewById(R.id.pay_deposit).performClick();
		Intent banks = shadowOf(screen).getNextStartedActivity();
		assertEquals(BankListActivity.class.getName(), banks.getComponent().getClassName());
		// The deposit link opens the bank list for debit cards.
		assertEquals("debit", banks.getStringExtra("bankFlag"));

		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key hands a cancel result (0001|cancel) to the pay centre and finishes the pay
		// screen.
		assertEquals("0001|cancel|A1|12.5|" + PayApplication.appme.getTransid(), payResult(payCentre));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aLostSessionSendsTheUserBack() {
		payCentre = PayActivityTest.open(PayActivityTest.ORDER + "&userId=alice");
		waitUntil(() -> shadowOf(payCentre).peekNextStartedActivity() != null);
		// Closing the shared HTTP client after the pay centre has started the screen, but before
		// the screen is built, makes the screen's requests lose the session. The screen then
		// finishes, while the pay centre stays open.
		Utils.closeHttpClient();
		MiscPayActivity screen = startedFrom(payCentre);
		waitUntil(screen::isFinishing);
		assertTrue(!payCentre.isFinishing());
	}
}
