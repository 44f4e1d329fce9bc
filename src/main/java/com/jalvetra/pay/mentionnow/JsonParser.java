package com.jalvetra.pay.mentionnow;

import com.example.theessenceof.http.HttpConnection;
import com.jalvetra.pay.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-up screens' server calls: each posts like FastPayParser does and hands back a map with
 * "resultCode" and "resultMsg" (the failure's message, also for client-side failures).
 */
public class JsonParser {

	/**
	 * Sends the SMS code for a card to be signed to the phone the bank holds for it.
	 */
	public static Map<String, String> getSms(String mobile, String name, String cardNo, String identify,
			String merchantName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("name", name);
		map.put("cardNo", cardNo);
		map.put("identify", identify);
		map.put("merchantName", merchantName);
		return post(Consts.HOST_URL + "page/fastpay/sendsms.action", map, "resultCode", "resultMessage");
	}

	/**
	 * Signs the card and pays the order; on success the map also has the payer's "userId".
	 * Posts to the pay address validateMac stored.
	 */
	public static Map<String, String> getRegisterSign(Map<String, String> map) {
		return post(Consts.PAY_URL + "p2p/appFastpayAction.action", map, "rspCode", "rspMsg");
	}

	private static Map<String, String> post(String serverUrl, Map<String, String> map, String codeKey,
			String msgKey) {
		Utils.logDebug("@@@@@@@@@@@请求 ===" + serverUrl + map);
		Map<String, String> resultMap = new HashMap<String, String>();
		try {
			byte[] data = HttpConnection.getHttpConnection().doHttpRequest(1, serverUrl, map);
			if (data != null) {
				String msg = new String(data, "UTF-8");
				Utils.logDebug("@@@@@@@@@@返回=====" + msg);
				JSONObject jsonObject = new JSONObject(msg);
				resultMap.put("resultCode", Utils.jsonIsNull(jsonObject, codeKey));
				resultMap.put("resultMsg", Utils.jsonIsNull(jsonObject, msgKey));
				resultMap.put("userId", Utils.jsonIsNull(jsonObject, "userId"));
			} else {
				resultMap.put("resultMsg", Consts.SYSTEM_ERROR);
			}
		} catch (HttpResponseException e) {
			resultMap.put("resultMsg", Consts.HTTP_RESPONSE_ERROR);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			resultMap.put("resultMsg", Consts.HTTP_CLIENT_ERROR);
			e.printStackTrace();
		} catch (IOException e) {
			resultMap.put("resultMsg", Consts.COMMUNICATION_ERROR);
			e.printStackTrace();
		} catch (JSONException e) {
			resultMap.put("resultMsg", Consts.SERVICE_DATA_ERROR);
			e.printStackTrace();
		} catch (Exception e) {
			resultMap.put("resultMsg", Consts.SYSTEM_ERROR);
			e.printStackTrace();
		}
		return resultMap;
	}
}
