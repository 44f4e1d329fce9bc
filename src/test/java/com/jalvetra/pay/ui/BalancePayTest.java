/*
 * Covers balance pay on PayActivity without a login. pay() fills the account and password fields
 * and taps the balance button; each test then checks which screen started, the dialog shown, and
 * the server's balance and order status. A sufficient balance pays and opens SuccessActivity,
 * while a low one stores the user and opens MiscPayActivity. Wrong credentials and input errors
 * only show a dialog. One test checks the RSA helper's round trip on its own.
 */
package com.jalvetra.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.pay.model.User;
import com.jalvetra.pay.service.UserService;
import com.jalvetra.pay.utils.RSA;
import com.jalvetra.payp2p.R;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Balance pay on the pay centre without logging in: the order of the README's start command
 * (transId T9, 12.50, seeded on the stand-in server) paid from an account and its pay password.
 */
public class BalancePayTest extends ServerTestBase {

	/**
	 * Appends transId T9 so every test can find its order with orderByTransId("T9").
	 */
	static final String ORDER = PayActivityTest.ORDER + "&transId=T9";

	static void pay(PayActivity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.edit_account)).setText(account);
		((EditText) activity.findViewById(R.id.edit_password)).setText(password);
		activity.findViewById(R.id.unlogin_yepay_on).performClick();
	}

	/** The message of the latest alert dialog once it is the one expected. */
	static void waitForDialog(String message) {
		// Only a dialog that is still showing and carries exactly this message ends the wait.
		// String.valueOf keeps a null message from throwing.
		waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
	}

	@Test
	public void paysFromTheBalanceAndTheSuccessScreenHandsBackTheResult() {
		PayActivity activity = PayActivityTest.open(ORDER);
		pay(activity, "alice", "123456");
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SuccessActivity.class.getName(), started.getComponent().getClassName());
		// 100.00 less the 12.50 order leaves 87.50, and the order is marked success.
		assertEquals("87.50", server.account("alice").balance.toPlainString());
		assertEquals("success", server.orderByTransId("T9").status);

		SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, started).setup()
				.get();
		assertEquals("支付成功，支付金额：12.50元", String.valueOf(((TextView) success
				.findViewById(R.id.textview_success)).getText()));
		// Back on the success screen hands the result to the pay centre: the code, the status, A1,
		// the amount as the order wrote it (12.5) and the transId.
		success.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertEquals("0000|success|A1|12.5|T9", payResult(activity));
	}

	@Test
	public void theCipherGivesBackTextThatStartsWithAChineseCharacter() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Enc_RSA and Dec_RSA take the exponent and modulus as decimal strings, so the key parts
		// are turned into BigInteger strings. The text mixes non-ASCII characters, # and digits to
		// show they survive the round trip.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String n = ((RSAPrivateKey) pair.getPrivate()).getModulus().toString();
		String d = ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent().toString();
		String e = ((RSAPublicKey) pair.getPublic()).getPublicExponent().toString();
		assertEquals("王五#123", RSA.Dec_RSA(RSA.Enc_RSA("王五#123", e, n), d, n));
	}

	@Test
	public void aLowBalanceStoresTheUserAndOpensTheLoggedInScreen() {
		PayActivity activity = PayActivityTest.open(ORDER);
		// 5.00 cannot cover 12.50, so nothing is paid. The user is stored in UserService and the
		// logged-in screen opens, while the order stays waiting.
		pay(activity, "bob", "123456");
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MiscPayActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		User user = UserService.getInstance().getUser();
		assertEquals("bob", user.getUserName());
		assertEquals("5.00", user.getBalance());
		assertEquals("5.00", server.account("bob").balance.toPlainString());
		assertEquals("wait", server.orderByTransId("T9").status);
	}

	@Test
	public void aWrongPasswordOrUnknownAccountShowsTheServersMessage() {
		PayActivity activity = PayActivityTest.open(ORDER);
		// Two refusals in a row on the same screen, each waiting for its own message; neither
		// moves money nor starts a screen.
		pay(activity, "alice", "654321");
		waitForDialog("支付密码错误");
		pay(activity, "carol", "123456");
		waitForDialog("银生宝帐号不存在");
		assertEquals("100.00", server.account("alice").balance.toPlainString());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void emptyFieldsAndAnAmountWithThreeDecimalsSendNothing() {
		PayActivity activity = PayActivityTest.open(ORDER);
		// Each input error is caught before sending: an empty account, an empty password, and
		// 12.555 with three decimals. No entry for unsApp.action in lastRequests shows that no
		// request went out.
		pay(activity, "", "123456");
		waitForDialog("请输入银生宝帐号");
		pay(activity, "alice", "");
		waitForDialog("请输入银生宝支付密码");
		PayActivity odd = PayActivityTest.open(ORDER.replace("amount=12.5", "amount=12.555"));
		pay(odd, "alice", "123456");
		waitForDialog("支付金额格式不正确，小数点后只能有两位");
		assertFalse(server.lastRequests.containsKey("/paysvc/page/app/unsApp.action"));
		assertEquals("100.00", server.account("alice").balance.toPlainString());
	}
}
