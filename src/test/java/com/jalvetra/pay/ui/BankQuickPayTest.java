/*
 * Drives bank-card quick pay through the bank list. A click on the pay centre opens
 * BankListActivity, tap() picks a bank by its shown name, and next() builds whatever screen that
 * click started from the captured intent. The verification code is read straight off the server's
 * order once set and typed back in, and the tests check the parameters the server last received on
 * each path. Every next() consumes one intent from the shadow's started-activity queue, so
 * hand-offs must be taken in order.
 */
package com.jalvetra.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import payserver.BankPaths;
import payserver.PayServer;

public class BankQuickPayTest extends ServerTestBase {

	/**
	 * Server paths whose last parameters the tests read from server.lastRequests.
	 */
	static final String VALID_CODE = "/paysvc/page/quickpay/quickNetPayValidCode.do";
	static final String PAY = "/paysvc/page/quickpay/quickNetPay.do";
	/**
	 * An ID number the screens accept; the credit test changes only its last character to get one
	 * they refuse.
	 */
	static final String ID_NO = "11010519491231002X";

	/** The pay centre with the payer's order, once the server gave it a transaction id. */
	static PayActivity payCentre(String order) {
		PayActivity centre = PayActivityTest.open(order);
		// The order starts a screen once the server assigns a transaction id. That intent is
		// consumed here so later next() calls see only what follows.
		waitUntil(() -> PayApplication.appme.getTransid() != null
				&& shadowOf(centre).peekNextStartedActivity() != null);
		shadowOf(centre).getNextStartedActivity();
		return centre;
	}

	/** Starts the screen the activity started last. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the next queued start is of the expected class; the intent is consumed
		// either way.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The bank list opened by that view of the activity, once its banks arrived. */
	static BankListActivity bankList(Activity from, int view) {
		from.findViewById(view).performClick();
		BankListActivity list = next(from, BankListActivity.class);
		ListView listView = list.findViewById(R.id.bank_selectlist);
		// The list ends either with an adapter or with the empty-list view shown, so the wait
		// covers both outcomes.
		waitUntil(() -> listView.getAdapter() != null
				|| list.findViewById(R.id.bank_isnull).getVisibility() == View.VISIBLE);
		return list;
	}

