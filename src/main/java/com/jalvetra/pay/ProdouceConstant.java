/*
 * Holds one process-wide order. getInstance makes the single instance on first use. initProdouct
 * parses a "key=value&..." string through Utils.getResultMap and copies sixteen named values into
 * the private fields, which the getters then hand to whichever screen asks. An accepted string
 * replaces every one of those fields, so a later order overwrites the earlier one; a rejected
 * string leaves them all as they were.
 */
package com.jalvetra.pay;

import android.content.Context;

import com.jalvetra.pay.utils.Utils;

import java.util.Map;

/**
 * The merchant's order, read once from the query string that opened the pay screens and shared by
 * them.
 */
public class ProdouceConstant {

	/**
	 * Shared by all callers through getInstance; it is created on the first call and never reset
	 * here.
	 */
	private static ProdouceConstant instance;

	/** The order string as it was given. */
	public String params;

	private String merchantId;
	private String merchantUrl;
	private String merchantName;
	private String responseMode;
	private String orderId;
	private String amount;
	private String time;
	private String remark;
	private String commodity;
	private String mac;
	private String signature;
	private String transId;
	private String userId;
	private String toUserId;
	private String identify;
	private String curType;

	/**
	 * synchronized so that two first calls at the same moment cannot each create an instance.
	 */
	public static synchronized ProdouceConstant getInstance() {
		if (instance == null) {
			instance = new ProdouceConstant();
		}
		return instance;
	}

	/**
	 * Reads the order from "key=value&..." text. Returns false, keeping the order it held, when
	 * the text has no key=value pair.
	 */
	public boolean initProdouct(String param, Context context) {
		// indexOf('=') <= 0 rejects null, text without '=' and text whose first character is '='.
		// For example "=5" gives 0 and returns false, while "a=5" gives 1 and is read.
		if (param == null || param.indexOf('=') <= 0) {
			return false;
		}
		Map<String, String> map = Utils.getResultMap(param);
		params = param;
		// A key absent from the new string leaves its field null, Map.get's answer for a missing
		// key, rather than the previous order's value.
		merchantId = map.get("merchantId");
		merchantUrl = map.get("merchantUrl");
		merchantName = map.get("merchantName");
		responseMode = map.get("responseMode");
		orderId = map.get("orderId");
		amount = map.get("amount");
		time = map.get("time");
		remark = map.get("remark");
		commodity = map.get("commodity");
		mac = map.get("mac");
		// The key is "Signature" with a capital S, unlike every other key read here.
		signature = map.get("Signature");
		transId = map.get("transId");
		userId = map.get("userId");
		toUserId = map.get("toUserId");
		identify = map.get("identify");
		curType = map.get("curType");
		return true;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getMerchantUrl() {
		return merchantUrl;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getResponseMode() {
		return responseMode;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getAmount() {
		return amount;
	}

	public String getTime() {
		return time;
	}

	public String getRemark() {
		return remark;
	}

	public String getCommodity() {
		return commodity;
	}

	public String getMac() {
		return mac;
	}

	public String getSignature() {
		return signature;
	}

	public String getTransId() {
		return transId;
	}

	public String getUserId() {
		return userId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public String getIdentify() {
		return identify;
	}

	public String getCurType() {
		return curType;
	}
}
