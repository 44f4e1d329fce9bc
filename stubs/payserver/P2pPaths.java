package payserver;

import java.math.BigDecimal;

import org.json.JSONObject;

import payserver.PayServer.Merchant;

/**
 * Stand-in for a P2P merchant's own server (reached at the address getMerchantUrl.action gives):
 * it makes a recharge order for one of its users, to be paid in the pay centre.
 */
class P2pPaths {

	static void register(PayServer server) {
		server.on("/paysvc/p2p/appRechargeReqAction.action", P2pPaths::recharge);
	}

	/** A known merchant's recharge order for a known user, signed with the merchant's key. */
	static Object recharge(PayServer.Call call) throws Exception {
		PayServer server = call.server();
		Merchant merchant = server.merchants.get(call.param("merchantId"));
		if (merchant == null) {
			return PayServer.rsp("0101", "商户不存在");
		}
		if (server.account(call.param("userId")) == null) {
			return PayServer.rsp("0101", "用户不存在");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(call.param("amount")).setScale(2);
		} catch (ArithmeticException | NumberFormatException e) {
			return PayServer.rsp("0101", "充值金额不正确");
		}
		if (amount.signum() <= 0) {
			return PayServer.rsp("0101", "充值金额不正确");
		}
		String orderId = call.param("orderId").isEmpty() ? "R" + server.nextId() : call.param("orderId");
		String merchantUrl = "http://127.0.0.1:" + server.port() + "/paysvc/p2p/rechargeNotify.action";
		String mac = new com.jalvetra.pay.utils.Encrypt_MD5().getMD5ofStr("merchantId=" + merchant.id
				+ "&orderId=" + orderId + "&amount=" + amount + "&userId=" + call.param("userId")
				+ "&merchantKey=" + merchant.key);
		JSONObject json = PayServer.rsp("0000", "成功");
		json.put("userId", call.param("userId"));
		json.put("merchantId", merchant.id);
		json.put("merchantUrl", merchantUrl);
		json.put("responseMode", call.param("responseMode").isEmpty() ? "0" : call.param("responseMode"));
		json.put("orderId", orderId);
		json.put("currencyType", "CNY");
		json.put("orderUrl", "");
		json.put("commodity", "账户充值");
		json.put("assuredPay", "false");
		json.put("amount", amount.toPlainString());
		json.put("mac", mac);
		return json;
	}
}
