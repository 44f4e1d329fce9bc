package payserver;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import payserver.PayServer.Account;
import payserver.PayServer.Card;
import payserver.PayServer.Order;

/**
 * Stand-in server paths for quick pay with a bank card: an account's bound cards, the SMS code sent
 * for a transaction and a card (kept on the order and printed, as the SMS it stands for), the pay
 * that checks that code, and the plain SMS code for a phone. A new card's requests go on to
 * NewCardPaths.
 */
class QuickPayPaths {

	private static final Random RANDOM = new Random();

	static void register(PayServer server) {
		server.on("/paysvc/client/page/linkbank/quickPayCardList.do", QuickPayPaths::cardList);
		server.on("/paysvc/page/quickpay/quickNetPayValidCode.do", QuickPayPaths::validCode);
		server.on("/paysvc/page/quickpay/quickNetPay.do", QuickPayPaths::pay);
		server.on("/paysvc/client/sendSmsVericode.do", QuickPayPaths::smsCode);
	}

	/** The account a call is for: its userId, else the user this session belongs to. */
	static Account user(PayServer.Call call) {
		String userId = call.param("userId");
		return call.server().account(userId.isEmpty() ? String.valueOf(call.session.get("user")) : userId);
	}

	/** The account's bound cards; a credit card asks for its CVV2 and validity ("11" after index 4). */
	static Object cardList(PayServer.Call call) throws Exception {
		Account account = user(call);
		if (account == null) {
			return PayServer.answer("1002", "会话超时，请重新登录");
		}
		JSONArray list = new JSONArray();
		for (Card card : account.cards) {
			JSONObject bankInfo = new JSONObject().put("bankName", card.bankName)
					.put("bankCode", card.bankCode);
			list.put(new JSONObject().put("cardNo", card.cardNo).put("cardType", card.cardType)
					.put("paramlist", "信用卡".equals(card.cardType) ? "000011" : "000000")
					.put("bankInfo", bankInfo));
		}
		return PayServer.answer("0000", "成功", "quickpayBankList", list);
	}

	/** Sends (keeps on the order, prints) a six-digit code for an unpaid order and a card. */
	static Object validCode(PayServer.Call call) throws Exception {
		if (NewCardPaths.isNewCard(call)) {
			return NewCardPaths.validCode(call);
		}
		Order order = call.server().orderByTransId(call.param("transId"));
		Object card = refusal(order) != null ? refusal(order) : card(call);
		if (!(card instanceof String)) {
			return card;
		}
		order.validCode = String.format("%06d", RANDOM.nextInt(1000000));
		order.validCard = (String) card;
		System.out.println("SMS to the card's phone: code " + order.validCode + " for " + order.transId);
		return PayServer.answer("0000", "短信校验码已发送");
	}

	/** Pays the order when the code is the one sent for this transaction and card; a card part
	 *  short of the order is taken from the balance, as NewCardPaths does. */
	static Object pay(PayServer.Call call) throws Exception {
		if (NewCardPaths.isNewCard(call)) {
			return NewCardPaths.pay(call);
		}
		Order order = call.server().orderByTransId(call.param("transId"));
		Object card = refusal(order) != null ? refusal(order) : card(call);
		if (!(card instanceof String)) {
			return card;
		}
		if (order.validCode == null || !order.validCode.equals(call.param("validCode"))
				|| !card.equals(order.validCard)) {
			return PayServer.answer("0303", "短信校验码错误，请重新输入");
		}
		Object refused = NewCardPaths.payRest(call, order);
		if (refused != null) {
			return refused;
		}
		order.validCode = null;
		order.status = "success";
		return PayServer.answer("0000", "支付成功", "transId", order.transId);
	}

	/** Sends (keeps, prints) a six-digit code to a registered phone, as UserPaths does. */
	static Object smsCode(PayServer.Call call) throws Exception {
		if (call.server().account(call.param("phoneNo")) == null) {
			return PayServer.answer("0304", "手机号未注册");
		}
		UserPaths.of(call.server()).sendCode(call.param("phoneNo"));
		return PayServer.answer("0000", "短信校验码已发送");
	}

	/** The answer refusing a missing or paid order, or null. */
	static Object refusal(Order order) throws Exception {
		if (order == null) {
			return PayServer.answer("0203", "订单不存在");
		}
		return "wait".equals(order.status) ? null : PayServer.answer("0103", "订单已支付");
	}

	/** The user's bound card number of that number and bank; a refusal's answer otherwise. */
	private static Object card(PayServer.Call call) throws Exception {
		Account account = user(call);
		if (account == null) {
			return PayServer.answer("1002", "会话超时，请重新登录");
		}
		for (Card card : account.cards) {
			if (card.cardNo.equals(call.param("cardNo")) && card.bankCode.equals(call.param("bankCode"))) {
				return card.cardNo;
			}
		}
		return PayServer.answer("0301", "银行卡未绑定");
	}
}