	static List<String> names(BankListActivity list) {
		ListView listView = list.findViewById(R.id.bank_selectlist);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// A fresh view per row with no convertView, read through its bank_menu label.
			View row = listView.getAdapter().getView(i, null, listView);
			names.add(((TextView) row.findViewById(R.id.bank_menu)).getText().toString());
		}
		return names;
	}

	/** Taps the bank of that name. */
	static void tap(BankListActivity list, String name) {
		ListView listView = list.findViewById(R.id.bank_selectlist);
		// indexOf gives -1 for a name that is not listed, so the name must be shown.
		int i = names(list).indexOf(name);
		listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String shownMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void debitListQuickPayWithTheSentCodeHandsBackSuccess() {
		PayActivity centre = PayActivityTest.open(BalancePayTest.ORDER);
		BankListActivity list = bankList(centre, R.id.pay_deposit);
		// The three debit banks come in the server's order; the credit-only second field stays
		// hidden for a debit card.
		assertEquals(List.of("工商银行", "建设银行", "农业银行"), names(list));
		tap(list, "建设银行");
		ShortcutPayActivity pay = next(list, ShortcutPayActivity.class);
		assertEquals("建设银行快捷支付", ((TextView) pay.findViewById(
				R.id.textview_unlogin_shortcut_bank_cardtype)).getText().toString());
		assertEquals(View.GONE, pay.findViewById(R.id.visa_cun2_unlogin_shortcut).getVisibility());
		type(pay, R.id.edittext_unlogin_shortcut_bankcard, "6227000012345678");
		type(pay, R.id.edittext_unlogin_shortcut_cardname, "张三");
		type(pay, R.id.edittext_unlogin_shortcut_cardno, ID_NO);
		type(pay, R.id.edittext_unlogin_shortcut_mobilephone, "13800000001");
		// Requesting a code makes the server store it on the order; the test waits for it, then
		// types it in as if it had been received.
		pay.findViewById(R.id.button_unlogin_shortcut_code).performClick();
		PayServer.Order order = server.orderByTransId(PayApplication.appme.getTransid());
		waitUntil(() -> order.validCode != null);
		assertFalse(pay.findViewById(R.id.button_unlogin_shortcut_code).isEnabled());
		// The server saw the card number encrypted with a trailing '#' and the chosen bank's code,
		// and the code button stays disabled while the code is pending.
		assertEquals(PayServer.encrypt("6227000012345678#"),
				server.lastRequests.get(VALID_CODE).get("bankencry"));
		assertEquals("ccb", server.lastRequests.get(VALID_CODE).get("bankCode"));

		type(pay, R.id.edittext_unlogin_shortcut_phone, order.validCode);
		pay.findViewById(R.id.button_unlogin_shortcut_confirpay).performClick();
		// Only the start of the result is checked: the code, the status and A1.
		assertTrue(payResult(centre).startsWith("0000|success|A1|"));
		assertEquals("success", order.status);
	}

	@Test
	public void loggedInNewCardPaysTheRestOfTheBalance() {
		// The order carries the user whose 5.00 balance the split below uses.
		PayActivity centre = payCentre(PayActivityTest.ORDER + "&userId=bob");
		// What the logged-in screen hands the list: bob's 5.00 pays part of the 12.50.
		Intent intent = new Intent(centre, BankListActivity.class).putExtra("title", "借记卡")
				.putExtra("bankFlag", "debit").putExtra("loginStatus", true)
				.putExtra("balanceStatus", true).putExtra("balance", 5.0)
				.putExtra("isShortPay", true);
		BankListActivity list = Robolectric.buildActivity(BankListActivity.class, intent).setup()
				.get();
		waitUntil(() -> ((ListView) list.findViewById(R.id.bank_selectlist)).getAdapter() != null);
		tap(list, "工商银行");
		MiscShortcutPayActivity pay = next(list, MiscShortcutPayActivity.class);
		// The 12.50 order splits into the 5.00 balance and 12.50 − 5.00 = 7.50 by card.
		assertEquals("5.00元", ((TextView) pay.findViewById(R.id.textview_misc_pay2_yeamount))
				.getText().toString());
		assertEquals("7.50元", ((TextView) pay.findViewById(R.id.textview_misc_pay2_amount))
				.getText().toString());
		type(pay, R.id.edittext_misc_pay2_bankcard, "6222020200001234");
		type(pay, R.id.edittext_misc_pay2_cardno, ID_NO);
		type(pay, R.id.edittext_misc_pay2_mobilephone, "13800000002");
		pay.findViewById(R.id.button_misc_pay2_code).performClick();
		PayServer.Order order = server.orderByTransId(PayApplication.appme.getTransid());
		waitUntil(() -> order.validCode != null);
		type(pay, R.id.edittext_misc_pay2_phonecode, order.validCode);
		type(pay, R.id.edittext_misc_pay2_password, "123456");
		pay.findViewById(R.id.button_misc_pay2_confirpay).performClick();
		assertTrue(payResult(centre).startsWith("0000|success|A1|"));
		// Only 7.50 goes to the bank, and the balance is spent down to zero.
		assertEquals("7.50", server.lastRequests.get(PAY).get("amount"));
		assertEquals(0, server.account("bob").balance.signum());
	}

	@Test
	public void creditFieldsAndTheChecksBeforeSending() {
		PayActivity centre = PayActivityTest.open(BalancePayTest.ORDER);
		BankListActivity list = bankList(centre, R.id.pay_visa);
		assertEquals(List.of("招商银行", "光大银行"), names(list));
		tap(list, "招商银行");
		ShortcutPayActivity pay = next(list, ShortcutPayActivity.class);
		// A credit card adds the validity and CVN fields.
		assertEquals(View.VISIBLE,
				pay.findViewById(R.id.visia_vilidity_unlogin_shortcut).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.visa_cun2_unlogin_shortcut).getVisibility());

		View code = pay.findViewById(R.id.button_unlogin_shortcut_code);
		// The code button checks the card number, then the ID number, then the CVN. While any
		// check fails the button stays enabled and nothing is sent.
		code.performClick();
		assertEquals("银行卡号不能为空", shownMessage());
		type(pay, R.id.edittext_unlogin_shortcut_bankcard, "6225880012345678");
		type(pay, R.id.edittext_unlogin_shortcut_cardname, "张三");
		type(pay, R.id.edittext_unlogin_shortcut_cardno, "110105194912310020");
		code.performClick();
		assertEquals("请输入正确的身份证号码", shownMessage());
		type(pay, R.id.edittext_unlogin_shortcut_cardno, ID_NO);
		type(pay, R.id.edittext_unlogin_shortcut_mobilephone, "13800000001");
		type(pay, R.id.visia_unlogin_shortcut_mouth, "08");
		type(pay, R.id.visia_unlogin_shortcut_year, "27");
		code.performClick();
		assertEquals("请输入银行卡的CVN码", shownMessage());
		assertTrue(code.isEnabled());

		type(pay, R.id.edit_unlogin_shortcut_cun2, "123");
		type(pay, R.id.edittext_unlogin_shortcut_phone, "123456");
		((android.widget.CheckBox) pay.findViewById(R.id.checkbox_unlogin_shortcut_agree))
				.setChecked(false);
		// On confirm, the agreement box is checked before the validity year.
		pay.findViewById(R.id.button_unlogin_shortcut_confirpay).performClick();
		assertEquals("需要同意银生宝和银行相关支付协议", shownMessage());
		((android.widget.CheckBox) pay.findViewById(R.id.checkbox_unlogin_shortcut_agree))
				.setChecked(true);
		type(pay, R.id.visia_unlogin_shortcut_year, "");
		// Utils.closeProgerss runs before the tap, and the refused tap must leave Utils.proDialog
		// absent or hidden.
		Utils.closeProgerss();
		pay.findViewById(R.id.button_unlogin_shortcut_confirpay).performClick();
		assertEquals("请选择银行卡有效年份", shownMessage());
		assertTrue(Utils.proDialog == null || !Utils.proDialog.isShowing());
		// Runs the main looper's queued work before checking that the server saw neither request.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(server.lastRequests.get(VALID_CODE));
		assertNull(server.lastRequests.get(PAY));

		// The protocol link opens ProtocolActivity on the bundled HTML asset.
		pay.findViewById(R.id.textview_unlogin_shortcut_protocal).performClick();
		ProtocolActivity protocol = next(pay, ProtocolActivity.class);
		assertEquals("file:///android_asset/payprotocol.html", shadowOf(
				(android.webkit.WebView) protocol.findViewById(R.id.protocol_webview))
				.getLastLoadedUrl());
	}

	@Test
	public void anEmptyListShowsItsMessage() {
		// With the credit banks removed from the server's table, the credit list gets no adapter
		// and shows its empty view.
		BankPaths.table(server).removeIf(bank -> bank.kind.equals("credit"));
		PayActivity centre = PayActivityTest.open(BalancePayTest.ORDER);
		BankListActivity list = bankList(centre, R.id.pay_visa);
		assertEquals(View.VISIBLE, list.findViewById(R.id.bank_isnull).getVisibility());
		assertNull(((ListView) list.findViewById(R.id.bank_selectlist)).getAdapter());
	}
}
