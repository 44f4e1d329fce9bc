/*
 * Holds the one process-wide P2P order. getInstance creates it lazily, and initProdouct parses
 * "key=value&..." text through Utils.getResultMap into fifteen fields. Setters let later code
 * replace parsed values or fill the two fields parsing never sets. Unlike ProdouceConstant it
 * keeps no copy of the raw string. A rejected string leaves every field unchanged; an accepted one
 * overwrites all fifteen parsed fields, with null for any key it lacks.
 */
package com.jalvetra.pay;

import android.content.Context;

import com.jalvetra.pay.utils.Utils;

import java.util.Map;

/**
 * The P2P recharge order: read from the string that opened PayFrontActivity, then completed from
 * the merchant's P2P server.
 */
public class ProdouceConstantP2P {

	private static ProdouceConstantP2P instance;

	private String mode;
	private String merchantId;
	private String merchantUrl;
	private String merchantName;
	private String responseMode;
	private String userId;
	private String userType;
	private String orderId;
	/**
	 * orderUrl and assuredPay are written only through their setters; initProdouct leaves them
	 * untouched, so they survive a newly read order.
	 */
	private String orderUrl;
	private String time;
	private String curType;
	private String amount;
	private String commission;
	private String remark;
	private String commodity;
	private String assuredPay;
	private String mac;

	public static synchronized ProdouceConstantP2P getInstance() {
		if (instance == null) {
			instance = new ProdouceConstantP2P();
		}
		return instance;
	}

	/**
	 * Reads the order from "key=value&..." text. Returns false, keeping the order it held, when
	 * the text has no key=value pair.
	 */
	public boolean initProdouct(String param, Context context) {
		// Same guard as ProdouceConstant: "=x" (index 0) and "abc" (index -1) both return false
		// and keep the held order.
		if (param == null || param.indexOf('=') <= 0) {
			return false;
		}
		Map<String, String> map = Utils.getResultMap(param);
		mode = map.get("mode");
		merchantId = map.get("merchantId");
		merchantUrl = map.get("merchantUrl");
		merchantName = map.get("merchantName");
		responseMode = map.get("responseMode");
		userId = map.get("userId");
		userType = map.get("userType");
		orderId = map.get("orderId");
		time = map.get("time");
		// curType is read from the key "currencyType", not "curType", so an order carrying only
		// curType leaves this field null.
		curType = map.get("currencyType");
		amount = map.get("amount");
		commission = map.get("commission");
		remark = map.get("remark");
		commodity = map.get("commodity");
		mac = map.get("mac");
		return true;
	}

	public String getMode() {
		return mode;
	}

	public String getMerchantId() {
		return merchantId;
	}

	/**
	 * The setters overwrite parsed values. A later accepted initProdouct overwrites them again for
	 * the fifteen fields it parses.
	 */
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantUrl() {
		return merchantUrl;
	}

	public void setMerchantUrl(String merchantUrl) {
		this.merchantUrl = merchantUrl;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getResponseMode() {
		return responseMode;
	}

	public void setResponseMode(String responseMode) {
		this.responseMode = responseMode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}

	public String getTime() {
		return time;
	}

	public String getCurType() {
		return curType;
	}

	public void setCurType(String curType) {
		this.curType = curType;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCommission() {
		return commission;
	}

	public String getRemark() {
		return remark;
	}

	public String getCommodity() {
		return commodity;
	}

	public void setCommodity(String commodity) {
		this.commodity = commodity;
	}

	public void setAssuredPay(String assuredPay) {
		this.assuredPay = assuredPay;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
