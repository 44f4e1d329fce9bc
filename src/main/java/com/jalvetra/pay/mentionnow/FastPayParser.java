/*
 * Wraps the app's payment server endpoints: each method sends a parameter map through the shared
 * HttpConnection, decodes the UTF-8 reply as JSON and repacks it into a BankCardInfo, a ProvInfo,
 * a map or a list of maps. Network, protocol and JSON failures are caught inside each method and
 * become a Chinese user message in the returned object, so callers read result codes rather than
 * catching exceptions. The one exception is update, which returns null bytes instead. State passes
 * between calls through static Consts fields: validateMac stores PAY_URL for pay, getUrl stores
 * DRAWURL for the withdrawal calls, and mentionNowSign records fastPay, account and mobile.
 */
package com.jalvetra.pay.mentionnow;

import android.text.TextUtils;

import com.example.theessenceof.http.HttpConnection;
import com.jalvetra.pay.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields, so instance and static methods alike depend only on their arguments and
 * the Consts values they read.
 */
public class FastPayParser {

	/**
	 * 版本更新
	 */
	public byte[] update() {
		// Stays null when the request yields no bytes or throws, so callers must treat null as no
		// update data.
		byte[] data = null;
		try {
			// Unlike every other call here, this passes 0 as the first argument and sends no
			// parameters.
			data = HttpConnection.getHttpConnection().doHttpRequest(0,Consts.UPDATE_SERVICE_URL, null);
			if (data != null)
				Utils.logDebug("VERSION XML==="+new String(data, "UTF-8"));
		} catch (HttpResponseException e) {
			// All three caught types are IOException subclasses in Apache HttpClient. Each one
			// only prints its stack trace and lets null be returned.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 验证
	 * 
	 * @return BankCardInfo 银行卡信息
	 */
	public BankCardInfo validateMac(Map<String, String> map) {
		String serverUrl = Consts.HOST_URL+"page/fastpay/appRoute.action";

		Utils.logDebug("@@@@@@@@@@@请求 ===" + serverUrl + map);
		String msg = "";
		// info is always returned. Its code is the server's resultCode once the reply parses, and
		// its message holds error text otherwise.
		BankCardInfo info = new BankCardInfo();
		byte[] data = null;
		List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
		try {
			data = HttpConnection.getHttpConnection().doHttpRequest(1,serverUrl, map);
			if (data != null) {
				msg = new String(data, "UTF-8");
				Utils.logDebug("@@@@@@@@@@返回====="+msg);
				JSONObject jsonObject = new JSONObject(msg);
				// 0000 marks success for this endpoint. Any other code, including an empty one,
				// hands the server's resultMessage to the caller through info.
				String code = Utils.jsonIsNull(jsonObject, "resultCode");
				// code is stored before the data array is read. If the reply lacks a data array,
				// the JSONException handler sets a message while code stays 0000 and no list is
				// set.
				info.setCode(code);
				if (!TextUtils.isEmpty(code) && code.equals("0000")) {
					info.setFastpayflag(Utils.jsonIsNull(jsonObject,"fastpayflag"));
					info.setAuth(Utils.jsonIsNull(jsonObject,"auth"));
					info.setAccountStatus(Utils.jsonIsNull(jsonObject,"accountStatus"));
					info.setAccount(Utils.jsonIsNull(jsonObject,"account"));
					String payurl = Utils.jsonIsNull(jsonObject,"payUrl");
					Map<String, Object> bankMap = null;

					// PAY_URL is overwritten on each successful validation, and pay appends its
					// action path to it, so validateMac has to succeed before pay is called.
					Consts.PAY_URL = payurl.trim();

					JSONArray arr = jsonObject.getJSONArray("data");
					if (arr.length() != 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject item = (JSONObject) arr.opt(i);
							// The flag comes from info, so it is the same for every item. With
							// fastpayflag 0, each entry describes a bound account, with bankCheck
							// taken from idCode. Otherwise each entry is a bank with a description
							// and an id.
							if(!TextUtils.isEmpty(info.getFastpayflag()) && info.getFastpayflag().equals("0")){
								bankMap = new HashMap<String, Object>();
								bankMap.put("accountId", Utils.jsonIsNull(item,"accountId"));
								bankMap.put("accountName", Utils.jsonIsNull(item,"accountName"));
								bankMap.put("bankName", Utils.jsonIsNull(item,"bankName"));
								bankMap.put("mobile", Utils.jsonIsNull(item,"mobile"));
								bankMap.put("bankSeq", Utils.jsonIsNull(item,"bankSeq"));
								bankMap.put("bankCheck", Utils.jsonIsNull(item, "idCode"));
								lists.add(bankMap);
								
							}else{
								bankMap = new HashMap<String, Object>();
								bankMap.put("bankDesc", Utils.jsonIsNull(item, "bankDesc"));
								bankMap.put("bankName", Utils.jsonIsNull(item, "bankName"));
								bankMap.put("id", Utils.jsonIsNull(item, "id"));
								lists.add(bankMap);
							}
							
						}
					}
					// lists is set even when the array was empty, so a successful info carries an
					// empty list rather than none.
					info.setList(lists);
				} else {
					msg = Utils.jsonIsNull(jsonObject, "resultMessage");
					info.setMessage(msg);
				}
			} else {
				info.setMessage("系统繁忙!");
			}
		} catch (HttpResponseException e) {
			// HttpResponseException and ClientProtocolException extend IOException, so these
			// handlers must stay ahead of the IOException one. The final Exception handler also
			// catches runtime failures, such as a ClassCastException when an array element is not
			// an object.
			info.setMessage("系统繁忙!");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			info.setMessage("数据提交格式异常");
			e.printStackTrace();
		} catch (IOException e) {
			info.setMessage("通讯异常,请确认是否连接网络");
			e.printStackTrace();
		} catch (JSONException e) {
			info.setMessage("服务器返回数据异常");
			e.printStackTrace();
		} catch (Exception e) {
			info.setMessage("系统繁忙!");
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取提现url
	 * 
	 * @param send_map
	 * @return
	 */
	public static Map<String, String> getUrl(Map<String, String> send_map) {
		String serverURL = Consts.HOST_URL+"page/financial/getMerchantUrl.action";

		Utils.logDebug("@@@@@@@@@@====="+serverURL + send_map);
		// Map keys are renamed on the way out: the server's resultMessage is returned as
		// resultMsg. When there is no reply or an exception occurs, only resultMsg is filled.
		Map<String, String> resulMap = new HashMap<String, String>();
		try {
			byte[] data = null;
			data = HttpConnection.getHttpConnection().doHttpRequest(1,serverURL, send_map);

			if (data != null) {
				String msg = new String(data, "UTF-8");
				Utils.logDebug("@@@@@@@@@@获取提现url"+msg);
				JSONObject jsonObject = new JSONObject(msg);

				// getString throws when resultCode or resultMessage is missing, so such a reply
				// falls into the JSONException handler and DRAWURL is left unchanged.
				resulMap.put("resultCode", jsonObject.getString("resultCode"));
				resulMap.put("resultMsg", jsonObject.getString("resultMessage"));

				String drawUrl = Utils.jsonIsNull(jsonObject, "drawUrl");
				
				// DRAWURL is updated whenever the reply carries a drawUrl. mentionNowSign, getTiXian
				// and getSavebank all build their URLs from it, so this call must run first.
				if (drawUrl.trim().length() > 0) {
					Consts.DRAWURL = drawUrl.trim();
				}

			} else {
				resulMap.put("resultMsg", "系统繁忙!");
			}
		} catch (HttpResponseException e) {
			resulMap.put("resultMsg", "系统繁忙!");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			resulMap.put("resultMsg", "数据提交格式异常");
			e.printStackTrace();
		} catch (IOException e) {
			resulMap.put("resultMsg", "通讯异常,请确认是否连接网络");
			e.printStackTrace();
		} catch (JSONException e) {
			resulMap.put("resultMsg", "服务器返回数据异常");
			e.printStackTrace();
		} catch (Exception e) {
			resulMap.put("resultMsg", "系统繁忙!");
			e.printStackTrace();
		}


		return resulMap;

	}

	/**
	 * 提现验签
	 * 
	 * @param send_map
	 * @return
	 */
	public List<Map<String, Object>> mentionNowSign(Map<String, String> send_map) {

		String serverUrl = Consts.DRAWURL+"p2p/appDrawMac.action";
		Utils.logDebug("@@@@@@@@@@@@@@@@@@ ===" + serverUrl + send_map);

		// The result always holds at least one map, and every map carries resultCode. It is 0000
		// for cards or the empty-list placeholder, the server's rspCode on a refusal, and 111 for
		// local failures.
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			byte[] data = null;
			data = HttpConnection.getHttpConnection().doHttpRequest(1, serverUrl, send_map);

			if (data != null) {
				String msg = new String(data, "UTF-8");
				Utils.logDebug("@@@@@@@@@@@@@@@@@@@@@====="+msg);
				JSONObject jsonObject = new JSONObject(msg);

				// This endpoint reports its outcome as rspCode and rspMsg rather than resultCode
				// and resultMessage.
				String code = Utils.jsonIsNull(jsonObject, "rspCode");
				System.out.println("code="+code);
				if (!TextUtils.isEmpty(code) && "0000".equals(code)) {
					// These Consts fields are written before fastList is read, so they keep the
					// new values even if parsing the list then fails.
					Consts.fastPay = Utils.jsonIsNull(jsonObject, "fastPay");
					Consts.account = Utils.jsonIsNull(jsonObject, "account");
					Consts.mobile = Utils.jsonIsNull(jsonObject, "mobile");
					
					JSONArray arr = jsonObject.getJSONArray("fastList");
					// An empty fastList becomes one placeholder card with id -1 and resultCode
					// 0000, so a list view always has a row. Callers can recognise the placeholder
					// by its id.
					if (arr.length() == 0) {
						map = new HashMap<String, Object>();
						map.put("bankName", "无绑定银行卡");
						map.put("bankDesc", "无");
						map.put("id", "-1");
						map.put("accountId", "无银行卡绑定信息");
						map.put("accountName", "无账户绑定信息");
						map.put("resultCode", "0000");
						result.add(map);
						return result;
					}

					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = (JSONObject) arr.opt(i);
						map = new HashMap<String, Object>();
						map.put("bankName", Utils.jsonIsNull(item, "bankName"));
						map.put("bankDesc", Utils.jsonIsNull(item, "bankDesc"));
						map.put("id", Utils.jsonIsNull(item, "id"));
						map.put("accountId", Utils.jsonIsNull(item, "accountId"));
						map.put("accountName", Utils.jsonIsNull(item, "accountName"));
						map.put("resultCode", "0000");
						result.add(map);
					}
				} else {
					msg = Utils.jsonIsNull(jsonObject, "rspMsg");
					map.put("resultMessage", msg);
					map.put("resultCode", code);
					result.add(map);
				}
			} else {
				map.put("resultMessage", "系统繁忙!");
				// 111 marks a failure found on the client side: either no reply arrived or an
				// exception was thrown.
				map.put("resultCode", "111");
				result.add(map);

			}
		} catch (HttpResponseException e) {
			map.put("resultMessage", "系统繁忙!");
			map.put("resultCode", "111");
			result.add(map);

			e.printStackTrace();
		} catch (ClientProtocolException e) {
			map.put("resultMessage", "数据提交格式异常");
			map.put("resultCode", "111");
			result.add(map);

			e.printStackTrace();
		} catch (IOException e) {
			map.put("resultMessage", "通讯异常,请确认是否连接网络");
			map.put("resultCode", "111");
			result.add(map);

			e.printStackTrace();
		} catch (JSONException e) {
			map.put("resultMessage", "服务器返回数据异常");
			map.put("resultCode", "111");
			result.add(map);

			e.printStackTrace();
		} catch (Exception e) {
			map.put("resultMessage", "系统繁忙!");
			map.put("resultCode", "111");
			result.add(map);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提现请求
	 * 
	 * @param send_map
	 * @param path
	 * @return
	 */
	public static Map<String, String> getTiXian(Map<String, String> send_map, String path) {

		// path is appended to DRAWURL exactly as given, so it has to be a relative action path
		// like p2p/appDrawMac.action.
		String serverURL = Consts.DRAWURL+path;
		Utils.logDebug("@@@@@@@@@@@@@@=="+serverURL + send_map);
		// resultCode is set only when the reply parses. For no reply or an exception, the map
		// holds just resultMsg, so callers must handle a missing resultCode.
		Map<String, String> resultMap = new HashMap<String, String>();
		try {
			byte[] data = null;
			data = HttpConnection.getHttpConnection().doHttpRequest(1,serverURL, send_map);

			if (data != null) {
				String msg = new String(data, "UTF-8");
				Utils.logDebug("@@@@@@@@@@@@@@=="+msg);
				JSONObject jsonObject = new JSONObject(msg);

				// getString throws JSONException if rspCode or rspMsg is absent, and the handler
				// below turns that into the server data error message.
				resultMap.put("resultCode", jsonObject.getString("rspCode"));
				resultMap.put("resultMsg", jsonObject.getString("rspMsg"));
			} else {
				resultMap.put("resultMsg", "系统繁忙!");
			}
		} catch (HttpResponseException e) {
			resultMap.put("resultMsg", "系统繁忙!");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			resultMap.put("resultMsg", "数据提交格式异常");
			e.printStackTrace();
		} catch (IOException e) {
			resultMap.put("resultMsg", "通讯异常,请确认是否连接网络");
			e.printStackTrace();
		} catch (JSONException e) {
			resultMap.put("resultMsg", "服务器返回数据异常");
			e.printStackTrace();
		} catch (Exception e) {
			resultMap.put("resultMsg", "系统繁忙!");
			e.printStackTrace();
		}
		return resultMap;

	}

	/**
	 * 发送验证码
	 * 
	 * @param map
	 * @return Map<String,String>
	 */
	public Map<String, String> sendNotice(Map<String, String> map) {

		String serverUrl = Consts.HOST_URL + "page/fastpay/sendsms.action";
		// Only the success path puts resultCode. Every failure returns just resultMessage, so
		// callers check whether resultCode equals 0000.
		Map<String, String> returnMap = new HashMap<String, String>();

		byte[] data = null;
		String result = "";
		try {
			Utils.logDebug("send notice request params>>>>>"+map);
			data = HttpConnection.getHttpConnection().doHttpRequest(1, serverUrl, map);

			if (data != null) {
				result = new String(data, "UTF-8");

				Utils.logDebug("send notice==="+result);

				JSONObject json = new JSONObject(result);

				String code = Utils.jsonIsNull(json, "resultCode");

				if (!TextUtils.isEmpty(code) && "0000".equals(code)) {
					// oldUserFlag is passed through to the caller exactly as received.
					String userFlag = Utils.jsonIsNull(json, "oldUserFlag");

					returnMap.put("resultCode", "0000");
					returnMap.put("oldUserFlag", userFlag);
				} else {
					returnMap.put("resultMessage", Utils.jsonIsNull(json, "resultMessage"));
				}
			} else {
				returnMap.put("resultMessage", "系统繁忙!");
			}
		} catch (HttpResponseException e) {
			returnMap.put("resultMessage", "系统繁忙!");

			e.printStackTrace();
		} catch (ClientProtocolException e) {
			returnMap.put("resultMessage", "数据提交格式异常");

			e.printStackTrace();
		} catch (IOException e) {
			returnMap.put("resultMessage", "通讯异常,请确认是否连接网络");

			e.printStackTrace();
		} catch (JSONException e) {
			returnMap.put("resultMessage", "服务器返回数据异常");

			e.printStackTrace();
		} catch (Exception e) {
			returnMap.put("resultMessage", "系统繁忙!");
			e.printStackTrace();
		}
		return returnMap;

	}

	/**
	 * 确认支付
	 * 
	 * @param map
	 * @return Map<String,String>
	 */

	public Map<String, String> pay(Map<String, String> map) {

		// PAY_URL is whatever the last successful validateMac reply supplied as payUrl.
		String serverURL = Consts.PAY_URL + "p2p/appOldFastpayAction.action";
		Map<String, String> returnMap = new HashMap<String, String>();

		byte[] data = null;
		String result = "";
		Utils.logDebug(Consts.PAY_URL + "p2p/appOldFastpayAction.action" + "====pay request map======"+map);
		try {
			data = HttpConnection.getHttpConnection().doHttpRequest(1, serverURL, map);

			if (data != null) {
				result = new String(data, "utf-8");
				Utils.logDebug("response data>>>>>>>"+result);

				JSONObject json = new JSONObject(result);
				String code = Utils.jsonIsNull(json, "rspCode");
				// Success returns only resultCode 0000. A refusal returns the server's rspMsg
				// under resultMessage with no code.
				if (!TextUtils.isEmpty(code) && "0000".equals(code)) {
					returnMap.put("resultCode", "0000");
				} else {
					returnMap.put("resultMessage", Utils.jsonIsNull(json, "rspMsg"));
				}
			} else {
				returnMap.put("resultMessage", "系统繁忙!");
			}
		} catch (HttpResponseException e) {
			returnMap.put("resultMessage", "系统繁忙!");

			e.printStackTrace();
		} catch (ClientProtocolException e) {
			returnMap.put("resultMessage", "数据提交格式异常");

			e.printStackTrace();
		} catch (IOException e) {
			returnMap.put("resultMessage", "通讯异常,请确认是否连接网络");

			e.printStackTrace();
		} catch (JSONException e) {
			returnMap.put("resultMessage", "服务器返回数据异常");

			e.printStackTrace();
		} catch (Exception e) {
			returnMap.put("resultMessage", "系统繁忙!");
			e.printStackTrace();
		}

		return returnMap;

	}

	/**
	 * 获取银行列表及省市列表
	 * 
	 * @param send_map
	 * @return
	 */
	public static ProvInfo getCityList(Map<String, String> send_map) {
		String url = Consts.HOST_URL + "page/financial/getCityList.action";

		Utils.logDebug("@@@@@@@@@@@@@" + url);
		// ProvInfo code becomes 0000 once the reply parses as JSON and 9999 on any failure. Its
		// message is set only on failure.
		ProvInfo pro = new ProvInfo();
		List<Map<String, Object>> bankList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> provList = new ArrayList<Map<String, Object>>();
		Map<String, Object> cityMap;
		List<Map<String, Object>> cityList = new ArrayList<Map<String, Object>>();
		byte[] data = null;
		String result = "";
		try {
			data = HttpConnection.getHttpConnection().doHttpRequest(1, url, send_map);

			if (data != null) {
				result = new String(data, "UTF-8");
				Utils.logDebug("@@@@@@@@@@@@@"+result);
				JSONObject jsonObject = new JSONObject(result);
				// This is set before the lists are read, and any later exception overwrites it
				// with 9999 in the handler. By then bankList may already be set on pro.
				pro.setCode("0000");
				/**
				 * 获取银行列表
				 */
				JSONArray banks = jsonObject.getJSONArray("bankList");
				// Bank entries reuse the cityMap variable, but each iteration assigns a new map,
				// so the list entries are independent.
				for (int i = 0; i < banks.length(); i++) {

					JSONObject item = (JSONObject) banks.opt(i);
					cityMap = new HashMap<String, Object>();
					cityMap.put("bankId", jsonIsNull(item, "bankId"));
					cityMap.put("bankName", jsonIsNull(item, "bankName"));
					bankList.add(cityMap);
				}

				/**
				 * 设置银行列表
				 */
				pro.setBankList(bankList);

				JSONArray arr = jsonObject.getJSONArray("data");

				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = (JSONObject) arr.opt(i);
					Map<String, Object> provMap = new HashMap<String, Object>();

					// "province" has the form "id|name"
					String prov = jsonIsNull(item, "province");
					// split takes a regex, so the pipe is escaped; for "11|Name" this gives ["11",
					// "Name"]. A value without a pipe, including the empty string returned for a
					// missing key, yields one element. parse[1] then throws and the whole call
					// ends with code 9999.
					String[] parse = prov.split("\\|");

					provMap.put("province_id", parse[0]);
					provMap.put("province_name", parse[1]);

					List<Map<String, Object>> listCity = new ArrayList<Map<String, Object>>();

					JSONArray cityJson = item.getJSONArray("cityList");
					for (int j = 0; j < cityJson.length(); j++) {

						JSONObject object = (JSONObject) cityJson.opt(j);
						cityMap = new HashMap<String, Object>();
						cityMap.put("cityId", jsonIsNull(object, "cityId"));
						cityMap.put("cityName", jsonIsNull(object, "cityName"));
						listCity.add(cityMap);
					}
					// Each province map holds its cities as a nested list under the key city.
					provMap.put("city", listCity);
					provList.add(provMap);

				}
				pro.setProvList(provList);

			} else {
				pro.setMessage("服务器返回数据异常！");
				pro.setCode("9999");
			}
		} catch (Exception e) {
			// Only Exception is caught here and nothing is printed, so the cause of a 9999 result
			// is not logged.
			pro.setMessage("系统繁忙！");
			pro.setCode("9999");
		}

		return pro;

	}
	/**
	 * 
	 * 获取json数据
	 */
	public static String jsonIsNull(JSONObject json, String key) throws JSONException{
		// Returns an empty string when json is null, when the key is absent, or when its value is
		// JSON null. isNull covers the last two cases, so getString is reached only for a present,
		// non-null value.
		String result = "";
		if(json != null && !json.isNull(key)){
				result = json.getString(key);
		}
		
		return result;
	}

	/**
	 * 
	 * 获取绑定的银行卡
	 */
	public static List<Map<String, Object>> getSavebank(Map<String, String> map) {

		String serverUrl = Consts.DRAWURL+"p2p/appAddBankCardAction.action";
		Utils.logDebug("@@@@@@@@@@@@@@@@@@===" + serverUrl + map);

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// On any failure this single map is the only entry, with resultCode 111 for local errors
		// or the server's code otherwise.
		Map<String, Object> map_backCard = new HashMap<String, Object>();
		try {
			byte[] data = null;
			data = HttpConnection.getHttpConnection().doHttpRequest(1, serverUrl, map);

			if (data != null) {
				String msg = new String(data, "UTF-8");
				Utils.logDebug("@@@@@@@@@@@@@@@@@@@@@====="+msg);
				JSONObject jsonObject = new JSONObject(msg);

				// Unlike mentionNowSign, this endpoint reports its outcome as resultCode and
				// resultMessage.
				String code = Utils.jsonIsNull(jsonObject, "resultCode");
				System.out.println("code="+code);
				
				if (!TextUtils.isEmpty(code) && "0000".equals(code)) {
					
					JSONArray arr = jsonObject.getJSONArray("bankList");
					// An empty bankList yields one placeholder with id -1. Unlike mentionNowSign's
					// placeholder, it carries resultCode 8888 and a resultMessage, so callers can
					// tell "no cards" apart from a card list.
					if (arr.length() == 0) {
						map_backCard = new HashMap<String, Object>();
						map_backCard.put("bankName", "无绑定银行卡");
						map_backCard.put("bankDesc", "");
						map_backCard.put("id", "-1");
						map_backCard.put("accountId", "无银行卡绑定信息");
						map_backCard.put("accountName", "无账户绑定信息");
						map_backCard.put("resultCode", "8888");
						map_backCard.put("resultMessage", "无银行卡绑定信息");
						result.add(map_backCard);
						return result;
					}

					// Every real card entry is tagged 0000, so each row of a successful reply
					// looks alike to callers.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = (JSONObject) arr.opt(i);
						map_backCard = new HashMap<String, Object>();
						map_backCard.put("bankName", Utils.jsonIsNull(item, "bankName"));
						map_backCard.put("bankDesc", Utils.jsonIsNull(item, "bankDesc"));
						map_backCard.put("id", Utils.jsonIsNull(item, "id"));
						map_backCard.put("accountId",Utils.jsonIsNull(item, "accountId"));
						map_backCard.put("accountName",Utils.jsonIsNull(item, "accountName"));
						map_backCard.put("resultCode", "0000");
						result.add(map_backCard);
					}
				} else {
					msg = Utils.jsonIsNull(jsonObject, "resultMessage");
					map_backCard.put("resultMessage", msg);
					map_backCard.put("resultCode", code);
					result.add(map_backCard);
				}
			} else {
				map_backCard.put("resultMessage", "系统繁忙!");
				map_backCard.put("resultCode", "111");
				result.add(map_backCard);

			}
		} catch (HttpResponseException e) {
			map_backCard.put("resultMessage", "系统繁忙!");
			map_backCard.put("resultCode", "111");
			result.add(map_backCard);

			e.printStackTrace();
		} catch (ClientProtocolException e) {
			map_backCard.put("resultMessage", "数据提交格式异常");
			map_backCard.put("resultCode", "111");
			result.add(map_backCard);

			e.printStackTrace();
		} catch (IOException e) {
			map_backCard.put("resultMessage", "通讯异常,请确认是否连接网络");
			map_backCard.put("resultCode", "111");
			result.add(map_backCard);

			e.printStackTrace();
		} catch (JSONException e) {
			map_backCard.put("resultMessage", "服务器返回数据异常");
			map_backCard.put("resultCode", "111");
			result.add(map_backCard);

			e.printStackTrace();
		} catch (Exception e) {
			map_backCard.put("resultMessage", "系统繁忙!");
			map_backCard.put("resultCode", "111");
			result.add(map_backCard);
			e.printStackTrace();
		}
		return result;
	}

}
