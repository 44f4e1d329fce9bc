/*
 * Drives a merchant withdrawal end to end on Robolectric. A signed order string goes into
 * SplashActivity, the MentionNowActivity it starts is built by hand from the captured intent, and
 * the test then works its views while checking the server's account records. withdrawal() must run
 * first in each test, because it fills splash and toWithdrawal, which the tests later use to pass
 * a result back. Activities built separately are not linked, so each result is delivered by hand
 * with receiveResult. Checks that depend on a server reply sit behind waitUntil.
 */
package com.jalvetra.pay.mentionnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.payp2p.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import payserver.FastPayPaths;

/** The withdrawal a merchant app starts through SplashActivity with payType 1. */
public class WithdrawalTest extends ServerTestBase {

	/**
	 * Signing key fed to FastPayPaths.mac; every order built here is signed with it.
	 */
	static final String KEY = "MERCHANT_KEY_PLACEHOLDER";

	/** A withdrawal order of the seeded user "wendy", signed with the merchant's key. */
	static String order(String orderId, String amount) {
		// The amount, orderId and fixed time go into both the query and the mac, so they agree.
		// Editing the string after signing, as the refused-order test does, makes them disagree.
		// payType=1 is what sends SplashActivity to the withdrawal screen. An empty amount gives
		// "amount=&", which the validation test relies on.
		return "userId=wendy&merchantId=M100&amount=" + amount + "&orderId=" + orderId
				+ "&time=20261217120000&curType=CNY&remark=r&commodity=draw&responseMode=0&payType=1"
				+ "&mac=" + FastPayPaths.mac(KEY, "M100", orderId, amount, "20261217120000");
	}

	/**
	 * Set by withdrawal() and read later to hand MentionNowActivity's result back to the splash
	 * screen, so a test must call withdrawal() before using either field.
	 */
	SplashActivity splash;
	IntentForResult toWithdrawal;

