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

	/** A known merchant's order gets a transaction id and the paying user's account fields. */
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
		Order order = server.orderOf(call.param("merchantId"), call.param("orderId"));
		if (order == null) {
			order = server.addOrder("T" + server.nextId(), call.param("merchantId"),
					call.param("orderId"), amount);
		} else if (!"wait".equals(order.status)) {
			return PayServer.answer("0103", "订单已支付");
		}
		// The latest request names who pays.
		order.userId = call.param("userId");
		Account account = server.account(order.userId);
		call.session.put("user", order.userId);
		return PayServer.answer("0000", "成功", "transId", order.transId,
				"username", account == null ? "" : account.name,
				"mail", account == null ? "" : account.mail,
				"phone", account == null ? "" : account.phone,
				"balance", account == null ? "" : account.balance.toPlainString(),
				"defaultSubAccountId", account == null ? "" : account.subAccountId,
				"accountStatus", account == null ? "" : "1",
				"mobileStatus", account != null);
	}
}
