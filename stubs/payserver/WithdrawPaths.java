/*
 * Serves a withdrawal flow against the server's shared merchants, accounts and orders, and seeds
 * an account named "wendy" with one card. drawMac must come first: it checks the merchant's mac
 * over orderId, amount and time, then finds or adds that order for the user. drawToBank then
 * checks the mac again, this time over the amount stored on the order, so a signed empty amount
 * stays empty. It pays only to one of the user's cards, takes an amount that is positive and equal
 * to any signed amount, and debits the balance. Card binding accepts only banks and province/city
 * pairs that are listed in the same tables that cityList returns.
 */
package payserver;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

import payserver.PayServer.Account;
import payserver.PayServer.Card;
import payserver.PayServer.Merchant;
import payserver.PayServer.Order;

/**
 * Stand-in server paths of the withdrawal: signing the merchant's withdrawal order (its mac as
 * FastPayPaths.mac makes it), paying it out to a bound card from the user's balance, the
 * province/city/bank table and binding a new card. Seeds the withdrawal user "wendy" (balance
 * 100.00, one bound card).
 */
class WithdrawPaths {

	/** The banks a card may be bound at: id, name. */
	static final String[][] BANKS = { { "102", "工商银行" }, { "103", "农业银行" }, { "105", "建设银行" } };
	/** Provinces as "id|name", each with its cities as id, name. */
	static final String[][][] PROVINCES = {
			{ { "11|北京市" }, { "1100", "北京市" } },
			{ { "44|广东省" }, { "4401", "广州市" }, { "4403", "深圳市" } } };

	static void register(PayServer server) {
		server.on("/paysvc/p2p/appDrawMac.action", WithdrawPaths::drawMac);
		server.on("/paysvc/p2p/appDrawB2CToBank", WithdrawPaths::drawToBank);
		server.on("/paysvc/page/financial/getCityList.action", WithdrawPaths::cityList);
		server.on("/paysvc/p2p/appAddBankCardAction.action", WithdrawPaths::addBankCard);
		Account wendy = server.addAccount("wendy", "abc123", "123456", "100.00", "13800000003",
				"wendy@example.com", "王五", "110105194912310045");
		server.addCard(wendy, "6222020200112233445", "1", bankName("102"), "102", wendy.phone,
				"工商银行西单支行");
	}

	/** Checks the order's mac and answers the user's bound cards; the order is kept to be paid. */
	static Object drawMac(PayServer.Call call) throws Exception {
		PayServer server = call.server();
		Merchant merchant = server.merchants.get(call.param("merchantId"));
		if (merchant == null) {
			return PayServer.rsp("0101", "商户不存在");
		}
		if (!call.param("mac").equalsIgnoreCase(FastPayPaths.mac(merchant.key, merchant.id,
				call.param("orderId"), call.param("amount"), call.param("time")))) {
			return PayServer.rsp("0104", "订单验签失败");
		}
		Account account = server.accounts.get(call.param("userId"));
		if (account == null) {
			return PayServer.rsp("0102", "用户不存在");
		}
		if (call.param("orderId").isEmpty()) {
			return PayServer.rsp("0102", "订单信息不完整");
		}
		Order order = server.orderOf(merchant.id, call.param("orderId"));
		if (order == null) {
			order = server.addOrder("W" + server.nextId(), merchant.id, call.param("orderId"),
					call.param("amount").isEmpty() ? null : new BigDecimal(call.param("amount")));
			order.userId = account.name;
		} else if (!"wait".equals(order.status)) {
			return PayServer.rsp("0103", "订单已处理");
		}
		return PayServer.rsp("0000", "成功").put("fastPay", account.cards.isEmpty() ? "1" : "0")
				.put("account", account.name).put("mobile", account.phone)
				.put("fastList", cards(account));
	}

