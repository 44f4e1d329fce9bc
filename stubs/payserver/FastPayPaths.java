package payserver;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.jalvetra.pay.utils.Encrypt_MD5;

import payserver.PayServer.Account;
import payserver.PayServer.Call;
import payserver.PayServer.Card;
import payserver.PayServer.Merchant;
import payserver.PayServer.Order;

/**
 * Stand-in server paths for fast pay: the route check of a merchant's order (merchant and mac; the
 * payer's bound cards, or the banks to sign one with), the SMS code a signing is sent (kept and
 * printed, as the SMS it stands for) and the sign-and-pay call, which records the payment, binds
 * the card and creates the payer's account when new. The banks' own records of a card's holder
 * (the ID number in the form the bank holds) decide the "66" answer.
 */
public class FastPayPaths {

	private static final Map<PayServer, FastPayPaths> OF =
			Collections.synchronizedMap(new WeakHashMap<PayServer, FastPayPaths>());

	/** The banks a card can be signed with: id, name, a note shown for it ("" for none). */
	static final String[][] BANKS = { { "01", "工商银行", "" },
			{ "02", "建设银行", "单笔限额5000元，单日限额10000元" }, { "03", "招商银行", "" } };

	/** The last six-digit code sent to each phone. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** What the banks hold for a card: its number to the holder's ID number as the bank keeps it. */
	public final Map<String, String> bankHolders = new ConcurrentHashMap<String, String>();
	private final Random random = new Random();

	/** The fast-pay paths of a started server. */
	public static FastPayPaths of(PayServer server) {
		return OF.get(server);
	}

	static void register(PayServer server) {
		FastPayPaths paths = new FastPayPaths();
		OF.put(server, paths);
		// alice pays with her bound card; the bank knows it under her ID number.
		Account alice = server.accounts.get("alice");
		paths.bankHolders.put(alice.cards.get(0).cardNo, alice.idCode);
		// A card of bob's whose bank still holds his ID number in the old 15-digit form.
		paths.bankHolders.put("6217000010001234567", "110105491231002");
		server.on("/paysvc/page/fastpay/appRoute.action", paths::appRoute);
		server.on("/paysvc/page/fastpay/sendsms.action", paths::sendSms);
		server.on("/paysvc/p2p/appFastpayAction.action", paths::signPay);
	}

	/** The order's mac: MD5 of its merchantId, orderId, amount and time with the merchant's key. */
	public static String mac(String merchantKey, String merchantId, String orderId, String amount,
			String time) {
		return new Encrypt_MD5().getMD5ofStr("merchantId=" + merchantId + "&orderId=" + orderId
				+ "&amount=" + amount + "&time=" + time + "&merchantKey=" + merchantKey);
	}

	/** The account of the person with that ID number, or null. */
	static Account accountOfId(PayServer server, String idNumber) {
		for (Account account : server.accounts.values()) {
			if (idNumber.equalsIgnoreCase(account.idCode)) {
				return account;
			}
		}
		return null;
	}

	/** Checks the merchant and the mac; answers the payer's bound cards or the banks. */
	Object appRoute(Call call) throws Exception {
		PayServer server = call.server();
		Merchant merchant = server.merchants.get(call.param("merchantId"));
		if (merchant == null) {
			return PayServer.result("0101", "商户不存在");
		}
		String mac = mac(merchant.key, call.param("merchantId"), call.param("orderId"),
				call.param("amount"), call.param("time"));
		if (!mac.equalsIgnoreCase(call.param("mac"))) {
			return PayServer.result("0102", "订单签名错误");
		}
		Account account = accountOfId(server, call.param("identify"));
		boolean bound = account != null && !account.cards.isEmpty();
		JSONArray data = new JSONArray();
		if (bound) {
			for (Card card : account.cards) {
				JSONObject item = new JSONObject();
				item.put("accountId", card.cardNo);
				item.put("accountName", account.realName);
				item.put("bankName", card.bankName);
				item.put("mobile", card.mobile);
				item.put("bankSeq", card.bankCode);
				item.put("idCode", account.idCode);
				data.put(item);
			}
		} else {
			for (String[] bank : BANKS) {
				JSONObject item = new JSONObject();
				item.put("id", bank[0]);
				item.put("bankName", bank[1]);
				item.put("bankDesc", bank[2]);
				data.put(item);
			}
		}
		JSONObject json = PayServer.result("0000", "成功");
		json.put("fastpayflag", bound ? "0" : "1");
		json.put("auth", account != null ? "0" : "1");
		// A known person enters the account's pay password; a new one sets one.
		json.put("account", account != null ? "0" : "1");
		json.put("accountStatus", account != null ? "1" : "0");
		json.put("payUrl", "http://127.0.0.1:" + server.port() + "/paysvc/");
		json.put("data", data);
		return json;
	}

