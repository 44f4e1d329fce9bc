/*
 * Drives the fast-pay entry end to end under Robolectric against the test pay server. splash
 * starts SplashActivity with an order, and next opens the screen it chose with the same intent.
 * The test then types and clicks, and relay hands the screen's result back to the splash. Each
 * test asserts the splash's "para" extra along with the server's records. The helpers wait by
 * idling the main looper, because server answers reach it from worker threads.
 */
package com.jalvetra.pay.mentionnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.pay.fast.FastPayProtocolActivity;
import com.jalvetra.pay.fast.RegisterSignActivity;
import com.jalvetra.pay.fast.UnsPayActivity;
import com.jalvetra.pay.fast.WebViewActivity;
import com.jalvetra.payp2p.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import payserver.FastPayPaths;
import payserver.PayServer.Account;

public class FastPayTest extends ServerTestBase {

	/**
	 * ID number under which the server holds a payer with a bound card, so the splash sends these
	 * orders to UnsPayActivity.
	 */
	static final String ALICE_ID = "11010519491231002X";

	/** A merchant's fast-pay order for the payer with that ID number, with its right mac. */
	static String order(String orderId, String identify) {
		// The mac covers the merchant key, merchantId, orderId, amount and time, so changing any
		// of these without recomputing it breaks the signature; tests get refusals by editing the
		// finished string.
		return "merchantId=M100&orderId=" + orderId + "&amount=12.50&time=20261217120000"
				+ "&merchantName=Shop&identify=" + identify + "&userId=&toUserId=&commodity=book"
				+ "&remark=r&payType=0&mac="
				+ FastPayPaths.mac("MERCHANT_KEY_PLACEHOLDER", "M100", orderId, "12.50", "20261217120000");
	}

	static SplashActivity splash(String param) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		// With null the extra is left out entirely, which the entry test tells apart from an empty
		// string.
		if (param != null) {
			intent.putExtra("param", param);
		}
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	static String para(Activity activity) {
		waitUntil(() -> shadowOf(activity).getResultIntent() != null);
		return shadowOf(activity).getResultIntent().getStringExtra("para");
	}

