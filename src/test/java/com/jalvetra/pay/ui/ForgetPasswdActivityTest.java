/*
 * Drives the four-step password reset (phone and image code, SMS code, identity, new password)
 * through Robolectric screens against the local test server from ServerTestBase, then checks what
 * the server stored. Each screen is built from the intent the one before it started, using the
 * helpers imported from LoginActivityTest, so the steps must run in order. closeChain hands the
 * success screen's result code back through every earlier screen by hand, because Robolectric does
 * not deliver results. One test resets the login password starting from the login screen and
 * checks that only the new one logs in. The other resets the pay password through the
 * forget_paypwd action and checks the refusals for a wrong phone, SMS code or ID number, and for
 * an unreachable server.
 */
package com.jalvetra.pay.ui;

import static com.jalvetra.pay.ui.LoginActivityTest.click;
import static com.jalvetra.pay.ui.LoginActivityTest.logIn;
import static com.jalvetra.pay.ui.LoginActivityTest.message;
import static com.jalvetra.pay.ui.LoginActivityTest.next;
import static com.jalvetra.pay.ui.LoginActivityTest.started;
import static com.jalvetra.pay.ui.LoginActivityTest.text;
import static com.jalvetra.pay.ui.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.pay.model.User;
import com.jalvetra.pay.service.UserService;
import com.jalvetra.payp2p.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import payserver.PayServer;
import payserver.PayServer.Account;
import payserver.UserPaths;

public class ForgetPasswdActivityTest extends ServerTestBase {

	/**
	 * The bound phone of the logged-in user in the pay-password test; step one compares the typed
	 * number with it.
	 */
	static final String PHONE = "13800000001";

	/** Step one: the phone and the code of the image the screen loaded. */
	void phoneAndImageCode(ForgetPasswdActivity first, String phone) {
		// A hidden refresh indicator means the check-code image request has finished, so the
		// server's imageCode is the code of the image this screen fetched.
		waitUntil(() -> first.findViewById(R.id.image_forgetrefalsh).getVisibility() == View.GONE);
		type(first, R.id.edit_forgetaccount, phone);
		type(first, R.id.edit_forgetpassword, UserPaths.of(server).imageCode);
		click(first, R.id.button_forgetnext1);
	}

	/** Closes the success screen and hands its RESULT_CLOSE back up the chain of screens. */
	static void closeChain(ForgetPwdSuccessActivity success, Activity... chain) {
		click(success, R.id.button_close);
		// Start from the result the success screen set when its close button was clicked.
		int result = shadowOf((Activity) success).getResultCode();
		// Walks from the last parent back to the first. With chain (login, first, second, third,
		// fourth), fourth receives success's result, third receives fourth's result, and so on
		// until login receives first's.
		for (int i = chain.length - 1; i >= 0; i--) {
			// The innermost parent's child is the success screen itself; every other parent's
			// child is the next entry in the chain.
			Activity child = i == chain.length - 1 ? success : chain[i + 1];
			shadowOf(chain[i]).receiveResult(child.getIntent(), result, null);
			// A child that set a result without finishing would mean the close did not pass
			// through that screen.
			assertTrue(child.isFinishing());
			// The parent's own result code becomes what its parent receives on the next pass.
			result = shadowOf(chain[i]).getResultCode();
		}
	}

	@Test
	public void loginPasswordResetThroughFourScreensThenOnlyTheNewPasswordLogsIn() {
		// Seeds an account whose login password is old111; its phone, email and ID number are the
		// values the later steps type to get past each check.
		server.addAccount("carol", "old111", "123456", "10.00", "13700000003", "carol@example.com",
				"赵六", "110101198001011232");
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class)
				.setup();
		LoginActivity login = controller.get();
		click(login, R.id.view_forgetLoginPsd);
		ForgetPasswdActivity first = next(login, ForgetPasswdActivity.class);
		phoneAndImageCode(first, "13700000003");

