package payserver;

import java.math.BigDecimal;
import java.util.concurrent.ThreadLocalRandom;

import payserver.PayServer.Account;
import payserver.PayServer.Order;

/**
 * Stand-in server handling of quick pay with a new card (not a bound one): the SMS code is made
 * for the transaction together with the encrypted card ("bankencry"), and the pay checks both.
 * QuickPayPaths serves the two paths and hands a new card's requests on here (isNewCard).
 */
class NewCardPaths {

	/** A new card's request carries the encrypted card and not the bound-card flag "1". */
	static boolean isNewCard(PayServer.Call call) {
		return !call.param("bankencry").isEmpty() && !"1".equals(call.param("flag"));
	}

	/** Makes and "sends" the SMS code, kept on the order with the card it was asked for. */
	static Object validCode(PayServer.Call call) throws Exception {
		Order order = call.server().orderByTransId(call.param("transId"));
		Object refused = QuickPayPaths.refusal(order);
		if (refused != null) {
			return refused;
		}
		if (!call.param("phoneNo").matches("1\\d{10}")) {
			return PayServer.answer("0202", "手机号码不正确");
		}
		order.validCode = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
		order.validCard = call.param("bankencry");
		return PayServer.answer("0000", "短信校验码已发送");
	}

	/** Pays the order when the code and the card match; a card part short of the order is taken
	 *  from the order's user's balance. */
	static Object pay(PayServer.Call call) throws Exception {
		Order order = call.server().orderByTransId(call.param("transId"));
		Object refused = QuickPayPaths.refusal(order);
		if (refused != null) {
			return refused;
		}
		if (order.validCode == null || !order.validCode.equals(call.param("validCode"))) {
			return PayServer.answer("0203", "短信校验码错误");
		}
		if (!order.validCard.equals(call.param("bankencry"))) {
			return PayServer.answer("0204", "银行卡与校验码不符");
		}
		refused = payRest(call, order);
		if (refused != null) {
			return refused;
		}
		order.validCode = null;
		order.status = "success";
		return PayServer.answer("0000", "支付成功");
	}

	/** Takes what the card part ("amount") is short of the order from the order's user's balance;
	 *  the refusal's answer, or null. */
	static Object payRest(PayServer.Call call, Order order) throws Exception {
		BigDecimal rest;
		try {
			rest = order.amount.subtract(new BigDecimal(call.param("amount")));
		} catch (NumberFormatException e) {
			return PayServer.answer("0102", "订单金额不正确");
		}
		Account account = order.userId == null ? null : call.server().account(order.userId);
		if (rest.signum() < 0 || rest.signum() > 0
				&& (account == null || account.balance.compareTo(rest) < 0)) {
			return PayServer.answer("0205", "支付金额不正确");
		}
		if (rest.signum() > 0) {
			account.balance = account.balance.subtract(rest);
		}
		return null;
	}
}
