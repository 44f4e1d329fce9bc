/*
 * Sends the app's payment, bank-list, SMS-code and server-address requests as asynchronous HTTP
 * POSTs and turns each response into a call on one shared PayServiceListener. A request method
 * builds RequestParams, either from a map made by Utils.getResultMap or as given by the caller,
 * and posts it to a path under GlobalDefine.HOST_URL or to a caller-given URL. Its callbacks
 * usually close a progress indicator or dialog, then classify the body: JSON bodies go through
 * getCode and getMsg, which look for a code and message at the top level or inside a nested
 * unsPayResponse or resultCode object. Results arrive as an integer code plus a payload, and many
 * error cases come through onSuccess with an error code rather than through onFailure. The
 * listener must be set before a response arrives, and getP2PServerURL must succeed before
 * getP2PServerDate, whose result in turn sets the user id that getquickPayCardList sends.
 */
package com.jalvetra.pay.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.ProdouceConstantP2P;
import com.jalvetra.pay.model.User;
import com.jalvetra.pay.network.AsyncHttpResponseHandler;
import com.jalvetra.pay.network.RequestParams;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付接口
 *
 */

public class PayService {
    /**
     * Receives the result of every request. It is read when a response arrives, not when the
     * request is sent, so a listener swapped in between gets the earlier request's result. If it
     * is left null, the first callback that reports a result throws NullPointerException.
     */
    public PayServiceListener mPayServiceListener;
    /**
     * Lazily created single instance returned by getInstance. Because every caller gets this one
     * object, every caller also shares one listener and one set of getBankList results.
     */
    private static PayService mPayService = null;
    /**
     * Written and read only inside getBankList's success handler, where it points at the quictList
     * entry being copied.
     */
    JSONObject bankJson = null;

    /**
     * Scratch map for the bank entry getBankList is building. Each accepted entry gets a new map,
     * so entries already added to list_map are not changed. The local variables named map in the
     * request methods shadow this field and do not touch it.
     */
    Map<String, Object> map = null;
    /**
     * Result list of getBankList. It is replaced with a new list on each successful response and
     * handed to the listener itself, so the listener holds the same object this field points at
     * until the next response.
     */
    List<Map<String, Object>> list_map = null;

    /**
     * Copy of the flag passed to the getBankList call whose response is being handled; it decides
     * the "flag" value written into each bank entry.
     */
    private int mobile_flag;

    /**
     * The outer null test skips locking once the instance exists. The second test runs while
     * holding the class lock, so two threads that both saw null cannot each build an instance.
     */
    public static PayService getInstance() {
        if (mPayService == null)
            synchronized (PayService.class) {
                if (mPayService == null)
                    mPayService = new PayService();
            }
        return mPayService;
    }

