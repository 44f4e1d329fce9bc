package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Stand-in for the pay platform's server, which can't be had here. It answers the paths the app
 * posts to on 127.0.0.1, keeps merchants, accounts and orders in memory and computes every answer
 * from the request. Each group of paths registers itself from its own class.
 */
public class PayServer {

	/** One registered path: the answer's body for a call. */
	public interface Route {
		Object answer(Call call) throws Exception;
	}

	/** A merchant that may send orders. */
	public static class Merchant {
		public final String id;
		public final String name;
		public final String key;

		Merchant(String id, String name, String key) {
			this.id = id;
			this.name = name;
			this.key = key;
		}
	}

	/** A bank card bound to an account. */
	public static class Card {
		public String cardNo;
		public String cardType;
		public String bankName;
		public String bankCode;
		public String mobile;
		public String id;
		public String bankDesc;
	}

	/** A pay account; passwords are kept in the encrypted form the app sends. */
	public static class Account {
		public String name;
		public String loginPass;
		public String payPass;
		public BigDecimal balance;
		public String phone;
		public String mail;
		public String realName;
		public String idCode;
		public String subAccountId;
		public final List<Card> cards = new ArrayList<Card>();
	}

	/** A merchant's order, known by the transaction id the server gave it. */
	public static class Order {
		public String transId;
		public String merchantId;
		public String orderId;
		public BigDecimal amount;
		public String userId;
		public String status = "wait";
		public String validCode;
		public String validCard;
		public String tradeNo;
	}

	/** The request as a route sees it. */
	public class Call {
		public final Map<String, String> params;
		public final Map<String, Object> session;
		public String contentType = "application/json;charset=UTF-8";

		Call(Map<String, String> params, Map<String, Object> session) {
			this.params = params;
			this.session = session;
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public PayServer server() {
			return PayServer.this;
		}
	}

	public final Map<String, Merchant> merchants = new HashMap<String, Merchant>();
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** What each path was last asked, for a look after the fact. */
	public final Map<String, Map<String, String>> lastRequests = new HashMap<String, Map<String, String>>();
	public String version = "1.0";

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Map<String, Object>> sessions = new HashMap<String, Map<String, Object>>();
	private final AtomicLong serial = new AtomicLong(1000);
	private final int port;
	private HttpServer http;

	public PayServer(int port) {
		this.port = port;
		addMerchant("M100", "Shop", "MERCHANT_KEY_PLACEHOLDER");
		Account alice = addAccount("alice", "abc123", "123456", "100.00", "13800000001",
				"alice@example.com", "张三", "11010519491231002X");
		// alice's one bound card, for quick pay and fast pay.
		addCard(alice, "6222020200112233445", "借记卡", "工商银行", "01", alice.phone, "");
		addAccount("bob", "abc123", "123456", "5.00", "13800000002", "bob@example.com", "李四",
				"110105194912310029");
		OrderPaths.register(this);
		BalancePaths.register(this);
		UserPaths.register(this);
		ResetPaths.register(this);
		QuickPayPaths.register(this);
		MerchantUrlPaths.register(this);
		P2pPaths.register(this);
		BankPaths.register(this);
		WithdrawPaths.register(this);
		FastPayPaths.register(this);
		UpdatePaths.register(this);
	}

	public void on(String path, Route route) {
		routes.put(path, route);
	}

	public Merchant addMerchant(String id, String name, String key) {
		Merchant merchant = new Merchant(id, name, key);
		merchants.put(id, merchant);
		return merchant;
	}

	/** Adds an account with its passwords encrypted as the app sends them. */
	public Account addAccount(String name, String loginPass, String payPass, String balance,
			String phone, String mail, String realName, String idCode) {
		Account account = new Account();
		account.name = name;
		account.loginPass = encrypt(loginPass);
		account.payPass = encrypt(payPass);
		account.balance = new BigDecimal(balance);
		account.phone = phone;
		account.mail = mail;
		account.realName = realName;
		account.idCode = idCode;
		account.subAccountId = "S" + nextId();
		accounts.put(name, account);
		return account;
	}