	/** Makes, keeps and "sends" (prints) a six-digit code to the phone. */
	Object sendSms(Call call) throws Exception {
		String mobile = call.param("mobile");
		if (!mobile.matches("1\\d{10}")) {
			return PayServer.result("0201", "手机号码格式不正确");
		}
		if (call.param("cardNo").isEmpty() || call.param("name").isEmpty()) {
			return PayServer.result("0202", "银行卡信息不完整");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		JSONObject json = PayServer.result("0000", "短信发送成功");
		json.put("oldUserFlag", accountOfId(call.server(), call.param("identify")) != null ? "1" : "0");
		return json;
	}

	/**
	 * Checks the SMS code and the card holder's ID number against the bank's, then records the
	 * payment, binds the card and creates the account when the person is new.
	 */
	Object signPay(Call call) throws Exception {
		PayServer server = call.server();
		if (!server.merchants.containsKey(call.param("merchantId"))) {
			return PayServer.rsp("0101", "商户不存在");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(call.param("amount"));
		} catch (NumberFormatException e) {
			return PayServer.rsp("0102", "订单金额不正确");
		}
		String mobile = call.param("mobilePhoneNum");
		String code = smsCodes.get(mobile);
		if (code == null || !code.equals(call.param("veriCode").trim())) {
			return PayServer.rsp("0301", "短信验证码错误");
		}
		String cardNo = call.param("cardNum");
		String holder = bankHolders.get(cardNo);
		if (holder != null && !holder.equalsIgnoreCase(call.param("bankIdNum"))) {
			return PayServer.rsp("66", "身份证号与银行预留信息不一致");
		}
		Order order = server.orderOf(call.param("merchantId"), call.param("orderId"));
		if (order != null && !"wait".equals(order.status)) {
			return PayServer.rsp("0103", "订单已支付");
		}
		Account account = accountOfId(server, call.param("idNum"));
		if (account == null) {
			// A new payer's account is named by the phone number and keeps the password set (in the
			// app's form, salted, so this stand-in can't check it later).
			account = new Account();
			account.name = mobile;
			account.payPass = call.param("payPass");
			account.balance = BigDecimal.ZERO;
			account.phone = mobile;
			account.realName = call.param("name");
			account.idCode = call.param("idNum");
			account.subAccountId = "S" + server.nextId();
			server.accounts.put(mobile, account);
		}
		Card card = null;
		for (Card c : account.cards) {
			if (c.cardNo.equals(cardNo)) {
				card = c;
			}
		}
		if (card == null) {
			server.addCard(account, cardNo, "debit", call.param("bankName"), call.param("bankCode"),
					mobile, "");
			bankHolders.put(cardNo, call.param("bankIdNum"));
		}
		if (order == null) {
			order = server.addOrder("T" + server.nextId(), call.param("merchantId"),
					call.param("orderId"), amount);
		}
		order.userId = account.name;
		order.status = "success";
		smsCodes.remove(mobile);
		JSONObject json = PayServer.rsp("0000", "交易成功");
		json.put("userId", account.name);
		return json;
	}
}
