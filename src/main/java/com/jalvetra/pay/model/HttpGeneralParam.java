package com.jalvetra.pay.model;

import com.jalvetra.pay.utils.Utils;

import java.util.Map;

/**
 * 如果很多http请求的参数相同就用这个类来做
 */
public class HttpGeneralParam {
	/**
	 * 商户代号 merchantId	Y	String(20)	接入时获取到的商户代号，资金清算账户全称！
	 */
	String merchantId;
	/**
	 * 商户通知地址 merchantUrl	Y	String(80)	后台通知地址
	 */
	String merchantUrl;
	/**
	 * 响应模式 responseMode	N	String(1)	0不需要响应
	 */
	String responseMode;
	/**
	 * 商户订单号 orderId	Y	String(50)	
	 * 请使用字母和数字（不支持汉字），且必须在近期保证唯一性。（同一 orderId 如多次使用，所有变量必须保持一致）
	 */
	String orderId;
	/**
	 * 商户交易金额	amount	Y	Long(18) 
	 * 以分为单位
	 */
	String amount;
	/**
	 * 商户交易时间 time N String(14) 格式:YYYYMMDDHHMMSS
	 */
	String time;
	/**
	 * 备注信息	remark	
	 * N	
	 * String(50)	
	 * 格式：任意字符串
	 */
	String remark;
	/**
	 * 校验	mac	
	 * Y	
	 * String(32)	
	 * mac校验
	 */
	String mac;
	/**
 	* 卡类型 
	 * 默认,不要传该参数
 	*/
	String bankCode;
	/**
	 * 商品名称
	 * 默认，不要传该参数
	 */
	String commodity;
	
	
	public HttpGeneralParam initWithParamString(String paramString){
		Map<String, String> map = Utils.getResultMap(paramString);
		merchantId = map.get("merchantId");
		merchantUrl = map.get("merchantUrl");
		responseMode = map.get("responseMode");
		orderId = map.get("orderId");
		amount = map.get("amount");
		time = map.get("time");
		remark = map.get("remark");
		mac =map.get("mac");
		bankCode = map.get("bankCode");
		commodity = map.get("commodity");
		return this;
	}
	String generalParamString(){
		
		String generalParamString = "merchantId="+merchantId+
		"&merchantUrl="+merchantUrl+
		"&responseMode="+responseMode+
		"&orderId="+orderId+
		"&amount="+amount+
		"&time="+time+
		"&remark="+remark+
		"&mac="+mac+
		"&bankCode="+bankCode+
		"&commodity="+commodity;
		return generalParamString;
	}
	
}