    /**
     * 网银支付
     */
    public void ebankPay(String paramString) {
        // Sends every key/value pair that Utils.getResultMap produces from the stored source
        // parameter followed by paramString, unchanged, and logs each pair. paramString is
        // appended with String.concat, so a null argument throws NullPointerException before any
        // request is made.
        RequestParams params = new RequestParams();

        Map<String, String> map = Utils.getResultMap(PayApplication.appme.getSource_param()
                .concat(paramString));

        for (String key : map.keySet()) {
            params.put(key, map.get(key));
            Utils.logDebug(key + ">>>>>" + map.get(key));
        }

        String requestUrl = GlobalDefine.HOST_URL + "/page/paycenter/netBankInpour.do";

        // Nothing is parsed here. The raw response body goes to the listener with
        // MESSAGE_EBANK_PAY_OK, and a transport failure forwards the handler's failure text to
        // onFailure.
        Utils.getAsyncHttpClientInstace().post(requestUrl, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Utils.closeProgerss();
                        Utils.logDebug("response>>>>>>" + content);
                        mPayServiceListener.onSuccess(GlobalDefine.MESSAGE_EBANK_PAY_OK, content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Utils.closeProgerss();
                        mPayServiceListener.onFailure(content);
                    }

                });
    }

    /**
     * Callback contract for all request results. code says which request and outcome occurred, and
     * data carries a payload whose type depends on the code: a raw body String, a message, a list
     * of maps, a transaction id, a ProdouceConstantP2P instance or null. onFailure receives only a
     * message text, which may be null.
     */
    public interface PayServiceListener {
        public void onSuccess(int code, Object data);

        public void onFailure(String errorMsg);
    }

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private PayService() {

    }

    /**
     * 余额支付
     *
     * @param paramString
     * @return
     */
    public boolean yePay(String paramString) {
        // Builds the request from the same source-parameter-plus-argument map as ebankPay, with
        // two keys rewritten. amount is parsed as a double and reformatted by Utils.decFormat with
        // the pattern "#.00". transId is replaced by the id stored in PayApplication, whatever the
        // string held. A non-numeric amount makes Double.valueOf throw NumberFormatException to
        // the caller before anything is posted.
        RequestParams params = new RequestParams();

        Map<String, String> map = Utils.getResultMap(PayApplication.appme.getSource_param()
                .concat(paramString));

        for (String key : map.keySet()) {
            if (key.equals("amount")) {
                params.put(key, Utils.decFormat("#.00", Double.valueOf(map.get(key))));
            } else if (key.equals("transId")) {
                params.put(key, PayApplication.appme.getTransid());
            } else {
                params.put(key, map.get(key));
            }
        }

        String requestUrl = GlobalDefine.HOST_URL + "/page/app/unsApp.action?dispatch=balancePay";
        Utils.logDebug("yepay params>>>" + requestUrl + params);
        Utils.getAsyncHttpClientInstace().post(requestUrl, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Utils.closeProgerss();
                        try {
                            Utils.logDebug("yepay content>>>>>>>>>>>>" + content);
                            JSONObject jsonObject = new JSONObject(content);
                            // Outcomes are checked in this order. A "0000" code, compared ignoring
                            // case, is success with no payload. Otherwise a non-empty balance
                            // refreshes the stored user and reports MESSAGE_YE_PAY_BALANCE_LACK
                            // with the server message. Anything else is a failure carrying that
                            // message.
                            String returnCode = getCode(jsonObject);
                            if ("0000".equalsIgnoreCase(returnCode)) {
                                Utils.logDebug("yepay returnCode>>>>>>>>>>>>" + returnCode);
                                mPayServiceListener.onSuccess(GlobalDefine.MESSAGE_YE_PAY_OK, null);
                            } else if (jsonIsNull(jsonObject, "balance") != null
                                    && !"".equals(jsonIsNull(jsonObject, "balance"))) {
                                // jsonIsNull never returns null, so only the empty-string test
                                // decides this branch. The stored user is replaced through
                                // UserService before the listener is called; absent fields become
                                // "".
                                String userName = jsonIsNull(jsonObject, "username");
                                String mail = jsonIsNull(jsonObject, "mail");
                                String phone = jsonIsNull(jsonObject, "phone");
                                String balance = jsonIsNull(jsonObject, "balance");
                                String defaultSubAccountId = jsonIsNull(jsonObject,
                                        "defaultSubAccountId");
                                User user = new User(userName, mail, phone, balance,
                                        defaultSubAccountId);
                                UserService.getInstance().setUser(user);
                                mPayServiceListener.onSuccess(GlobalDefine.MESSAGE_YE_PAY_BALANCE_LACK,
                                        getMsg(jsonObject));
                            } else {
                                // A server message containing "当日已累计" reaches the listener as
                                // "帐号或密码错误" instead. A null or empty message is passed on
                                // unchanged.
                                String onFailureMsg = getMsg(jsonObject);
                                if (!TextUtils.isEmpty(onFailureMsg)
                                        && onFailureMsg.indexOf("当日已累计") != -1) {
                                    onFailureMsg = "帐号或密码错误";
                                }
                                mPayServiceListener.onFailure(onFailureMsg);
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON ends here, as does a nested unsPayResponse
                            // or resultCode value that is not an object. Any other exception falls
                            // to the next catch as "data error". An exception thrown from the
                            // listener's own onSuccess also lands in these catches, so the
                            // listener then receives onFailure as well.
                            e.printStackTrace();
                            mPayServiceListener.onFailure("json format error");
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPayServiceListener.onFailure("data error");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        error.printStackTrace();
                        Utils.closeProgerss();
                        Utils.logDebug(error.getMessage() + "pay error>>>>" + content);
                        // A failure is treated specially only when its text exactly equals this
                        // connection-timeout message. It then becomes PAY_STATUS_WAITCONFIRM,
                        // delivered through onSuccess with a text asking the user to confirm the
                        // payment result with the merchant. Every other failure text is forwarded
                        // to onFailure as is.
                        if (Utils.isunNull(content)
                                && content.equals("链接超时，请确认网络正常后重试")) {
                            mPayServiceListener.onSuccess(GlobalDefine.PAY_STATUS_WAITCONFIRM,
                                    "支付超时,请联系商户确认支付结果");
                        } else {
                            mPayServiceListener.onFailure(content);
                        }

                    }

                });
        // Returns true as soon as post returns; the payment outcome arrives only through the
        // listener.
        return true;
    }

    /**
     * 快捷支付
     *
     * @param params
     */

    public void shortPay(RequestParams params, String psd, String amount) {
        // The endpoint depends on psd. When Utils.isunNull(psd) is true, the unsApp
        // quickPayRequest dispatch is used; otherwise the linkbank quickPayRequest path is used.
        // params are posted exactly as the caller built them.
        String requestUrl = "";
        if (Utils.isunNull(psd)) {
            requestUrl = GlobalDefine.HOST_URL
                    + "/page/app/unsApp.action?dispatch=quickPayRequest";
        } else {
            requestUrl = GlobalDefine.HOST_URL + "/page/linkbank/quickPayRequest.action";
        }
        Utils.logDebug(params + "requestUrl>>>>" + requestUrl);
        // As in ebankPay, the raw body goes to the listener with MESSAGE_SHORTCUT_PAY_OK and no
        // return code is checked, so the caller must interpret it.
        Utils.getAsyncHttpClientInstace().post(requestUrl, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Utils.closeProgerss();
                        Utils.logDebug("response>>>>>>" + content);
                        mPayServiceListener.onSuccess(GlobalDefine.MESSAGE_SHORTCUT_PAY_OK, content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Utils.closeProgerss();
                        mPayServiceListener.onFailure(content);
                    }

                });
    }

    /**
     * 验证密码
     *
     * @param params
     */
    public void checkPsd(RequestParams params) {
        // Posts the caller's params to the validatePayPass dispatch and logs them first.
        Utils.logDebug("check psd params>>>>" + params);

        Utils.getAsyncHttpClientInstace().post(
                GlobalDefine.HOST_URL + "/page/app/unsApp.action?dispatch=validatePayPass",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Utils.closeProgerss();
                        Utils.logDebug("check pas content>>>>" + content);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(content);
                            String returnCode = getCode(jsonObject);
                            // A "0000" code, compared ignoring case, yields MESSAGE_WEBCHECK_PSD
                            // with "check success". Any other code, or none, sends the server
                            // message to onFailure; that message is null when getMsg finds none.
                            if ("0000".equalsIgnoreCase(returnCode)) {
                                Utils.logDebug("yepay returnCode>>>>>>>>>>>>" + returnCode);
                                mPayServiceListener.onSuccess(GlobalDefine.MESSAGE_WEBCHECK_PSD,
                                        "check success");
                            } else {
                                mPayServiceListener.onFailure(getMsg(jsonObject));

                            }
                        } catch (JSONException e) {
                            // Parse errors and other exceptions differ only in the fixed text sent
                            // to onFailure: "服务器异常" for JSONException and "系统异常" for anything
                            // else.
                            e.printStackTrace();
                            mPayServiceListener.onFailure("服务器异常");

                        } catch (Exception e) {
                            e.printStackTrace();
                            mPayServiceListener.onFailure("系统异常");
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {

                        super.onFailure(error, content);
                        Utils.closeProgerss();
                        mPayServiceListener.onFailure(content);

                    }
                });

    }

    /**
     * 网银支付类型查询
     */
    public void queryPayType(String queryString) {
        // Unlike ebankPay, the map here is built from queryString alone, without the stored source
        // parameter.
        RequestParams params = new RequestParams();

        Map<String, String> map = Utils.getResultMap(queryString);

        for (String key : map.keySet()) {
            params.put(key, map.get(key));
        }

        String requestUrl = GlobalDefine.HOST_URL + "/page/linkbank/netQueryTransStatus.action";

        Utils.getAsyncHttpClientInstace().post(requestUrl, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Utils.closeProgerss();
                        Utils.logDebug("response>>>>>>" + content);
                        try {
                            if (Utils.isunNull(content)) {
                                // The body here is pipe-delimited text, not JSON. split takes a
                                // regex, so the bar is escaped. Field 3 holds the return code and
                                // field 5 the status; for example, "a|b|c|0000|d|3" splits into
                                // six fields and reports "success".
                                String[] mobile_Result = content.split("\\|");
                                // A return code other than "0000" is not treated as a failure
                                // here; it is reported as "wait" through onSuccess.
                                if ("0000".equals(mobile_Result[3])) {
                                    String status = mobile_Result[5];
                                    Utils.logDebug(">>>" + mobile_Result[3]);
                                    // Every outcome is reported through onSuccess with code 1003.
                                    // Status "3" gives "success", "4" gives "fail", "6" gives
                                    // "cancel", and "0" or any other status gives "wait".
                                    if (status.equals("3")) {
                                        mPayServiceListener.onSuccess(1003,
                                                "success");
                                    } else if (status.equals("0")) {
                                        mPayServiceListener.onSuccess(1003,
                                                "wait");
                                    } else if (status.equals("4")) {
                                        mPayServiceListener.onSuccess(1003,
                                                "fail");
                                    } else if (status.equals("6")) {
                                        mPayServiceListener.onSuccess(1003,
                                                "cancel");
                                    } else {
                                        mPayServiceListener.onSuccess(1003,
                                                "wait");
                                    }

                                } else {
                                    mPayServiceListener.onSuccess(1003,
                                            "wait");
                                }
                            } else {
                                mPayServiceListener.onFailure("data error");
                            }

                        } catch (Exception e) {
                            // A body with fewer than six fields throws
                            // ArrayIndexOutOfBoundsException and lands here. split also drops
                            // trailing empty fields, so "a|b|c|0000|d|" yields only five. The
                            // handler then calls its own onFailure, which closes the progress
                            // indicator again and sends "data error" to the listener.
                            e.printStackTrace();
                            Utils.closeProgerss();
                            onFailure(e, "data error");
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Utils.closeProgerss();
                        mPayServiceListener.onFailure(content);
                    }

                });
    }

    /**
     * 获取短信验证码
     *
     * @param phone
     */
    public void sendSMSCode(String phone) {

        RequestParams params = new RequestParams();
        // Only the phone number is posted, as phoneNo. Neither callback calls Utils.closeProgerss,
        // so no progress indicator is closed by this request.
        params.put("phoneNo", phone);

        Utils.getAsyncHttpClientInstace().post(
                GlobalDefine.HOST_URL + "/client/sendSmsVericode.do", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Utils.logDebug("sms>>>>>" + content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // Only an exact "0000", compared case-sensitively here, counts as
                            // success and is reported with MESSAGE_MISC_SMSCODE_SUCCESS and no
                            // payload.
                            if ("0000".equals(getCode(jsonObject))) {
                                mPayServiceListener.onSuccess(GlobalDefine.MESSAGE_MISC_SMSCODE_SUCCESS, null);
                            } else {
                                mPayServiceListener.onFailure(getMsg(jsonObject));
                            }
                        } catch (JSONException e) {
                            // Parse and other errors go through this handler's own onFailure,
                            // which forwards the fixed text "短信校验码获取错误" to the listener; the
                            // exception object reaches only the superclass.
                            e.printStackTrace();
                            onFailure(e, "短信校验码获取错误");
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e, "短信校验码获取错误");
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        mPayServiceListener.onFailure(content);
                    }

                });

    }

    public void miscYePay(String param) {
        // Builds the same parameters as yePay: amount is reformatted and transId is replaced by
        // PayApplication's stored id. It posts to the same balancePay dispatch and differs only in
        // how the response is classified.
        RequestParams params = new RequestParams();

        Map<String, String> map = Utils.getResultMap(PayApplication.appme.getSource_param()
                .concat(param));

        for (String key : map.keySet()) {
            if (key.equals("amount")) {
                params.put(key, Utils.decFormat("#.00", Double.valueOf(map.get(key))));
            } else if (key.equals("transId")) {
                params.put(key, PayApplication.appme.getTransid());
            } else {
                params.put(key, map.get(key));
            }
        }

        Utils.logDebug("misc yepay>>>>>>" + params);

        String requestUrl = GlobalDefine.HOST_URL + "/page/app/unsApp.action?dispatch=balancePay";
        Utils.getAsyncHttpClientInstace().post(requestUrl, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Utils.closeProgerss();
                        try {
                            Utils.logDebug("misc yepay content>>>>>>>>>>>>" + content);
                            JSONObject jsonObject = new JSONObject(content);
                            String returnCode = getCode(jsonObject);
                            // "0000" gives MESSAGE_MISC_PAY_OK and "1002" gives
                            // GlobalDefine.RESTAR_LOGIN, both through onSuccess; any other code
                            // sends the server message to onFailure. Unlike yePay, there is no
                            // balance branch and no message rewriting.
                            if ("0000".equalsIgnoreCase(returnCode)) {
                                mPayServiceListener.onSuccess(GlobalDefine.MESSAGE_MISC_PAY_OK, null);
                            } else if (Utils.isunNull(returnCode)
                                    && "1002".equals(returnCode)) {

                                mPayServiceListener.onSuccess(GlobalDefine.RESTAR_LOGIN, null);
                            } else {
                                String onFailureMsg = getMsg(jsonObject);

                                mPayServiceListener.onFailure(onFailureMsg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mPayServiceListener.onFailure("json format error");
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPayServiceListener.onFailure("data error");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        error.printStackTrace();
                        Utils.closeProgerss();
                        Utils.logDebug(error.getMessage() + "misc pay error>>>>" + content);
                        // Same timeout handling as yePay: only the exact connection-timeout text
                        // becomes PAY_STATUS_WAITCONFIRM, and anything else goes to onFailure.
                        if (Utils.isunNull(content)
                                && content.equals("链接超时，请确认网络正常后重试")) {
                            mPayServiceListener.onSuccess(GlobalDefine.PAY_STATUS_WAITCONFIRM,
                                    "支付超时,请联系商户确认支付结果");
                        } else {
                            mPayServiceListener.onFailure(content);
                            Utils.logDebug(error.getMessage() + "pay error>>>>" + content);
                        }
                    }
                });
    }

    public void getquickPayCardList() {
        RequestParams params = new RequestParams();
        // Sends GlobalDefine.USER_ID as userId. That value is set by a successful
        // getP2PServerDate, so before then it holds whatever GlobalDefine starts it with.
        params.put("userId", GlobalDefine.USER_ID);

        Utils.logDebug("@@@@@@@@@@@@@@!!!!!" + GlobalDefine.HOST_URL
                + "/client/page/linkbank/quickPayCardList.do" + params);
        Utils.getAsyncHttpClientInstace()
                .post(GlobalDefine.HOST_URL + "/client/page/linkbank/quickPayCardList.do",
                        params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                // Unlike the payment calls, neither callback closes a progress
                                // indicator.
                                super.onSuccess(content);

                                Utils.logDebug("@@@@@@@@@@@@@@快捷支付列表" + content);

                                try {

                                    JSONObject jsonObject = new JSONObject(content);
                                    String returnCode = getCode(jsonObject);
                                    // For a "0000" code, each quickpayBankList entry becomes a map
                                    // with the keys cardNo, cardType, bankName, bankCode and
                                    // paramlist. Absent or null fields become "" through
                                    // jsonIsNull. A missing quickpayBankList array or bankInfo
                                    // object throws, and the whole response is then reported as an
                                    // error.
                                    if (Utils.isunNull(returnCode)
                                            && "0000"
                                            .equalsIgnoreCase(returnCode)) {
                                        JSONArray jsonArray = jsonObject
                                                .getJSONArray("quickpayBankList");
                                        List<Map<String, String>> bankList = new ArrayList<Map<String, String>>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsObject = jsonArray.getJSONObject(i);
                                            Map<String, String> bankMap = new HashMap<String, String>();
                                            String cardNo = jsonIsNull(jsObject, "cardNo");
                                            String cardType = jsonIsNull(jsObject, "cardType");
                                            String paramlist = jsonIsNull(jsObject, "paramlist");
                                            JSONObject bankJsonObject = jsObject
                                                    .getJSONObject("bankInfo");
                                            String bankName = jsonIsNull(bankJsonObject, "bankName");
                                            String bankCode = jsonIsNull(bankJsonObject, "bankCode");
                                            bankMap.put("cardNo", cardNo);
                                            bankMap.put("cardType", cardType);
                                            bankMap.put("bankName", bankName);
                                            bankMap.put("bankCode", bankCode);
                                            bankMap.put("paramlist", paramlist);
                                            Utils.logDebug(paramlist + "快捷银行>>>>" + cardNo);

                                            bankList.add(bankMap);
                                        }
                                        // The listener gets a List<Map<String, String>> under
                                        // Utils.QUICK_PAY_CARD_LIST_SERVICE; an empty array yields
                                        // an empty list, not an error.
                                        mPayServiceListener.onSuccess(
                                                Utils.QUICK_PAY_CARD_LIST_SERVICE, bankList);
                                    } else {
                                        // Non-success codes never reach onFailure here. "1002" is
                                        // passed as the literal code 1002 rather than
                                        // GlobalDefine.RESTAR_LOGIN, and any other code becomes
                                        // QUERY_SHORT_BAKNLIST_ERROR with the server message.
                                        if (Utils.isunNull(returnCode)
                                                && "1002".equals(returnCode)) {
                                            mPayServiceListener.onSuccess(
                                                    1002, null);
                                        } else {
                                            mPayServiceListener
                                                    .onSuccess(GlobalDefine.QUERY_SHORT_BAKNLIST_ERROR,
                                                            getMsg(jsonObject));
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Exceptions are also reported through onSuccess with
                                    // QUERY_SHORT_BAKNLIST_ERROR, using "服务器异常..." for JSON errors
                                    // and "系统异常..." for others. Only a transport failure reaches
                                    // onFailure.
                                    e.printStackTrace();
                                    mPayServiceListener.onSuccess(GlobalDefine.QUERY_SHORT_BAKNLIST_ERROR,
                                            "服务器异常...");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mPayServiceListener.onSuccess(GlobalDefine.QUERY_SHORT_BAKNLIST_ERROR,
                                            "系统异常...");
                                }

                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                mPayServiceListener.onFailure(content);
                            }

                        });
    }

    public boolean getBankList(String url, int flag) {
        // Posts an empty parameter set to the caller's full URL, so url must already carry any
        // query it needs. flag is only stored and copied into the results.
        RequestParams params = new RequestParams();

        Utils.logDebug("@@@@@@@@@@@@@@@===" + url);
        Utils.getAsyncHttpClientInstace().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // flag is captured per call, so the entries built from this response carry the
                // flag of the call that sent it. For example, flag 1 gives "1", and any other
                // value, such as 2, gives "0".
                mobile_flag = flag;
                Utils.closeProgerss();
                try {
                    Utils.logDebug("yepay content>>>>>>>>>>>>" + content);
                    JSONObject jsonObject = new JSONObject(content);
                    String returnCode = getCode(jsonObject);
                    // A "0000" code, compared ignoring case, builds the list. "1002" gives
                    // RESTAR_LOGIN through onSuccess, and other codes send the server message to
                    // onFailure.
                    if (Utils.isunNull(returnCode)
                            && "0000".equalsIgnoreCase(returnCode)) {
                        // Results are built in the instance fields list_map, map and bankJson, and
                        // each response replaces them.
                        list_map = new ArrayList<Map<String, Object>>();
                        JSONArray jsonArray = jsonObject.getJSONArray("quictList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            bankJson = jsonArray.getJSONObject(i);
                            // getString throws when bankCode is absent, which fails the whole list
                            // with "json format error". Entries whose code Utils.isunNull rejects
                            // are left out.
                            String bankcode = bankJson.getString("bankCode");
                            if (Utils.isunNull(bankcode)) {
                                map = new HashMap<String, Object>();
                                // getString also throws for a missing bankName, id or linkCode,
                                // which fails the whole response in the same way as a missing
                                // bankCode.
                                map.put("bankName", bankJson.getString("bankName"));
                                map.put("bankCode", bankJson.getString("bankCode"));
                                map.put("id", bankJson.getString("id"));
                                map.put("linkCode", bankJson.getString("linkCode"));
                                map.put("flag", mobile_flag == 1 ? "1" : "0");
                                list_map.add(map);
                            }
                        }
                        mPayServiceListener.onSuccess(GlobalDefine.MESSAGE_SHORTCUT_BANK_LIST, list_map);
                    } else {
                        if (Utils.isunNull(returnCode)
                                && "1002".equals(returnCode)) {

                            mPayServiceListener.onSuccess(GlobalDefine.RESTAR_LOGIN, null);
                        } else {
                            String onFailureMsg = getMsg(jsonObject);
                            mPayServiceListener.onFailure(onFailureMsg);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mPayServiceListener.onFailure("json format error");
                } catch (Exception e) {
                    e.printStackTrace();
                    mPayServiceListener.onFailure("data error");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Utils.closeProgerss();
                mPayServiceListener.onFailure(content);

            }

        });
        // Returns true as soon as post returns; the list arrives only through the listener.
        return true;
    }

    /**
     * 快捷短信验证码
     *
     * @param params
     */

    public void quickNetPayValidCode(RequestParams params) {
        // Posts the caller's params unchanged. "0000" gives MESSAGE_MISC_SMSCODE_SUCCESS, "1002"
        // gives RESTAR_LOGIN, and anything else sends the server message to onFailure. Neither
        // callback closes a progress indicator.
        Utils.logDebug(GlobalDefine.HOST_URL + "/page/quickpay/quickNetPayValidCode.do"
                + "@@@@@@@@@@@@smsparams>>>" + params);
        Utils.getAsyncHttpClientInstace()
                .post(GlobalDefine.HOST_URL + "/page/quickpay/quickNetPayValidCode.do", params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                Utils.logDebug("content>>>>>>>>>>" + content);

                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    String returnCode = getCode(jsonObject);
                                    if (Utils.isunNull(returnCode)
                                            && "0000"
                                            .equals(returnCode)) {
                                        mPayServiceListener.onSuccess(GlobalDefine.MESSAGE_MISC_SMSCODE_SUCCESS, null);
                                    } else if (Utils.isunNull(returnCode)
                                            && "1002".equals(returnCode)) {
                                        mPayServiceListener.onSuccess(GlobalDefine.RESTAR_LOGIN,
                                                null);
                                    } else {
                                        mPayServiceListener.onFailure(getMsg(jsonObject));
                                    }

                                } catch (JSONException e) {
                                    // Exceptions go through this handler's own onFailure, so the
                                    // listener gets "json format error" or "data error" as its
                                    // failure text.
                                    e.printStackTrace();
                                    onFailure(e, "json format error");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onFailure(e, "data error");
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                mPayServiceListener.onFailure(content);
                            }
                        });

    }

    /**
     * get系统时间
     *
     * @return
     */

    @SuppressLint("SimpleDateFormat")
    public String getsysTime() {
        // A new SimpleDateFormat is built on each call, so calls share no formatter state. HH is
        // the 24-hour field in the device's default time zone, so a quarter past three in the
        // afternoon prints as 15:15:00.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return df.format(new Date());
    }

    /**
     * 快捷支付
     *
     * @param params
     */

    public void quickNetPay(RequestParams params) {
        // The code mapping matches quickNetPayValidCode, except that success is
        // MESSAGE_SHORTCUT_PAY_OK with "success" and the progress indicator is closed.
        Utils.logDebug(GlobalDefine.HOST_URL + "/page/quickpay/quickNetPay.do"
                + "@@@@@@@@@@@@@@@@@@netpay>>>>" + params);
        Utils.getAsyncHttpClientInstace()
                .post(GlobalDefine.HOST_URL + "/page/quickpay/quickNetPay.do", params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                Utils.closeProgerss();
                                Utils.logDebug("@@@@@@@@@@@@@@@@@@pay content>>>>>>>>>>" + content);

                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    String returnCode = getCode(jsonObject);
                                    if (Utils.isunNull(returnCode)
                                            && "0000"
                                            .equals(returnCode)) {
                                        mPayServiceListener.onSuccess(GlobalDefine.MESSAGE_SHORTCUT_PAY_OK,
                                                "success");
                                    } else if (Utils.isunNull(returnCode)
                                            && "1002".equals(returnCode)) {
                                        mPayServiceListener.onSuccess(GlobalDefine.RESTAR_LOGIN,
                                                null);
                                    } else {
                                        String onFailureMsg = getMsg(jsonObject);
                                        mPayServiceListener.onFailure(onFailureMsg);
                                    }

                                } catch (JSONException e) {
                                    // These catches call the handler's onFailure, so the timeout
                                    // check below also sees them. Their texts differ from the
                                    // timeout message, so the listener receives onFailure.
                                    e.printStackTrace();
                                    onFailure(e, "json format error");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onFailure(e, "data error");
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                Utils.closeProgerss();
                                Utils.logDebug(error.getMessage() + "pay error>>>>" + content);
                                // A transport failure whose text equals the connection-timeout
                                // message becomes PAY_STATUS_WAITCONFIRM through onSuccess, with
                                // the text asking the user to confirm the result with the
                                // merchant.
                                if (Utils.isunNull(content)
                                        && content.equals("链接超时，请确认网络正常后重试")) {
                                    mPayServiceListener.onSuccess(GlobalDefine.PAY_STATUS_WAITCONFIRM,
                                            "支付超时,请联系商户确认支付结果");
                                } else {
                                    mPayServiceListener.onFailure(content);
                                }

                            }

                        });
    }

    /**
     * 快捷支付确认
     *
     * @param params
     */

    public void quickNetPayPwd(RequestParams params) {
        // Uses the same response mapping as quickNetPay but posts to quickNetPayPwd.do. A
        // transport failure is always forwarded to onFailure here; the timeout text gets no
        // special handling.
        Utils.logDebug("netpay>>>>" + params);

        Utils.getAsyncHttpClientInstace()
                .post(GlobalDefine.HOST_URL + "/page/quickpay/quickNetPayPwd.do", params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                Utils.closeProgerss();
                                Utils.logDebug("pay password content>>>>>>>>>>" + content);

                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    String returnCode = getCode(jsonObject);
                                    if (Utils.isunNull(returnCode)
                                            && "0000"
                                            .equals(returnCode)) {
                                        mPayServiceListener.onSuccess(GlobalDefine.MESSAGE_SHORTCUT_PAY_OK,
                                                "success");
                                    } else if (Utils.isunNull(returnCode)
                                            && "1002".equals(returnCode)) {
                                        mPayServiceListener.onSuccess(GlobalDefine.RESTAR_LOGIN,
                                                null);
                                    } else {
                                        String onFailureMsg = getMsg(jsonObject);
                                        mPayServiceListener.onFailure(onFailureMsg);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onFailure(e, "json format error");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onFailure(e, "data error");
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                Utils.closeProgerss();
                                mPayServiceListener.onFailure(content);
                            }

                        });
    }

    /**
     * 获取交易流水号
     */

    public void getTransid(RequestParams param, Context context) {
        // Every outcome, including a transport failure, goes to the listener's onSuccess with
        // either REQUEST_TRANSID or REQUEST_TRANSID_ERROR; the listener's onFailure is never
        // called. The callbacks close the dialog through Utils.closeDialog rather than the
        // progress indicator.
        Utils.logDebug("@@@@@@@@@transid param>>>>>" + GlobalDefine.HOST_URL
                + "/client/page/linkbank/payRequest.do" + param);
        Utils.getAsyncHttpClientInstace()
                .post(GlobalDefine.HOST_URL + "/client/page/linkbank/payRequest.do", param,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                Utils.closeDialog();

                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    Utils.logDebug("@@@@@@@@@@@@@@登陆返回信息===" + content);
                                    String returnCode = getCode(jsonObject);
                                    // On "0000", the stored user is replaced before the listener
                                    // receives the transaction id, so the user data is already in
                                    // UserService when REQUEST_TRANSID arrives.
                                    if ("0000".equals(returnCode)) {
                                        String transID = jsonIsNull(jsonObject, "transId");
                                        String userName = jsonIsNull(jsonObject, "username");
                                        String mail = jsonIsNull(jsonObject, "mail");
                                        String phone = jsonIsNull(jsonObject, "phone");
                                        String balance = jsonIsNull(jsonObject, "balance");
                                        String defaultSubAccountId = jsonIsNull(jsonObject,
                                                "defaultSubAccountId");
                                        String accountStatus = jsonIsNull(jsonObject,
                                                "accountStatus");
                                        // getBoolean throws JSONException when mobileStatus is
                                        // missing or not boolean-like. That turns an otherwise
                                        // successful response into REQUEST_TRANSID_ERROR with
                                        // "transidFail" and leaves the stored user unchanged.
                                        boolean mobileStatus = jsonObject
                                                .getBoolean("mobileStatus");
                                        UserService mUserService = UserService.getInstance();
                                        User user = new User(userName, mail, phone,
                                                defaultSubAccountId, balance, mobileStatus,
                                                accountStatus);
                                        mUserService.setUser(user);
                                        mPayServiceListener.onSuccess(GlobalDefine.REQUEST_TRANSID,
                                                transID);
                                    } else {
                                        // A code other than "0000" passes the server message as
                                        // the error payload; it is null when getMsg finds none.
                                        String errorMsg = getMsg(jsonObject);

                                        mPayServiceListener.onSuccess(GlobalDefine.REQUEST_TRANSID_ERROR,
                                                errorMsg);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mPayServiceListener.onSuccess(GlobalDefine.REQUEST_TRANSID_ERROR,
                                            "transidFail");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mPayServiceListener.onSuccess(GlobalDefine.REQUEST_TRANSID_ERROR,
                                            "transidFail");
                                }

                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                Utils.closeDialog();
                                Utils.logDebug("@@@@@@@@@@@@@@登陆返回信息onFailure===" + content);
                                mPayServiceListener.onSuccess(GlobalDefine.REQUEST_TRANSID_ERROR,
                                        "transidFail");

                            }
                        });
    }

    /**
     * 解析json
     *
     * @param jsonObject
     * @return
     * @throws JSONException
     */
    private String getCode(JSONObject jsonObject) throws JSONException {
        // Looks for the code in the top-level object first. Only when Utils.isunNull rejects that
        // result does it look one level down: in unsPayResponse if present and non-null, else in
        // resultCode. For example, {"unsPayResponse":{"returnCode":"0000"}} has no top-level code
        // key, so getResponseCode gives null, and if isunNull rejects null the nested "0000" is
        // returned.
        String returnCode = getResponseCode(jsonObject);
        if (!Utils.isunNull(returnCode)) {
            JSONObject resposeJsonObject;
            if (!jsonObject.isNull("unsPayResponse")) {
                resposeJsonObject = jsonObject.getJSONObject("unsPayResponse");
                returnCode = getResponseCode(resposeJsonObject);
            } else if (!jsonObject.isNull("resultCode")) {
                // getJSONObject throws JSONException when resultCode is present but not an object,
                // such as a string value that isunNull rejected at the top level. The calling
                // handler reports that as a JSON error.
                JSONObject resultCodeObject = jsonObject.getJSONObject("resultCode");
                returnCode = getResponseCode(resultCodeObject);
            } else {
                returnCode = null;
            }
        }

        return returnCode;
    }

    private String getResponseCode(JSONObject jsonObject) throws JSONException {
        // Checks three keys in fixed priority (unsAppReturnCode, then returnCode, then resultCode)
        // and returns the first whose jsonIsNull value Utils.isunNull accepts, else null. For
        // example, {"returnCode":"9999","resultCode":"0000"} yields "9999" if isunNull accepts it.
        return (Utils.isunNull(jsonIsNull(jsonObject, "unsAppReturnCode")) ? jsonIsNull(jsonObject,
                "unsAppReturnCode")
                : ((Utils.isunNull(jsonIsNull(jsonObject, "returnCode")) ? jsonIsNull(jsonObject,
                "returnCode")
                : (Utils.isunNull(jsonIsNull(jsonObject, "resultCode")) ? jsonIsNull(jsonObject,
                "resultCode") : null))));
    }

    private String getMsg(JSONObject jsonObject) throws JSONException {
        // Mirrors getCode with message keys. It checks the top level first, then the nested
        // unsPayResponse or resultCode object, and otherwise returns null, so callers may hand
        // null to onFailure.
        String returnMsg = getResponseMsg(jsonObject);
        if (!Utils.isunNull(returnMsg)) {
            JSONObject resposeJsonObject;
            if (!jsonObject.isNull("unsPayResponse")) {
                resposeJsonObject = jsonObject.getJSONObject("unsPayResponse");
                returnMsg = getResponseMsg(resposeJsonObject);
            } else if (!jsonObject.isNull("resultCode")) {
                JSONObject resultCodeObject = jsonObject.getJSONObject("resultCode");
                returnMsg = getResponseMsg(resultCodeObject);
            } else {
                returnMsg = null;
            }
        }

        return returnMsg;
    }

    private String getResponseMsg(JSONObject jsonObject) throws JSONException {

        // Same priority scheme as getResponseCode, over unsAppReturnMessage, then returnMessage,
        // then resultMessage.
        return (Utils.isunNull(jsonIsNull(jsonObject, "unsAppReturnMessage")) ? jsonIsNull(
                jsonObject, "unsAppReturnMessage")
                : ((Utils
                .isunNull(jsonIsNull(jsonObject, "returnMessage")) ? jsonIsNull(
                jsonObject, "returnMessage")
                : (Utils.isunNull(jsonIsNull(jsonObject, "resultMessage")) ? jsonIsNull(
                jsonObject, "resultMessage") : null))));
    }

    public String jsonIsNull(JSONObject jsonObject, String param) throws JSONException {
        // Returns "" for a key that is absent or holds JSON null, and never returns null. Other
        // values come back through getString, which turns numbers and booleans into text; for
        // example, {"balance":12.5} gives "12.5".
        if (!jsonObject.isNull(param)) {
            return jsonObject.getString(param);
        }
        return "";
    }

    public PayServiceListener getmPayServiceListener() {
        return mPayServiceListener;
    }

    public void setmPayServiceListener(PayServiceListener mPayServiceListener) {
        // Replaces the single listener used by every pending and future request, so set it before
        // calling any request method.
        this.mPayServiceListener = mPayServiceListener;
    }

    /**
     * 获取p2p服务器地址
     */

    public void getP2PServerURL(RequestParams param, Context context, final Handler handler) {
        Utils.logDebug("@@@@@@@@@@@@@@@@url" + GlobalDefine.HOST_URL
                + "/page/financial/getMerchantUrl.action");
        Utils.getAsyncHttpClientInstace().post(
                GlobalDefine.HOST_URL + "/page/financial/getMerchantUrl.action", param,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Utils.closeDialog();
                        Utils.logDebug("@@@@@@@@@@@@@@" + content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // resultCode is read with getString, so a response without it throws
                            // and is reported as REQUEST_P2PServerURL_ERROR with "地址数据获取失败".
                            // drawUrl is read before the code check and is "" when absent.
                            String returnCode = jsonObject.getString("resultCode");
                            String drawUrl = jsonIsNull(jsonObject, "drawUrl");
                            Utils.logDebug("P2PSERVER_URL_HOST>>>>>>>>>>>" + drawUrl);
                            if ("0000".equals(returnCode)) {
                                // On "0000", the URL is stored in the static
                                // GlobalDefine.P2PSERVER_URL_HOST, which getP2PServerDate prepends
                                // to its request path. The listener is told first, then message
                                // 1001 is sent to the caller's handler.
                                GlobalDefine.P2PSERVER_URL_HOST = drawUrl;
                                mPayServiceListener.onSuccess(GlobalDefine.REQUEST_P2PServerURL,
                                        GlobalDefine.P2PSERVER_URL_HOST);
                                Utils.logDebug("1111111111111111111111");

                                Message msg = handler.obtainMessage(1001);
                                handler.sendMessage(msg);
                            } else {
                                // getString throws when rspMsg is absent, so the listener then
                                // gets the fixed "地址数据获取失败" from the catch instead of a server
                                // message.
                                String errorMsg = jsonObject.getString("rspMsg");
                                mPayServiceListener.onSuccess(GlobalDefine.REQUEST_P2PServerURL_ERROR, errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mPayServiceListener.onSuccess(GlobalDefine.REQUEST_P2PServerURL_ERROR, "地址数据获取失败");
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPayServiceListener.onSuccess(GlobalDefine.REQUEST_P2PServerURL_ERROR, "地址数据获取失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Transport failures are also reported through onSuccess with
                        // REQUEST_P2PServerURL_ERROR, not onFailure, and the handler receives no
                        // message on any failure path.
                        super.onFailure(error, content);
                        Utils.closeDialog();
                        Utils.logDebug("@@@@@@@@@@@@@@onFailure" + content);
                        mPayServiceListener.onSuccess(GlobalDefine.REQUEST_P2PServerURL_ERROR, "地址数据获取失败");
                    }

                }

        );
    }

    public void getP2PServerDate(RequestParams param, Context context, final Handler handler) {
        // Posts to P2PSERVER_URL_HOST followed by P2PSERVER_URL_NAME, so it relies on an earlier
        // successful getP2PServerURL having stored the host.
        Utils.logDebug("@@@@@@@@@@@@@@@@@@@@@p2p" + GlobalDefine.P2PSERVER_URL_HOST
                + GlobalDefine.P2PSERVER_URL_NAME + param);

        Utils.getAsyncHttpClientInstace().post(
                GlobalDefine.P2PSERVER_URL_HOST + GlobalDefine.P2PSERVER_URL_NAME, param,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Utils.closeDialog();
                        Utils.logDebug("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@p2pfanhui" + content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // rspCode and rspMsg come through jsonIsNull and are never null, so
                            // the equals calls below cannot throw. A missing rspCode is "" and
                            // takes the error branch.
                            String returnCode = jsonIsNull(jsonObject, "rspCode");
                            String rspMsg = jsonIsNull(jsonObject, "rspMsg");
                            if (returnCode.equals("0000")) {
                                // On "0000", every field is copied into the ProdouceConstantP2P
                                // singleton, with absent fields stored as "". userId also goes
                                // into GlobalDefine.USER_ID, which getquickPayCardList later
                                // sends.
                                String userId = jsonIsNull(jsonObject, "userId");
                                GlobalDefine.USER_ID = userId;
                                ProdouceConstantP2P.getInstance().setUserId(userId);
                                String merchantId = jsonIsNull(jsonObject, "merchantId");
                                ProdouceConstantP2P.getInstance().setMerchantId(merchantId);
                                String merchantUrl = jsonIsNull(jsonObject, "merchantUrl");
                                ProdouceConstantP2P.getInstance().setMerchantUrl(merchantUrl);
                                String responseMode = jsonIsNull(jsonObject, "responseMode");
                                ProdouceConstantP2P.getInstance().setResponseMode(responseMode);
                                String orderId = jsonIsNull(jsonObject, "orderId");
                                ProdouceConstantP2P.getInstance().setOrderId(orderId);
                                String curType = jsonIsNull(jsonObject, "currencyType");
                                ProdouceConstantP2P.getInstance().setCurType(curType);
                                String orderUrl = jsonIsNull(jsonObject, "orderUrl");
                                ProdouceConstantP2P.getInstance().setOrderUrl(orderUrl);
                                String commodity = jsonIsNull(jsonObject, "commodity");
                                ProdouceConstantP2P.getInstance().setCommodity(commodity);
                                String assuredPay = jsonIsNull(jsonObject, "assuredPay");
                                ProdouceConstantP2P.getInstance().setAssuredPay(assuredPay);
                                String amount = jsonIsNull(jsonObject, "amount");
                                ProdouceConstantP2P.getInstance().setAmount(amount);
                                String mac = jsonIsNull(jsonObject, "mac");
                                ProdouceConstantP2P.getInstance().setMac(mac);

                            }
                            if ("0000".equals(returnCode)) {

                                // The listener receives the same ProdouceConstantP2P instance the
                                // setters just filled, and message 1002 is then sent to the
                                // caller's handler.
                                mPayServiceListener.onSuccess(GlobalDefine.REQUEST_P2PServerDATE,
                                        ProdouceConstantP2P.getInstance());
                                Utils.logDebug("22222222222222222222222222222222222222");
                                Message msg = handler.obtainMessage(1002);
                                handler.sendMessage(msg);
                            } else {
                                // This getString throws when rspMsg is absent, so the listener
                                // then receives "数据获取失败" from the catch rather than an empty
                                // rspMsg.
                                jsonObject.getString("rspMsg");
                                mPayServiceListener.onSuccess(GlobalDefine.REQUEST_P2PServerDATE_ERROR, rspMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mPayServiceListener.onSuccess(GlobalDefine.REQUEST_P2PServerDATE_ERROR, "数据获取失败");
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPayServiceListener.onSuccess(GlobalDefine.REQUEST_P2PServerDATE_ERROR, "数据获取失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // Transport failures are reported through onSuccess with
                        // REQUEST_P2PServerDATE_ERROR, and the handler gets no message on any
                        // failure path.
                        Utils.closeDialog();
                        mPayServiceListener.onSuccess(GlobalDefine.REQUEST_P2PServerDATE_ERROR, "数据获取失败");
                    }

                });
    }

}
