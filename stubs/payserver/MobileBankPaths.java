package payserver;

import java.math.BigDecimal;

import com.jalvetra.pay.utils.Encrypt_MD5;

import payserver.PayServer.Account;
import payserver.PayServer.Merchant;
import payserver.PayServer.Order;

/**
 * Stand-in server paths of mobile bank pay: the UnionPay trade number request (with or without a
 * pay password), the pay password check, the bank's web pay page and the transaction status query.
 * The pipe answers read "merchantId|orderId|amount|code|message|value".
 */
class MobileBankPaths {

	static void register(PayServer server) {
		server.on("/paysvc/page/app/unsApp.action?dispatch=quickPayRequest",
				MobileBankPaths::quickPayRequest);
		server.on("/paysvc/page/linkbank/quickPayRequest.action", MobileBankPaths::quickPayRequest);
		server.on("/paysvc/page/app/unsApp.action?dispatch=validatePayPass",
				MobileBankPaths::validatePayPass);
		server.on("/paysvc/page/paycenter/netBankInpour.do", MobileBankPaths::bankPage);
		server.on("/paysvc/page/linkbank/netQueryTransStatus.action", MobileBankPaths::queryStatus);
	}

	/** Checks the order and its mac (and a pay password when sent) and gives a trade number. */
	static Object quickPayRequest(PayServer.Call call) throws Exception {
		call.contentType = "text/plain;charset=UTF-8";
		PayServer server = call.server();
		Order order = server.orderByTransId(call.param("transId"));
		Merchant merchant = server.merchants.get(call.param("merchantId"));
		if (order == null || merchant == null || !order.merchantId.equals(merchant.id)
				|| !order.orderId.equals(call.param("orderId"))) {
			return pipe(call, "0101", "订单不存在", null);
		}
		if (!"wait".equals(order.status)) {
			return pipe(call, "0103", "订单已支付", null);
		}
		String source = "merchantId=" + call.param("merchantId") + "&merchantUrl="
				+ call.param("merchantUrl") + "&responseMode=" + call.param("responseMode")
				+ "&orderId=" + call.param("orderId") + "&currencyType=" + call.param("currencyType")
				+ "&amount=" + call.param("amount") + "&assuredPay=" + call.param("assuredPay")
				+ "&time=" + call.param("time") + "&remark=" + call.param("remark");
		if (!call.param("mac").equalsIgnoreCase(mac(source, merchant))) {
			return pipe(call, "0104", "订单签名错误", null);
		}
		BigDecimal rest = order.amount.subtract(new BigDecimal(call.param("amount")));
		if (!call.param("payPass").isEmpty()) {
			Account account = server.account(order.userId == null ? "" : order.userId);
			if (account == null || !samePass(account.payPass, call.param("payPass"))) {
				return pipe(call, "0302", "支付密码错误", null);
			}
			if (account.balance.compareTo(rest) < 0) {
				return pipe(call, "0105", "余额不足", null);
			}
		} else if (rest.signum() != 0) {
			return pipe(call, "0102", "订单金额不正确", null);
		}
		order.tradeNo = "TN" + server.nextId();
		return pipe(call, "0000", "成功", order.tradeNo);
	}

	/** Checks the pay password of the session's user, else of the open order's user. */
	static Object validatePayPass(PayServer.Call call) throws Exception {
		Object user = call.session.get("user");
		Account account = user == null ? null : call.server().account(user.toString());
		for (Order order : call.server().orders.values()) {
			if (account == null && "wait".equals(order.status) && order.userId != null) {
				account = call.server().account(order.userId);
			}
		}
		if (account == null) {
			return PayServer.answer("0301", "用户未登录");
		}
		if (!samePass(account.payPass, call.param("pwd"))) {
			return PayServer.answer("0302", "支付密码错误");
		}
		return PayServer.answer("0000", "成功");
	}

	/** The bank's pay page: loading it pays the order (the balance part from the user's
	 *  balance when balanceCheck is on) and shows the outcome. */
	static Object bankPage(PayServer.Call call) throws Exception {
		call.contentType = "text/html;charset=UTF-8";
		PayServer server = call.server();
		Order order = server.orderByTransId(call.param("transId"));
		String outcome;
		if (order == null || !order.orderId.equals(call.param("orderId"))) {
			outcome = "订单不存在";
		} else if (!"wait".equals(order.status)) {
			outcome = "订单已支付";
		} else {
			BigDecimal rest = order.amount.subtract(new BigDecimal(call.param("amount")));
			Account account = server.account(order.userId == null ? "" : order.userId);
			boolean fromBalance = "on".equals(call.param("balanceCheck")) && account != null
					&& samePass(account.payPass, call.param("payPass")) && rest.signum() > 0
					&& account.balance.compareTo(rest) >= 0;
			if (rest.signum() != 0 && !fromBalance) {
				outcome = "支付金额不正确";
			} else {
				if (fromBalance) {
					account.balance = account.balance.subtract(rest);
				}
				order.status = "success";
				outcome = "支付成功，请返回";
			}
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + call.param("bankCode")
				+ "</title></head><body><h3>网上银行支付</h3><p>订单 " + call.param("orderId")
				+ "，金额 " + call.param("amount") + " 元</p><p>" + outcome + "</p></body></html>";
	}

	/** The order's status as a pipe answer: 3 paid, 0 waiting. */
	static Object queryStatus(PayServer.Call call) throws Exception {
		call.contentType = "text/plain;charset=UTF-8";
		Merchant merchant = call.server().merchants.get(call.param("merchantId"));
		Order order = call.server().orderOf(call.param("merchantId"), call.param("orderId"));
		if (merchant == null || order == null) {
			return pipe(call, "0101", "订单不存在", null);
		}
		String source = "merchantId=" + call.param("merchantId") + "&orderId=" + call.param("orderId");
		if (!call.param("mac").equalsIgnoreCase(mac(source, merchant))) {
			return pipe(call, "0104", "签名错误", null);
		}
		return pipe(call, "0000", "成功", "success".equals(order.status) ? "3" : "0");
	}

	private static String mac(String source, Merchant merchant) {
		return new Encrypt_MD5().getMD5ofStr(source + "&merchantKey=" + merchant.key);
	}

	/** The web page's unencoded query turns a password's "+" into spaces; that form counts as
	 *  the same. */
	private static boolean samePass(String kept, String sent) {
		return !sent.isEmpty() && kept.equals(sent.replace(' ', '+'));
	}

	private static String pipe(PayServer.Call call, String code, String message, String value) {
		return call.param("merchantId") + "|" + call.param("orderId") + "|" + call.param("amount")
				+ "|" + code + "|" + message + (value == null ? "" : "|" + value);
	}
}
