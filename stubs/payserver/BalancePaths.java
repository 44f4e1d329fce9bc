package payserver;

import java.math.BigDecimal;

import payserver.PayServer.Account;
import payserver.PayServer.Order;

/**
 * Stand-in server path for paying an order from an account's balance with the account's pay
 * password, as the pay centre does without logging in, and as the logged-in pay screen does for
 * its user (with the SMS code sent to the user's phone, when it sends one).
 */
class BalancePaths {

	static void register(PayServer server) {
		server.on("/paysvc/page/app/unsApp.action?dispatch=balancePay", BalancePaths::balancePay);
		// The order of the README's start command, as its merchant opened it.
		server.addOrder("T9", "M100", "A1", new BigDecimal("12.50")).userId = "";
	}

	/** Debits a known, unpaid order's amount from the account whose pay password matches. */
	static Object balancePay(PayServer.Call call) throws Exception {
		PayServer server = call.server();
		Account account = call.param("account").isEmpty() ? QuickPayPaths.user(call)
				: server.account(call.param("account"));
		if (account == null) {
			return PayServer.answer("0201", "银生宝帐号不存在");
		}
		if (!samePass(account.payPass, call.param("payPass"))) {
			return PayServer.answer("0202", "支付密码错误");
		}
		String smsCode = call.param("smsVericode");
		if (!smsCode.isEmpty() && !smsCode.equals(UserPaths.of(server).smsCodes.get(account.phone))) {
			return PayServer.answer("0303", "短信校验码错误，请重新输入");
		}
		// The logged-in screen sends no transId for an order the server numbered: the merchant's
		// order id finds it.
		Order order = call.param("transId").isEmpty()
				? server.orderOf(call.param("merchantId"), call.param("orderId"))
				: server.orderByTransId(call.param("transId"));
		Object refused = QuickPayPaths.refusal(order);
		if (refused != null) {
			return refused;
		}
		if (account.balance.compareTo(order.amount) < 0) {
			// The account has shown its pay password: the session is its, for paying otherwise.
			call.session.put("user", account.name);
			return PayServer.answer("0204", "余额不足，请选择其他支付方式",
					"username", account.name, "mail", account.mail, "phone", account.phone,
					"balance", account.balance.toPlainString(),
					"defaultSubAccountId", account.subAccountId);
		}
		account.balance = account.balance.subtract(order.amount);
		order.userId = account.name;
		order.status = "success";
		return PayServer.answer("0000", "支付成功", "transId", order.transId);
	}

	/** Compares the encrypted passwords as the app sent them. */
	private static boolean samePass(String stored, String sent) {
		return !sent.isEmpty() && stored.equals(sent);
	}
}
