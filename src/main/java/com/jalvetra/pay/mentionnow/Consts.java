package com.jalvetra.pay.mentionnow;

import java.util.List;
import java.util.Map;

public class Consts {

	public static String DRAWURL;
	/** The pay address the fast-pay route check (validateMac) answers; the sign-and-pay call posts there. */
	public static String PAY_URL;
	/** The pay server's address ending in "/", set by PayApplication from the serverurl setting. */
	public static String HOST_URL;
	/** Where the update descriptor is read, set by PayApplication from the serverurl setting. */
	public static String UPDATE_SERVICE_URL;
	/**
	 * Shared request code. Its value has no meaning beyond being unique among callers.
	 */
	public static final int REQUEST_CODE=65568;

	/**
	 * Server paths. Some start with '/' and some do not, so keep each as it is when joining.
	 */
	public static final String CITY_BANK = "/page/financial/getCityList.action"; // 绑定银行卡 获取城市列表，银行列表


	public static final String SAVE_CARD = "/page/financial/accountSubmit.action"; // 绑定银行卡

	public static final String USER_ID = "p2p/appGetUserId.action";

	public static final String TIXIAN_URL = "/page/financial/getMerchantUrl.action"; // 提现获取URL
	public static final String TIXIAN_MAC = "/page/financial/appDrawCheck.action"; // 提现获取MAC
	public static final String TIXIAN_PAY = "p2p/appDrawB2CToBank"; // 提现支付结果

	public static final String RESPONSE_CODE = "0000";
	/**
	 * Two reply formats exist: resultCode/resultMessage and rspCode/rspMsg.
	 */
	public static final String SUCCESS_KEY = "resultCode";
	public static final String ERROR_MSG_KEY = "resultMessage";
	

	public static final String P2P_SUCCESS_KEY = "rspCode";

	public static final String P2P_ERROR_MSG_KEY = "rspMsg";
	
	/**
	 * Static and mutable, shared by every screen in the process.
	 */
	public static List<Map<String, Object>> bank_list ;
	public static List<Map<String, Object>> list;
	public static String userId;
	/** The fast-pay route check's list: the payer's bound cards, or the banks to sign a card with. */
	public static List<Map<String, Object>> bank_card_list;
	/** The ID number sent as bankIdNum; after a "66" answer, its other form (Utils.getPid). */
	public static String new_pid;
	/** The withdrawal sign step's answer: fastPay, account, mobile, and the signed card list. */
	public static String fastPay;
	public static String account;
	public static String mobile;
	public static List<Map<String, Object>> responseMap;

	public static final String COMMUNICATION_ERROR = "通讯异常,请确认是否连接网络";
	public static final String SERVICE_DATA_ERROR = "服务器返回数据异常";
	public static final String HTTP_CLIENT_ERROR = "数据提交格式异常";
	/**
	 * Same text as SYSTEM_ERROR.
	 */
	public static final String HTTP_RESPONSE_ERROR = "系统繁忙!";

	public static final String SYSTEM_ERROR = "系统繁忙!";
	
	
}
