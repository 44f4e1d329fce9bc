package payserver;

/**
 * Stand-in server path that tells the app where the merchant's withdrawal (P2P) server is: this
 * stand-in itself, so "drawUrl" + "p2p/..." reaches the paths registered here.
 */
class MerchantUrlPaths {

	static void register(PayServer server) {
		server.on("/paysvc/page/financial/getMerchantUrl.action", MerchantUrlPaths::merchantUrl);
	}

	/** A known merchant gets the address of its withdrawal server. */
	static Object merchantUrl(PayServer.Call call) throws Exception {
		if (!call.server().merchants.containsKey(call.param("merchantId"))) {
			return PayServer.result("0101", "商户不存在").put("rspMsg", "商户不存在");
		}
		return PayServer.result("0000", "成功").put("drawUrl",
				"http://127.0.0.1:" + call.server().port() + "/paysvc/");
	}
}