	/** The screen the splash opened for the order, started with the splash's intent. */
	static <T extends Activity> T next(SplashActivity splash, Class<T> type) {
		// The screen is built from the very intent the splash started, so it sees the same extras;
		// the assertion fails fast if the splash chose another screen.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(splash).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the screen's result to the splash, as Android does when the screen finishes. */
	static String relay(SplashActivity splash, Activity screen) {
		// Waits for the screen's own result before relaying it; relaying earlier would hand the
		// splash a missing result.
		para(screen);
		shadowOf(splash).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		return para(splash);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs what the click posted to the main looper before the next step inspects the screen.
		ShadowLooper.idleMainLooper();
	}

	/** The message of the alert the action shows. */
	static String alert(Runnable action) {
		// Clearing first keeps an earlier alert from satisfying the wait.
		ShadowAlertDialog.reset();
		action.run();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	String smsCode(String mobile) {
		// The code is sent from a worker thread, so this waits until the server has recorded one
		// for this mobile.
		waitUntil(() -> FastPayPaths.of(server).smsCodes.containsKey(mobile));
		return FastPayPaths.of(server).smsCodes.get(mobile);
	}

	@Test
	public void aPayerWithABoundCardGetsTheSmsCodeAndPays() {
		SplashActivity splash = splash(order("F1", ALICE_ID));
		UnsPayActivity pay = next(splash, UnsPayActivity.class);
		waitUntil(() -> ((TextView) pay.findViewById(R.id.tv_unspay_mobile)).length() > 0);
		// The screen masks the 19-digit card checked at the end, 6222020200112233445: it shows the
		// first six digits 622202, then nine stars, then the last four 3445.
		assertEquals("622202*********3445", ((TextView) pay.findViewById(R.id.tv_unspay_bank_account)).getText().toString());
		click(pay, R.id.btn_unspay_check_code);
		type(pay, R.id.edit_unspay_check_code, smsCode("13800000001"));
		type(pay, R.id.edit_unspay_psd, "123456");
		((CheckBox) pay.findViewById(R.id.cbx_unspay_)).setChecked(true);
		click(pay, R.id.btn_unspay_confirm);
		assertEquals("0000|交易成功|alice", relay(splash, pay));
		assertEquals("success", server.orderOf("M100", "F1").status);
		// The server receives the full card number, not the masked one.
		assertEquals("6222020200112233445", server.lastRequests.get("/paysvc/p2p/appFastpayAction.action").get("cardNum"));
	}

	@Test
	public void theBoundCardScreenChecksTheCodeTheAgreementAndShowsARefusal() {
		UnsPayActivity pay = next(splash(order("F2", ALICE_ID)), UnsPayActivity.class);
		waitUntil(() -> ((TextView) pay.findViewById(R.id.tv_unspay_mobile)).length() > 0);
		type(pay, R.id.edit_unspay_psd, "123456");
		// The checks come in order: a missing SMS code, then an unchecked agreement, then the
		// server's answer to a wrong code.
		assertEquals("请输入短信校验码", alert(() -> click(pay, R.id.btn_unspay_confirm)));
		assertEquals("短信发送成功", alert(() -> click(pay, R.id.btn_unspay_check_code)));
		String code = smsCode("13800000001");
		// Picks a code sure to differ from the one sent: 000001 if the sent code is 000000, else
		// 000000.
		type(pay, R.id.edit_unspay_check_code, code.equals("000000") ? "000001" : "000000");
		assertEquals("请仔细阅读银生宝支付快付协议", alert(() -> click(pay, R.id.btn_unspay_confirm)));
		((CheckBox) pay.findViewById(R.id.cbx_unspay_)).setChecked(true);
		assertEquals("短信验证码错误", alert(() -> click(pay, R.id.btn_unspay_confirm)));
		// A refused confirmation creates no order on the server.
		assertNull(server.orderOf("M100", "F2"));
		click(pay, R.id.tv_unspay_ysb_protocol);
		FastPayProtocolActivity protocol = Robolectric.buildActivity(FastPayProtocolActivity.class,
				shadowOf(pay).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/payprotocol.html",
				shadowOf((WebView) protocol.findViewById(R.id.protocal_webview)).getLastLoadedUrl());
		pay.findViewById(R.id.button_back).performClick();
		// The back button cancels and hands back code 0103.
		assertEquals("0103|交易取消", para(pay));
	}

	/** Fills the sign-up form up to the SMS code, which it asks for and enters. */
	void signUpForm(RegisterSignActivity sign, String card, String mobile) {
		// The spinner fills after the screen starts, so typing waits for its first entries.
		waitUntil(() -> ((Spinner) sign.findViewById(R.id._spinner)).getCount() > 0);
		type(sign, R.id.edit_card_num, card);
		type(sign, R.id.edit_username, "王五");
		type(sign, R.id.edit_mobile, mobile);
		assertEquals("短信发送成功", alert(() -> click(sign, R.id.btn_sms)));
		type(sign, R.id.edit_sms, smsCode(mobile));
	}

	@Test
	public void aNewPayerSignsUpTheCardAndPays() {
		SplashActivity splash = splash(order("F3", "440301199001011234"));
		RegisterSignActivity sign = next(splash, RegisterSignActivity.class);
		signUpForm(sign, "6225880011223344", "13912345678");
		// Both fields format as typed. The card is grouped in fours with a trailing space, so
		// 6225880011223344 becomes "6225 8800 1122 3344 ", and the mobile is split 3-4-4.
		assertEquals("6225 8800 1122 3344 ", ((TextView) sign.findViewById(R.id.edit_card_num)).getText().toString());
		assertEquals("139 1234 5678", ((TextView) sign.findViewById(R.id.edit_mobile)).getText().toString());
		// A payer with no account gets the password and confirmation fields in lin2.
		assertEquals(View.VISIBLE, sign.findViewById(R.id.lin2).getVisibility());
		type(sign, R.id.edit_password, "654321");
		type(sign, R.id.edit_config_password, "654321");
		// The button stays disabled until the agreement box is checked.
		assertTrue(!sign.findViewById(R.id.btn_reg_sign).isEnabled());
		((CheckBox) sign.findViewById(R.id.check_box)).setChecked(true);
		click(sign, R.id.btn_reg_sign);
		Dialog done = popDialog();
		assertEquals("签约付款成功", ((TextView) done.findViewById(R.id.tv)).getText().toString());
		done.findViewById(R.id.qued).performClick();
		// The third part of the result is the new account's key, here the mobile number.
		assertEquals("0000|交易成功|13912345678", relay(splash, sign));
		Account payer = server.account("13912345678");
		assertEquals("6225880011223344", payer.cards.get(0).cardNo);
		assertEquals("工商银行", payer.cards.get(0).bankName);
		assertEquals("440301199001011234", payer.idCode);
	}

	@Test
	public void aPayerWhoSignedUpWithdrawsToTheSignedCard() {
		SplashActivity splash = splash(order("F8", "440301199001011234"));
		RegisterSignActivity sign = next(splash, RegisterSignActivity.class);
		signUpForm(sign, "6225880011223344", "13912345678");
		type(sign, R.id.edit_password, "654321");
		type(sign, R.id.edit_config_password, "654321");
		((CheckBox) sign.findViewById(R.id.check_box)).setChecked(true);
		click(sign, R.id.btn_reg_sign);
		popDialog().findViewById(R.id.qued).performClick();
		assertEquals("0000|交易成功|13912345678", para(sign));
		// Takes the splash's pending started screen off its queue.
		shadowOf(splash).getNextStartedActivityForResult();
		// What the payer has received since.
		server.account("13912345678").balance = new BigDecimal("20.00");
		// The 20.00 balance seeded above meets a 20.00 withdrawal, leaving 20.00 - 20.00 = 0 for
		// the signum check. The order's payer is switched to the account just signed up.
		MentionNowActivity draw = new WithdrawalTest().withdrawal(WithdrawalTest.order("W6", "20.00")
				.replace("userId=wendy", "userId=13912345678"));
		assertEquals("工商银行", WithdrawalTest.row(draw.findViewById(R.id.bank), 0));
		assertEquals("6225880011223344", WithdrawalTest.text(draw, R.id.card_num));
		type(draw, R.id.edit_password, "654321");
		click(draw, R.id.mention_btn);
		// A withdrawal result ends with a single space where the pay result carried a user id.
		assertEquals("0000|交易成功| ", payResult(draw));
		assertEquals(0, server.account("13912345678").balance.signum());
	}

	@Test
	public void theSignUpScreenLinksItsPagesAndHandsBackARefusal() {
		SplashActivity splash = splash(order("F7", "440301199001011234"));
		RegisterSignActivity sign = next(splash, RegisterSignActivity.class);
		click(sign, R.id.auto_kuaifuxieyi);
		Intent page = shadowOf(sign).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals("快付协议", ((TextView) web.findViewById(R.id.textview_title)).getText().toString());
		assertEquals("file:///android_asset/kuaifuxieyi.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		signUpForm(sign, "6225880011223344", "13912345678");
		// Overwrites the right code with 1, so the server refuses the sign-up and no account is
		// made.
		type(sign, R.id.edit_sms, "1");
		type(sign, R.id.edit_password, "654321");
		type(sign, R.id.edit_config_password, "654321");
		((CheckBox) sign.findViewById(R.id.check_box)).setChecked(true);
		click(sign, R.id.btn_reg_sign);
		Dialog refused = popDialog();
		assertEquals("短信验证码错误", ((TextView) refused.findViewById(R.id.tv)).getText().toString());
		refused.findViewById(R.id.qued).performClick();
		assertEquals("0002|短信验证码错误", relay(splash, sign));
		assertNull(server.account("13912345678"));
	}

	static Dialog popDialog() {
		// Waits for a showing dialog that has the qued button, so that an unrelated dialog is not
		// taken.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.qued) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void anIdNumberTheBankHoldsInTheOtherFormIsRetriedInThatForm() {
		// bob has an account but no bound card; the bank holds this card under his 15-digit ID.
		SplashActivity splash = splash(order("F4", "110105194912310029"));
		RegisterSignActivity sign = next(splash, RegisterSignActivity.class);
		signUpForm(sign, "6217000010001234567", "13800000002");
		// A payer with an account but no bound card gets the single password field in lin1.
		assertEquals(View.VISIBLE, sign.findViewById(R.id.lin1).getVisibility());
		type(sign, R.id.edit_password_bd, "123456");
		((CheckBox) sign.findViewById(R.id.check_box)).setChecked(true);
		click(sign, R.id.btn_reg_sign);
		popDialog().findViewById(R.id.qued).performClick();
		// After the retry the ID shows in 15-digit form: 110105194912310029 loses its century
		// digits 19 and its final 9, leaving 110105491231002.
		assertEquals("110105491231002", ((TextView) sign.findViewById(R.id.tv_p_id)).getText().toString());
		type(sign, R.id.edit_sms, FastPayPaths.of(server).smsCodes.get("13800000002"));
		// Reusing the earlier code only brings an alert; signing goes ahead only after a new SMS
		// is sent.
		assertEquals("请发送短信验证码！", alert(() -> click(sign, R.id.btn_reg_sign)));
		assertEquals("短信发送成功", alert(() -> click(sign, R.id.btn_sms)));
		type(sign, R.id.edit_sms, smsCode("13800000002"));
		type(sign, R.id.edit_password_bd, "123456");
		click(sign, R.id.btn_reg_sign);
		popDialog().findViewById(R.id.qued).performClick();
		assertEquals("0000|交易成功|bob", para(sign));
		// The retried request carries the 15-digit ID as bankIdNum.
		assertEquals("110105491231002",
				server.lastRequests.get("/paysvc/p2p/appFastpayAction.action").get("bankIdNum"));
		assertEquals("6217000010001234567", server.account("bob").cards.get(0).cardNo);
	}

	@Test
	public void theEntryHandsBackAnEmptyOrAnUnreadableOrderAndARefusedOne() {
		// Null and empty both give the empty-parameter code, and "no order" has no '=' and ends as
		// 0105. A mac with a leading 0 and the unknown merchant M999 are both refused with 0103.
		assertEquals("0103|请求参数为空", para(splash(null)));
		assertEquals("0103|请求参数为空", para(splash("")));
		assertEquals("0105|意外导致应用退出,请重试", para(splash("no order")));
		assertEquals("0103|订单签名错误", para(splash(order("F5", ALICE_ID).replace("mac=", "mac=0"))));
		assertEquals("0103|商户不存在", para(splash(order("F6", ALICE_ID).replace("M100", "M999"))));
	}
}
