package payserver;

import java.math.BigDecimal;

import payserver.PayServer.Account;
import payserver.PayServer.Order;

/**
 * Stand-in server paths that open a merchant's order and give it a transaction id.
 */
class OrderPaths {

	static void register(PayServer server) {
		server.on("/paysvc/client/page/linkbank/payRequest.do", OrderPaths::payRequest);
	}

	/** A known merchant's order, paid by a known user, gets a transaction id and the user's
	 *  account fields, which the app keeps as the logged-in payer. */
	static Object payRequest(PayServer.Call call) throws Exception {
		PayServer server = call.server();
		if (!server.merchants.containsKey(call.param("merchantId"))) {
			return PayServer.answer("0101", "商户不存在");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(call.param("amount"));
		} catch (NumberFormatException e) {
			return PayServer.answer("0102", "订单金额不正确");
		}
		if (call.param("orderId").isEmpty() || amount.signum() <= 0) {
			return PayServer.answer("0102", "订单信息不完整");
		}
		Account account = server.account(call.param("userId"));
		if (account == null) {
			return PayServer.answer("0105", "付款用户不存在");
		}
		Order order = server.orderOf(call.param("merchantId"), call.param("orderId"));
		if (order == null) {
			order = server.addOrder("T" + server.nextId(), call.param("merchantId"),
					call.param("orderId"), amount);
		} else if (!"wait".equals(order.status)) {
			return PayServer.answer("0103", "订单已支付");
		}
		// The latest request names who pays.
		order.userId = account.name;
		call.session.put("user", order.userId);
		return PayServer.answer("0000", "成功", "transId", order.transId,
				"username", account.name, "mail", account.mail, "phone", account.phone,
				"balance", account.balance.toPlainString(),
				"defaultSubAccountId", account.subAccountId, "accountStatus", "1",
				"mobileStatus", true);
	}
}
