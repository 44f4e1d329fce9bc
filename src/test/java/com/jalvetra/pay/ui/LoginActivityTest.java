/*
 * Tests the login and registration screens against the local test server, and holds static helpers
 * that the other UI tests import. The helpers type into and read TextViews, click views, take the
 * next started intent, open the activity it names, and read the next alert. Those that wait poll
 * with waitUntil from ServerTestBase, because the screens get their server replies asynchronously.
 * message remembers the last alert it returned, in a field shared by every caller, so alerts must
 * be read one at a time in the order they appear. The tests cover registration reached from the
 * pay centre, login field checks, the order of checks in registration step two, and an image
 * refresh that fails when the server is down.
 */
package com.jalvetra.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.pay.model.User;
import com.jalvetra.pay.service.UserService;
import com.jalvetra.payp2p.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import payserver.PayServer;
import payserver.PayServer.Account;
import payserver.UserPaths;

public class LoginActivityTest extends ServerTestBase {

	static final String PHONE = "13912345678";
	static final String ID = "440301199003154562";
	/**
	 * The alert that message returned last. Comparing by reference keeps one dialog from being
	 * reported twice; the field is shared across all tests and callers.
	 */
	private static AlertDialog seen;

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The intent the activity started next, once it has started one. */
	static Intent started(Activity from) {
		// Peeking waits without taking the intent; getNextStartedActivity then removes it, so a
		// later call sees the following start.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the activity that "from" started, which must be of that class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = started(from);
		// Fails at once if the screen started a different activity than the test expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The message of the next alert shown (progress dialogs aside). */
	static String message() {
		// ProgressDialog is a subclass of AlertDialog, so it has to be skipped explicitly, or a
		// loading dialog would be returned as the message.
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != seen && !(d instanceof ProgressDialog);
		});
		seen = ShadowAlertDialog.getLatestAlertDialog();
		// Dismisses the alert before the test goes on, so it no longer sits over the screen.
		seen.dismiss();
		return shadowOf(seen).getMessage().toString();
	}

	/** Waits for the check-code image (refresh button back), then logs in with its code. */
	static void logIn(LoginActivity login, String account, String password, PayServer server) {
		waitUntil(() -> login.findViewById(R.id.image_refalsh).getVisibility() == View.GONE);
		// The fetched check-code image is set as the background of jyimage.
		assertNotNull(login.findViewById(R.id.jyimage).getBackground());
		type(login, R.id.edit_ysbaccount, account);
		type(login, R.id.edit_loginpassword, password);
		type(login, R.id.edit_jycode, UserPaths.of(server).imageCode);
		click(login, R.id.button_login);
	}

	@Test
	public void registerThenLogInFromThePayCentre() {
		// Opens the pay centre for the shared test order plus a transaction id.
		PayActivity centre = PayActivityTest.open(PayActivityTest.ORDER + "&transId=T9");
		click(centre, R.id.textview_yepay_login);
		LoginActivity login = next(centre, LoginActivity.class);
		click(login, R.id.unspay_register);
		RegActivity reg = next(login, RegActivity.class);
		click(reg, R.id.unspay_regist_protocal);
		// Opens and takes the protocol screen's intent, so it is not mistaken for the start that
		// the next-step click makes.
		next(reg, RegProtocalActivity.class);
		type(reg, R.id.phoneNum, PHONE);
		click(reg, R.id.readUnsInfo);
		click(reg, R.id.toregsecond);
		// An edit before the reply arrives: step two still registers the number the code went to.
		type(reg, R.id.phoneNum, "1391");

		// The masked number on step two still comes from PHONE, not from the edited field.
		Reg2Activity reg2 = next(reg, Reg2Activity.class);
		assertEquals("139****5678", text(reg2, R.id.textPhone));
		click(reg2, R.id.pwd_visible);
		assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) reg2.findViewById(R.id.regPayPwd))
				.getInputType() & InputType.TYPE_MASK_CLASS);
		// The confirm code is the one the server sent to PHONE.
		type(reg2, R.id.confirmNum, UserPaths.of(server).smsCodes.get(PHONE));
		type(reg2, R.id.regLogonPwd, "login88");
		type(reg2, R.id.regLogonPwd2, "login88");
		type(reg2, R.id.regPayPwd, "pay888");
		type(reg2, R.id.regPayPwd2, "pay888");
		type(reg2, R.id.regRealname, "王五");
		type(reg2, R.id.regIdno, ID);
		click(reg2, R.id.toregthird);

		Reg3Activity reg3 = next(reg2, Reg3Activity.class);
		Account made = server.account(PHONE);
		assertEquals(PayServer.encrypt("login88"), made.loginPass);
		assertEquals(PayServer.encrypt("pay888"), made.payPass);
		assertEquals("王五|" + ID, made.realName + "|" + made.idCode);
		click(reg3, R.id.login_rightnow);
		// Reg3Activity sets RESULT_CLOSE when its log-in-now button is clicked.
		assertEquals(Reg3Activity.RESULT_CLOSE, shadowOf(reg3).getResultCode());

		LoginActivity again = next(reg3, LoginActivity.class);
		logIn(again, PHONE, "login88", server);
		assertEquals(MiscPayActivity.class.getName(), started(again).getComponent().getClassName());
		User user = UserService.getInstance().getUser();
		// After login, the user name and the phone are both the phone number. The balance is
		// 100.00, and the debit sub-account id is the one the server gave the new account.
		assertEquals(PHONE + "|" + PHONE + "|100.00|" + made.subAccountId + "|true",
				user.getUserName() + "|" + user.getPhone() + "|" + user.getBalance() + "|"
						+ user.getDebitSubAccountId() + "|" + user.isMobileStatus());
		assertTrue(UserService.getInstance().isLogin());
	}

	@Test
	public void emptyFieldsWrongPasswordAndWrongCodeShowTheirMessages() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are reported one at a time in order: account, then password, then check
		// code, each only once the field before it is filled.
		click(login, R.id.button_login);
		assertEquals("帐号不能为空", message());
		type(login, R.id.edit_ysbaccount, "alice");
		click(login, R.id.button_login);
		assertEquals("密码不能为空", message());
		type(login, R.id.edit_loginpassword, "abc123");
		click(login, R.id.button_login);
		assertEquals("校验码不能为空", message());

		logIn(login, "alice", "wrong1", server);
		assertEquals("帐号或密码错误", message());
		// Counts the images drawn so far; a wrong check code must trigger a fresh image and clear
		// the code field.
		int drawn = UserPaths.of(server).images.get();
		type(login, R.id.edit_loginpassword, "abc123");
		type(login, R.id.edit_jycode, "x");
		click(login, R.id.button_login);
		assertEquals(login.getString(R.string.user_vericode_error), message());
		waitUntil(() -> UserPaths.of(server).images.get() > drawn);
		assertEquals("", text(login, R.id.edit_jycode));
		// Neither a wrong password nor a wrong code may start another screen.
		assertNull(shadowOf(login).peekNextStartedActivity());

		waitUntil(() -> login.findViewById(R.id.image_refalsh).getVisibility() == View.GONE);
		// Stops the server only after the image has loaded, so the refresh click alone meets the
		// refused connection.
		server.stop();
		click(login, R.id.image_refalsh_btn);
		assertTrue(message().contains("Connection refused"));
		assertEquals(View.GONE, login.findViewById(R.id.image_refalsh).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.image_refalsh_btn).getVisibility());
	}

	@Test
	public void reg2ChecksItsFieldsInOrderThenTheServerChecksTheCode() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Reg2Activity.class)
				.putExtra("phone", PHONE);
		Reg2Activity reg2 = Robolectric.buildActivity(Reg2Activity.class, intent).setup().get();
		// Each row gives a field id (0 types nothing), the text to type, and the alert expected
		// after clicking next. The rows show the order of checks: empties first, then the two
		// mismatches, then formats. For example, login abc/abd reports its mismatch before the
		// pay-password mismatch, and abc is only then refused as badly formatted. The last row
		// passes every local check and gets the server's SMS-code error.
		Object[][] steps = { { 0, "", "请输入确认码！" },
				{ R.id.confirmNum, "123456", "请输入登录密码！" },
				{ R.id.regLogonPwd, "abc", "请重复输入登录密码！" },
				{ R.id.regLogonPwd2, "abd", "请输入支付密码！" },
				{ R.id.regPayPwd, "12345", "请重复输入支付密码！" },
				{ R.id.regPayPwd2, "12346", "两次输入的登录密码不一致！" },
				{ R.id.regLogonPwd2, "abc", "两次输入的支付密码不一致！" },
				{ R.id.regPayPwd2, "12345", "登录密码格式不正确！" },
				{ R.id.regLogonPwd, "login88", "两次输入的登录密码不一致！" },
				{ R.id.regLogonPwd2, "login88", "支付密码格式不正确！" },
				{ R.id.regPayPwd, "pay888", "两次输入的支付密码不一致！" },
				{ R.id.regPayPwd2, "pay888", "请输入您的姓名！" },
				{ R.id.regRealname, "Tom", "姓名格式不正确！" },
				{ R.id.regRealname, "王五", "请输入身份证号码！" },
				{ R.id.regIdno, "440301199003154563", "身份证号码格式不正确！" },
				{ R.id.regIdno, ID, "短信确认码错误" } };
		for (Object[] step : steps) {
			if ((Integer) step[0] != 0) {
				type(reg2, (Integer) step[0], (String) step[1]);
			}
			click(reg2, R.id.toregthird);
			assertEquals(step[2], message());
		}
		// None of the refused attempts may create the account or leave this screen.
		assertNull(server.account(PHONE));
		assertNull(shadowOf(reg2).peekNextStartedActivity());
	}
}