	/** Binds a card to the account under a new id; without a branch, its description is the
	 *  bank's name. */
	public Card addCard(Account account, String cardNo, String cardType, String bankName,
			String bankCode, String mobile, String bankDesc) {
		Card card = new Card();
		card.id = nextId();
		card.cardNo = cardNo;
		card.cardType = cardType;
		card.bankName = bankName;
		card.bankCode = bankCode;
		card.mobile = mobile;
		card.bankDesc = bankDesc.isEmpty() ? bankName : bankDesc;
		account.cards.add(card);
		return card;
	}

	/** The account of that name or phone, or null. */
	public Account account(String nameOrPhone) {
		Account account = accounts.get(nameOrPhone);
		if (account == null) {
			for (Account a : accounts.values()) {
				if (nameOrPhone.equals(a.phone)) {
					return a;
				}
			}
		}
		return account;
	}

	/** Opens an unpaid order of the merchant under the given transaction id. */
	public Order addOrder(String transId, String merchantId, String orderId, BigDecimal amount) {
		Order order = new Order();
		order.transId = transId;
		order.merchantId = merchantId;
		order.orderId = orderId;
		order.amount = amount;
		orders.put(transId, order);
		return order;
	}

	public Order orderByTransId(String transId) {
		return orders.get(transId);
	}

	public Order orderOf(String merchantId, String orderId) {
		for (Order order : orders.values()) {
			if (order.merchantId.equals(merchantId) && order.orderId.equals(orderId)) {
				return order;
			}
		}
		return null;
	}

	public String nextId() {
		return String.valueOf(serial.incrementAndGet());
	}

	/** The app's RSA form of a password: the same text always gives the same form. */
	public static String encrypt(String clear) {
		return new com.jalvetra.pay.utils.Encrypt_RSA_Drive().getEncrypt_RSA(clear);
	}

	/** An answer in the returnCode/returnMessage keys, with the extra key/value pairs given. */
	public static JSONObject answer(String code, String message, Object... keyValues)
			throws Exception {
		JSONObject json = new JSONObject();
		json.put("returnCode", code);
		json.put("returnMessage", message);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			json.put((String) keyValues[i], keyValues[i + 1]);
		}
		return json;
	}

	/** An answer in the resultCode/resultMessage keys. */
	public static JSONObject result(String code, String message) throws Exception {
		return new JSONObject().put("resultCode", code).put("resultMessage", message);
	}

	/** An answer in the rspCode/rspMsg keys, as the P2P and fast-pay paths give it. */
	public static JSONObject rsp(String code, String message) throws Exception {
		return new JSONObject().put("rspCode", code).put("rspMsg", message);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public PayServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		String contentType = "text/plain;charset=UTF-8";
		try {
			String query = exchange.getRequestURI().getRawQuery();
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(query, params);
			parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
			String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
			Route route = params.containsKey("dispatch")
					? routes.get(path + "?dispatch=" + params.get("dispatch")) : null;
			if (route == null) {
				route = routes.get(path);
			}
			if (route == null) {
				status = 404;
				body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
			} else {
				Call call = new Call(params, session(exchange));
				Object answer;
				synchronized (this) {
					lastRequests.put(path, params);
					answer = route.answer(call);
				}
				contentType = call.contentType;
				body = answer instanceof byte[] ? (byte[]) answer
						: String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The caller's session, found by its cookie; a new caller gets one and the cookie. */
	private synchronized Map<String, Object> session(HttpExchange exchange) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("JSESSIONID") && sessions.containsKey(pair[1])) {
					return sessions.get(pair[1]);
				}
			}
		}
		String id = UUID.randomUUID().toString();
		Map<String, Object> session = new HashMap<String, Object>();
		sessions.put(id, session);
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		return session;
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