	/** Pays the signed order's amount out of the user's balance to one of the user's cards. */
	static Object drawToBank(PayServer.Call call) throws Exception {
		PayServer server = call.server();
		Merchant merchant = server.merchants.get(call.param("merchantId"));
		Order order = merchant == null ? null : server.orderOf(merchant.id, call.param("orderId"));
		if (order == null || !order.userId.equals(call.param("userId"))) {
			return PayServer.rsp("0102", "订单不存在");
		}
		String signedAmount = order.amount == null ? "" : order.amount.toPlainString();
		if (!call.param("mac").equalsIgnoreCase(FastPayPaths.mac(merchant.key, merchant.id,
				order.orderId, signedAmount, call.param("time")))) {
			return PayServer.rsp("0104", "订单验签失败");
		}
		if (!"wait".equals(order.status)) {
			return PayServer.rsp("0103", "订单已处理");
		}
		Account account = server.accounts.get(order.userId);
		Card card = null;
		for (Card c : account.cards) {
			if (c.id.equals(call.param("accountBankId"))) {
				card = c;
			}
		}
		if (card == null) {
			return PayServer.rsp("0105", "请选择已绑定的银行卡");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(call.param("amount"));
		} catch (NumberFormatException e) {
			return PayServer.rsp("0106", "提现金额不正确");
		}
		if (amount.signum() <= 0 || (order.amount != null && order.amount.compareTo(amount) != 0)) {
			return PayServer.rsp("0106", "提现金额不正确");
		}
		if (account.balance.compareTo(amount) < 0) {
			return PayServer.rsp("0107", "账户余额不足");
		}
		account.balance = account.balance.subtract(amount);
		order.amount = amount;
		order.status = "success";
		return PayServer.rsp("0000", "交易成功");
	}

	/** The banks and the provinces with their cities. */
	static Object cityList(PayServer.Call call) throws Exception {
		JSONArray banks = new JSONArray();
		for (String[] bank : BANKS) {
			banks.put(new JSONObject().put("bankId", bank[0]).put("bankName", bank[1]));
		}
		JSONArray provinces = new JSONArray();
		for (String[][] province : PROVINCES) {
			JSONArray cities = new JSONArray();
			for (int i = 1; i < province.length; i++) {
				cities.put(new JSONObject().put("cityId", province[i][0]).put("cityName", province[i][1]));
			}
			provinces.put(new JSONObject().put("province", province[0][0]).put("cityList", cities));
		}
		return new JSONObject().put("resultCode", "0000").put("bankList", banks).put("data", provinces);
	}

	/** Binds a card to the user and answers the user's cards. */
	static Object addBankCard(PayServer.Call call) throws Exception {
		PayServer server = call.server();
		Account account = server.accounts.get(call.param("userId"));
		if (account == null || !server.merchants.containsKey(call.param("merchantId"))) {
			return PayServer.result("0102", "用户不存在");
		}
		String cardNo = call.param("accountId");
		if (!cardNo.matches("[0-9]{12,19}")) {
			return PayServer.result("0108", "卡号格式不正确");
		}
		if (call.param("bankDesc").trim().isEmpty()) {
			return PayServer.result("0108", "开户行信息不能为空");
		}
		if (bankName(call.param("bankInfoId")) == null) {
			return PayServer.result("0108", "请选择开户银行");
		}
		if (!cityOf(call.param("provSeq"), call.param("citySeq"))) {
			return PayServer.result("0108", "请选择开户省市");
		}
		for (Card c : account.cards) {
			if (c.cardNo.equals(cardNo)) {
				return PayServer.result("0109", "该卡已绑定");
			}
		}
		server.addCard(account, cardNo, call.param("cardType"), bankName(call.param("bankInfoId")),
				call.param("bankInfoId"), account.phone, call.param("bankDesc").trim());
		return PayServer.result("0000", "成功").put("bankList", cards(account));
	}

	static String bankName(String bankId) {
		for (String[] bank : BANKS) {
			if (bank[0].equals(bankId)) {
				return bank[1];
			}
		}
		return null;
	}

	static boolean cityOf(String provinceId, String cityId) {
		for (String[][] province : PROVINCES) {
			if (province[0][0].startsWith(provinceId + "|")) {
				for (int i = 1; i < province.length; i++) {
					if (province[i][0].equals(cityId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	static JSONArray cards(Account account) throws Exception {
		JSONArray list = new JSONArray();
		for (Card card : account.cards) {
			list.put(new JSONObject().put("id", card.id).put("bankName", card.bankName)
					.put("bankDesc", card.bankDesc).put("accountId", card.cardNo)
					.put("accountName", account.realName));
		}
		return list;
	}
}