	/** Opens SplashActivity with the order and then the withdrawal screen it starts. */
	MentionNowActivity withdrawal(String order) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		intent.putExtra("param", order);
		splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// peek waits without consuming the started intent; the get that follows takes it off the
		// queue.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
		toWithdrawal = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(MentionNowActivity.class.getName(), toWithdrawal.intent.getComponent().getClassName());
		// Robolectric does not launch a started activity itself, so the withdrawal screen is built
		// from the captured intent, and idle() runs before it is handed back.
		MentionNowActivity activity = Robolectric.buildActivity(MentionNowActivity.class,
				toWithdrawal.intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		// The condition already holds, so idle() is a single waitUntil call with nothing to wait
		// for; tests call it after a step that posts work.
		waitUntil(() -> true);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text the spinner shows in row i. */
	static String row(Input_SpinnerWithText spinner, int i) {
		// Asks the adapter for a fresh view of row i with a null convertView, since a Spinner only
		// inflates its selected row.
		return ((TextView) spinner._spinner.getAdapter().getView(i, null, spinner._spinner)).getText()
				.toString();
	}

	static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	BigDecimal balance() {
		return server.accounts.get("wendy").balance;
	}

	@Test
	public void withdrawsToTheBoundCardAndHandsBackSuccess() {
		MentionNowActivity activity = withdrawal(order("W1", "20.00"));
		Input_SpinnerWithText bank = activity.findViewById(R.id.bank);
		// The seeded user has one bound card, so the list has one row, and that card's number and
		// holder fill the fields below.
		assertEquals(1, bank._spinner.getCount());
		assertEquals("工商银行西单支行", row(bank, 0));
		assertEquals("6222020200112233445", text(activity, R.id.card_num));
		assertEquals("王五", text(activity, R.id.name));
		EditText money = activity.findViewById(R.id.edit_money);
		assertEquals("20.00", money.getText().toString());
		// The amount comes from the order, and the field is not focusable.
		assertFalse(money.isFocusable());

		((EditText) activity.findViewById(R.id.edit_password)).setText("123456");
		activity.findViewById(R.id.mention_btn).performClick();
		assertEquals("0000|交易成功| ", payResult(activity));
		// The seeded 100.00 less the 20.00 withdrawn leaves 80.00.
		assertEquals(new BigDecimal("80.00"), balance());

		Intent result = shadowOf(activity).getResultIntent();
		// The two activities were built separately, so the result is passed to the splash screen
		// by hand. Splash must forward it under the "para" extra and finish.
		shadowOf(splash).receiveResult(toWithdrawal.intent, Activity.RESULT_OK, result);
		assertEquals("0000|交易成功| ", shadowOf(splash).getResultIntent().getStringExtra("para"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void anAddedCardAppearsInTheWithdrawalList() {
		MentionNowActivity activity = withdrawal(order("W2", "20.00"));
		// save_btn starts SaveBankCardActivity for a result; that screen too is built from the
		// captured intent.
		activity.findViewById(R.id.save_btn).performClick();
		IntentForResult toSave = shadowOf(activity).getNextStartedActivityForResult();
		SaveBankCardActivity save = Robolectric.buildActivity(SaveBankCardActivity.class,
				toSave.intent).setup().get();
		Input_SpinnerWithText prov = save.findViewById(R.id.sp_prov);
		Input_SpinnerWithText city = save.findViewById(R.id.sp_city);
		Input_SpinnerWithText bankName = save.findViewById(R.id.sp_bank);
		// Rows are selected only after both the province and the city adapters exist.
		waitUntil(() -> prov._spinner.getAdapter() != null && city._spinner.getAdapter() != null);
		assertEquals("北京市", row(prov, 0));
		assertEquals("储蓄卡", row((Input_SpinnerWithText) save.findViewById(R.id.sp_type), 0));
		// Picking the second province reloads the city list; the test waits for it to reach two
		// rows before choosing.
		prov.setSelection(1, false);
		waitUntil(() -> city._spinner.getCount() == 2);
		assertEquals("广州市", row(city, 0));
		city.setSelection(1, false);
		bankName.setSelection(2, false);
		EditText cardNum = save.findViewById(R.id.edit_card_num);
		cardNum.setText("6217000010002000300");
		// The field groups digits in fours as they are typed: 19 digits become four groups of four
		// plus a last group of three.
		assertEquals("6217 0000 1000 2000 300", cardNum.getText().toString());
		((EditText) save.findViewById(R.id.edit_alias)).setText("建设银行南山支行");
		save.findViewById(R.id.save_btn).performClick();
		waitUntil(save::isFinishing);
		// The server now holds the seeded card plus the new one at index 1.
		assertEquals(2, server.accounts.get("wendy").cards.size());
		assertEquals("建设银行", server.accounts.get("wendy").cards.get(1).bankName);

		// Feeding the save screen's result back makes the withdrawal list show the new card under
		// its alias as row 1; selecting that row fills card_num.
		shadowOf(activity).receiveResult(toSave.intent, shadowOf(save).getResultCode(),
				shadowOf(save).getResultIntent());
		idle();
		Input_SpinnerWithText bank = activity.findViewById(R.id.bank);
		assertEquals(2, bank._spinner.getCount());
		assertEquals("建设银行南山支行", row(bank, 1));
		bank.setSelection(1, false);
		idle();
		assertEquals("6217000010002000300", text(activity, R.id.card_num));
	}

	@Test
	public void aRefusedOrderHandsBackTheServersMessage() {
		// Prefixing a 0 to the mac breaks the signature. Swapping M100 for M999 names a merchant
		// the server does not know. Neither order reaches the withdrawal screen: SplashActivity
		// finishes with the server's code and message in "para".
		String[] orders = { order("W4", "20.00").replace("mac=", "mac=0"),
				order("W5", "20.00").replace("M100", "M999") };
		String[] results = { "0103|订单验签失败", "0103|商户不存在" };
		for (int i = 0; i < orders.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
			intent.putExtra("param", orders[i]);
			SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
			waitUntil(activity::isFinishing);
			assertEquals(results[i], shadowOf(activity).getResultIntent().getStringExtra("para"));
		}
	}

	@Test
	public void emptyFieldsAndAnAmountAboveTheBalanceAreRefused() {
		// Empty amount first; the checks run in this order: amount, then password, then the
		// server's balance check.
		MentionNowActivity activity = withdrawal(order("W3", ""));
		EditText money = activity.findViewById(R.id.edit_money);
		EditText password = activity.findViewById(R.id.edit_password);
		activity.findViewById(R.id.mention_btn).performClick();
		assertEquals("提现金额不能为空！", lastMessage());
		money.setText("500.00");
		activity.findViewById(R.id.mention_btn).performClick();
		assertEquals("支付密码不能为空！", lastMessage());
		password.setText("123456");
		activity.findViewById(R.id.mention_btn).performClick();
		// 500.00 exceeds the 100.00 balance. The server refuses it, hence the wait, and the
		// balance is unchanged.
		waitUntil(() -> "账户余额不足".equals(lastMessage()));
		assertEquals(new BigDecimal("100.00"), balance());

		activity.findViewById(R.id.save_btn).performClick();
		SaveBankCardActivity save = Robolectric.buildActivity(SaveBankCardActivity.class,
				shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		idle();
		save.findViewById(R.id.save_btn).performClick();
		// The save screen checks the card number first and the bank details second; the bank
		// details are only complete once the city adapter exists.
		assertEquals("卡号不能为空不能为空!", lastMessage());
		((EditText) save.findViewById(R.id.edit_card_num)).setText("6217000010002000300");
		save.findViewById(R.id.save_btn).performClick();
		assertEquals("开户行信息不能为空！", lastMessage());
		Input_SpinnerWithText city = save.findViewById(R.id.sp_city);
		waitUntil(() -> city._spinner.getAdapter() != null);
		((EditText) save.findViewById(R.id.edit_card_num)).setText("6222020200112233445");
		((EditText) save.findViewById(R.id.edit_alias)).setText("工商银行西单支行");
		save.findViewById(R.id.save_btn).performClick();
		// Re-adding the card that is already bound is refused by the server, and the card count
		// stays at one.
		waitUntil(() -> "该卡已绑定".equals(lastMessage()));
		assertEquals(1, server.accounts.get("wendy").cards.size());

		// The back key cancels the withdrawal and hands back a 0103 result.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertEquals("0103|交易取消", payResult(activity));
	}
}