		ForgetPasswd2Activity second = next(first, ForgetPasswd2Activity.class);
		// The second screen shows the phone with its middle four digits masked.
		assertEquals("137****0003", text(second, R.id.unsPayphone));
		// Keeps the first SMS code so a resend can be detected when the server holds a different
		// one.
		String sent = UserPaths.of(server).smsCodes.get("13700000003");
		// The resend button starts disabled; sixty one-second idles of the main looper run out its
		// countdown.
		assertFalse(second.findViewById(R.id.timekeep_btn).isEnabled());
		for (int s = 0; s < 60; s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(second.findViewById(R.id.timekeep_btn).isEnabled());
		click(second, R.id.timekeep_btn);
		// Waits until the resent code has replaced the first, so the code typed next is the
		// current one.
		waitUntil(() -> !sent.equals(UserPaths.of(server).smsCodes.get("13700000003")));
		type(second, R.id.payPwdCode, UserPaths.of(server).smsCodes.get("13700000003"));
		click(second, R.id.nextTo_PdgThree);

		ForgetPasswd3Activity third = next(second, ForgetPasswd3Activity.class);
		type(third, R.id.edit_idno_findpwd, "110101198001011232");
		type(third, R.id.edit_email_findpwd, "carol@example.com");
		click(third, R.id.btn_findpwdidemail_next);

		ForgetPasswd4Activity fourth = next(third, ForgetPasswd4Activity.class);
		// After the visibility toggle, the input class of the new-password field must be plain
		// text.
		click(fourth, R.id.pwd_visible);
		assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) fourth.findViewById(R.id.newlogonPwd))
				.getInputType() & InputType.TYPE_MASK_CLASS);
		type(fourth, R.id.newlogonPwd, "new222");
		type(fourth, R.id.newlogonPwd2, "new222");
		click(fourth, R.id.logonPwdthirdnext);
		ForgetPwdSuccessActivity success = next(fourth, ForgetPwdSuccessActivity.class);
		assertEquals(success.getString(R.string.newloginfinsh), text(success, R.id.text_pwdsuccess));
		// The login screen heads the chain so it receives first's result; afterwards the reset
		// screen has finished and the login screen stays open.
		closeChain(success, login, first, second, third, fourth);
		assertTrue(first.isFinishing());
		assertFalse(login.isFinishing());

		// Cycles the still-open login screen through pause and resume before the two login
		// attempts.
		controller.pause().resume();
		logIn(login, "carol", "old111", server);
		// The old password is now refused with the account-or-password error.
		assertEquals("帐号或密码错误", message());
		logIn(login, "carol", "new222", server);
		assertEquals(MiscPayActivity.class.getName(), started(login).getComponent().getClassName());
	}

	@Test
	public void payPasswordResetFromTheLoggedInScreenStopsOnWrongCodeAndWrongIdentity() {
		// A logged-in user whose bound phone is PHONE; with the forget_paypwd action, the first
		// screen starts the pay-password reset.
		UserService.getInstance().setUser(new User("alice", "alice@example.com", PHONE, "S1",
				"100.00", true, ""));
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				ForgetPasswdActivity.class);
		intent.setAction("com.jalvetra.pay.forget_paypwd");
		ForgetPasswdActivity first = Robolectric.buildActivity(ForgetPasswdActivity.class, intent)
				.setup().get();
		// A number other than the bound phone is refused with the mismatch message, and the step
		// is repeated with PHONE.
		phoneAndImageCode(first, "13800000002");
		assertEquals("手机号码与绑定手机号码不一致！", message());
		phoneAndImageCode(first, PHONE);

		ForgetPasswd2Activity second = next(first, ForgetPasswd2Activity.class);
		String code = UserPaths.of(server).smsCodes.get(PHONE);
		// Picks a code that differs from the one sent: 111111 if the server sent 000000, otherwise
		// 000000.
		type(second, R.id.payPwdCode, code.equals("000000") ? "111111" : "000000");
		click(second, R.id.nextTo_PdgThree);
		assertEquals("短信确认码错误", message());
		// A refused code must not start the next screen.
		assertNull(shadowOf(second).peekNextStartedActivity());
		type(second, R.id.payPwdCode, code);
		click(second, R.id.nextTo_PdgThree);

		ForgetPasswd3Activity third = next(second, ForgetPasswd3Activity.class);
		// This ID number does not belong to the logged-in account, so the server refuses it; the
		// matching number is typed next.
		type(third, R.id.edit_idno_findpwd, "110101198001011232");
		click(third, R.id.btn_findpwdidemail_next);
		assertEquals("身份证号码与账户不符", message());
		assertNull(shadowOf(third).peekNextStartedActivity());
		type(third, R.id.edit_idno_findpwd, "11010519491231002X");
		click(third, R.id.btn_findpwdidemail_next);

		ForgetPasswd4Activity fourth = next(third, ForgetPasswd4Activity.class);
		type(fourth, R.id.newlogonPwd, "654321");
		type(fourth, R.id.newlogonPwd2, "654321");
		click(fourth, R.id.logonPwdthirdnext);
		ForgetPwdSuccessActivity success = next(fourth, ForgetPwdSuccessActivity.class);
		Account alice = server.account("alice");
		// Only the pay password changes: it becomes 654321, while the login password keeps its
		// abc123 value.
		assertEquals(PayServer.encrypt("654321"), alice.payPass);
		assertEquals(PayServer.encrypt("abc123"), alice.loginPass);
		assertNotEquals(PayServer.encrypt("123456"), alice.payPass);
		// There is no login screen in this chain, since this flow began at the first reset screen.
		closeChain(success, first, second, third, fourth);
		assertTrue(first.isFinishing());

		// A check-code image that cannot be fetched gives the refresh button back.
		ForgetPasswdActivity again = Robolectric.buildActivity(ForgetPasswdActivity.class, intent)
				.setup().get();
		// Lets the first image load finish before stopping the server, so only the refresh click
		// meets the refused connection.
		waitUntil(() -> again.findViewById(R.id.image_forgetrefalsh).getVisibility() == View.GONE);
		server.stop();
		click(again, R.id.image_forgetre);
		assertTrue(message().contains("Connection refused"));
		// After the failure, the loading indicator is hidden and the refresh button is shown
		// again.
		assertEquals(View.GONE, again.findViewById(R.id.image_forgetrefalsh).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.image_forgetre).getVisibility());
	}
}
