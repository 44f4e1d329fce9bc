package payserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import payserver.PayServer.Account;
import payserver.PayServer.Call;

/**
 * Stand-in server paths for signing up and logging in: the SMS code a registration is sent, the
 * account it creates, the check-code image of a session (cookie) and the logon that checks it.
 * The SMS codes are kept (and printed, as the SMS they stand for) where tests read them back.
 */
public class UserPaths {

	/** The message of a wrong check code; the app reloads the image on this text. */
	static final String WRONG_IMAGE_CODE = "校验码错误";
	/** The balance a registered account starts with. */
	static final String START_BALANCE = "100.00";

	private static final Map<PayServer, UserPaths> OF =
			Collections.synchronizedMap(new WeakHashMap<PayServer, UserPaths>());

	/** The last six-digit code sent to each phone. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** The code drawn on the latest check-code image, and how many images were drawn. */
	public volatile String imageCode;
	public final AtomicInteger images = new AtomicInteger();
	private final Random random = new Random();

	/** The user paths of a started server. */
	public static UserPaths of(PayServer server) {
		return OF.get(server);
	}

	static void register(PayServer server) {
		System.setProperty("java.awt.headless", "true");
		UserPaths paths = new UserPaths();
		OF.put(server, paths);
		server.on("/paysvc/page/app/vericodeImage.action", paths::image);
		server.on("/paysvc/page/app/app.action?dispatch=sendSmsVericodeReqister", paths::sendSms);
		server.on("/paysvc/page/app/unsApp.action?dispatch=registerByIpad", paths::register);
		server.on("/paysvc/page/app/unsApp.action?dispatch=logon", UserPaths::logon);
	}

	/** Makes, keeps and "sends" (prints) a new six-digit code for the phone, unlike its last. */
	String sendCode(String phone) {
		String code;
		do {
			code = String.format("%06d", random.nextInt(1000000));
		} while (code.equals(smsCodes.get(phone)));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	/** Whether the call's vericode is the one drawn for its session. */
	static boolean imageCodeMatches(Call call) {
		Object code = call.session.get("vericode");
		return code != null && code.equals(call.param("vericode").trim());
	}

	/** A new four-digit code for the session, drawn as a small PNG (seven-segment digits). */
	Object image(Call call) throws Exception {
		String code = String.format("%04d", random.nextInt(10000));
		call.session.put("vericode", code);
		imageCode = code;
		images.incrementAndGet();
		String[] segments = { "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc",
				"abcdefg", "abcdfg" };
		BufferedImage png = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = png.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(Color.DARK_GRAY);
		for (int i = 0; i < code.length(); i++) {
			int x = 8 + i * 18, y = 5, w = 12, h = 20, t = 2;
			for (char s : segments[code.charAt(i) - '0'].toCharArray()) {
				switch (s) {
				case 'a': g.fillRect(x, y, w, t); break;
				case 'b': g.fillRect(x + w - t, y, t, h / 2); break;
				case 'c': g.fillRect(x + w - t, y + h / 2, t, h / 2); break;
				case 'd': g.fillRect(x, y + h - t, w, t); break;
				case 'e': g.fillRect(x, y + h / 2, t, h / 2); break;
				case 'f': g.fillRect(x, y, t, h / 2); break;
				default: g.fillRect(x, y + h / 2 - t / 2, w, t); break;
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(png, "png", out);
		call.contentType = "image/png";
		return out.toByteArray();
	}

	/** A registration code for a mobile number that has no account yet. */
	Object sendSms(Call call) throws Exception {
		String phone = call.param("phone");
		if (!phone.matches("1\\d{10}")) {
			return PayServer.answer("0201", "手机号码格式不正确");
		}
		if (call.server().account(phone) != null) {
			return PayServer.answer("0202", "该手机号已注册");
		}
		sendCode(phone);
		return PayServer.answer("0000", "确认码已发送");
	}

	/** Creates the account of the phone that was sent this code, with the passwords as sent. */
	Object register(Call call) throws Exception {
		PayServer server = call.server();
		String phone = call.param("phone");
		if (server.account(phone) != null) {
			return PayServer.answer("0202", "该手机号已注册");
		}
		if (!call.param("vericode").equals(smsCodes.get(phone))) {
			return PayServer.answer("0203", "短信确认码错误");
		}
		if (call.param("loginPass").isEmpty() || call.param("payPass").isEmpty()
				|| call.param("name").isEmpty() || call.param("idCode").isEmpty()) {
			return PayServer.answer("0204", "注册信息不完整");
		}
		smsCodes.remove(phone);
		Account account = new Account();
		account.name = phone;
		account.phone = phone;
		account.mail = "";
		account.loginPass = call.param("loginPass");
		account.payPass = call.param("payPass");
		account.realName = call.param("name");
		account.idCode = call.param("idCode");
		account.balance = new BigDecimal(START_BALANCE);
		account.subAccountId = "S" + server.nextId();
		server.accounts.put(account.name, account);
		return PayServer.answer("0000", "注册成功");
	}

	/** Checks the session's image code, then account and password; logs the session in. */
	static Object logon(Call call) throws Exception {
		if (!imageCodeMatches(call)) {
			return PayServer.answer("0105", WRONG_IMAGE_CODE);
		}
		Account account = call.server().account(call.param("account"));
		if (account == null || !account.loginPass.equals(call.param("password"))) {
			return PayServer.answer("0106", "帐号或密码错误");
		}
		call.session.put("user", account.name);
		return PayServer.answer("0000", "登录成功", "username", account.name,
				"mail", account.mail == null ? "" : account.mail,
				"phone", account.phone == null ? "" : account.phone,
				"balance", account.balance.toPlainString(),
				"defaultSubAccountId", account.subAccountId,
				"mobileStatus", account.phone != null && !account.phone.isEmpty());
	}
}
