/*
 * Shared constant table for the payment client: integer codes that message handlers can switch on,
 * string result codes, request paths joined to a base address, broadcast action names and a few
 * mutable static fields. The integer codes fall into numeric bands by feature, for example 100000
 * to 104005 for payment flows and 500001 to 500008 for login, and within each band the values are
 * distinct. The final primitives and strings are compile-time constants that readers copy when
 * they compile, so a change here reaches only recompiled classes.
 */
package com.jalvetra.pay.utils;

/**
 * Declared final with only static members, so it works as a namespace and is never subclassed.
 */
public final class GlobalDefine {
    /**
     * app消息
     **/
    public static final int MESSAGE_CHECKCODE_START = 400001;
    /**
     * END and NETWORK_ERROR follow START as consecutive values, 400001 to 400003, and the login
     * block below repeats that order at 500001 to 500003.
     */
    public static final int MESSAGE_CHECKCODE_END = 400002;
    public static final int MESSAGE_CHECKCODE_NETWORK_ERROR = 400003;

    /**
     * 首页消息
     **/
    public static final int MESSAGE_LAUNCH_DIALOG_ABOUT = 300000;
    public static final int MESSAGE_LAUNCH_DIALOG_FAQ = 300001;

    /**
     * 电子账户消息
     **/
    public static final int MESSAGE_LOGIN_START = 500001;//开始登录
    public static final int MESSAGE_LOGIN_END = 500002;//登录结束
    public static final int MESSAGE_LOGIN_NETWORK_ERROR = 500003;//登录网络错误
    public static final int MESSAGE_SHOW_LOGINVIEW = 500004;//显示登录界面消息
    public static final int MESSAGE_SHOW_FORGET_LOGINPSD = 500005;//显示忘记登录密码消息(第一步)
    public static final int MESSAGE_SHOW_FORGET_LOGINPSDSEC = 500006;//显示忘记登录密码消息(第二步)
    public static final int MESSAGE_SHOW_TWOFORGET_LOGINPSDNEXT = 500007;//显示忘记登密码二（第三步）消息
    public static final int MESSAGE_SHOW_THREEFORGET_LOGINPSDNEXT = 500008;//显示忘记登密码三（完成）

    /**
     * 电子账户注册消息
     **/
    public static final int MESSAGE_REG_DIALOG_GO = 600000;
    public static final int MESSAGE_REG_DIALOG_TOMOBILE = 600001;
    public static final int MESSAGE_TWOREG_DIALOG_FINSH = 600002;
    public static final int MESSAGE_DIALOG_ERROR = 6000003;

    /**
     * 电子账户登录提示框消息
     **/
    public static final int MESSAGE_PAYONE_DIALOG_LOGIN = 700000;
    public static final int MESSAGE_PAYTWO_DIALOG_NEXT = 700001;
    public static final int MESSAGE_PAYTHREE_DIALOG_NEXT = 700002;


    /**
     * 支付消息
     **/
    //快捷消息
    public static final int MESSAGE_SHORTCUT_PAY_OK = 100000;
    /**
     * The quick-pay block sets the offset pattern that the later payment blocks reuse: base+0 OK,
     * +1 FAIL, +2 CANCEL, +3 START, +4 END, +5 NETWORK_ERROR. For example, MISC_PAY_START is
     * 103000+3 = 103003.
     */
    public static final int MESSAGE_SHORTCUT_PAY_FAIL = 100001;
    public static final int MESSAGE_SHORTCUT_PAY_CANCEL = 100002;
    public static final int MESSAGE_SHORTCUT_PAY_START = 100003;
    public static final int MESSAGE_SHORTCUT_PAY_END = 100004;
    public static final int MESSAGE_SHORTCUT_PAY_NETWORK_ERROR = 100005;
    public static final int MESSAGE_SHORTCUT_BANK_LIST = 100006;

    public static final int QUERY_SHORT_BAKNLIST_ERROR = 10110;

    /**
     * These two sit at offset 100 inside the quick-pay band, clear of its offsets 0 to 6, while
     * the plugin update OK and FAIL codes below use their own 201000 band.
     */
    public static final int MESSAGE_PLUGIN_UPDATE_NEXT = 100100;
    public static final int MESSAGE_PLUGIN_UPDATE_CANCEL = 100101;
    //余额支付消息
    public static final int MESSAGE_YE_PAY_OK = 101000;
    public static final int MESSAGE_YE_PAY_BALANCE_LACK = 101001;
    //网银支付消息
    public static final int MESSAGE_EBANK_PAY_OK = 102000;
    //移动消息
    public static final int MESSAGE_MOBILE_PAY_FAIL = 102001;
    /**
     * Online banking OK holds offset 0 of the 102000 band and the mobile codes take offsets 1 to
     * 6, so the two share the band without overlap.
     */
    public static final int MESSAGE_MOBILE_PAY_CANCEL = 102002;
    public static final int MESSAGE_MOBILE_PAY_START = 102003;
    public static final int MESSAGE_MOBILE_PAY_END = 102004;
    public static final int MESSAGE_MOBILE_PAY_NETWORK_ERROR = 102005;
    public static final int MESSAGE_WEBCHECK_PSD = 102006;

    //绑定消息
    public static final int MESSAGE_PLUGIN_UPDATE_OK = 201000;
    public static final int MESSAGE_PLUGIN_UPDATE_FAIL = 201001;

    public static final int MESSAGE_MISC_PAY_OK = 103000;
    public static final int MESSAGE_MISC_PAY_FAIL = 103001;
    public static final int MESSAGE_MISC_PAY_CANCEL = 103002;
    public static final int MESSAGE_MISC_PAY_START = 103003;
    public static final int MESSAGE_MISC_PAY_END = 103004;
    public static final int MESSAGE_MISC_PAY_NETWORK_ERROR = 103005;
    public static final int MESSAGE_MISC_SMSCODE_SUCCESS = 103006;

    //客票查询
    public static final int MESSAGE_TICKET_QUERY_OK = 104000;
    /**
     * Ticket query codes keep the payment offsets: 0 for OK, 3 for start and 5 for network error,
     * leaving 1, 2 and 4 unused.
     */
    public static final int MESSAGE_TICKET_QUERY_START = 104003;
    public static final int MESSAGE_TICKET_QUERY_NETWORK_ERROR = 104005;

    public static final String ACTION_VERSION_UPDATE = "0";//版本更新Action

    //客户端链接服务器超时
    public static final String CONNECTION_TIMEOUT = "1002";

    public static final int PAY_STATUS_WAITCONFIRM = 1536;  //等待支付结果的查询状态



    /**
     * Four characters, unlike the three-character MESSAGE_OK "000", so a string equality check
     * against one does not accept the other.
     */
    public static final String UNS_RETURN_CODE = "0000";//返回码 成功



    /**
     * Fixed base candidates. Three end in /paysvc, while ONE_MANUFACTURE_HOST_URL stops at the
     * host.
     */
    public final static String INTEGRATION_HOST_URL = "http://172.22.203.17:7181/paysvc";
    public final static String MANUFACTURE_HOST_URL = "https://www.payhost.example/paysvc";
    public final static String ONE_MANUFACTURE_HOST_URL = "https://www.payhost.example";
    public final static String TEST_HOST_URL = "http://203.0.113.158/paysvc";
    /**
     * Not final and never assigned in this class, so it stays null until runtime code sets it, and
     * every request built from it depends on that assignment happening first.
     */
    public static String HOST_URL;


    /**
     * Result codes 100 to 113 in this class are all distinct: login 100, registration steps 101 to
     * 103, SMS 104, pay password 105 to 107 and 112, login password 108 to 110 and 113, and image
     * code 111.
     */
    public static final int SEND_SMS_SUCCESS = 104;
    public static final int GET_VERICODEIMAGE_SUCCESS = 111;

    /**
     * 致电第三方方法回调
     **/
    public static final String MESSAGE_OK = "000";
    public static final String MESSAGE_CANCEL = "002";
    public static final String MESSAGE_FAIL = "001";
    public static final int LOGIN_SUCCESS = 100;

    public static final int RESTAR_LOGIN = 1002;

    public static final String PAYTYPE_QUERY = "/page/linkbank/netQueryTransStatus.action";//无卡支付结果查询
    public static final String SMS_CODE = "/client/sendSmsVericode.do";//短信请求地址
    public static final String SHORTCUT_URL = "/page/linkbank/quickPayRequest.action";//快捷
    public static final String MOBILE_WEBPASS_CHECK = "/page/app/unsApp.action?dispatch=validatePayPass";//手机网银ipad支付密码验证
    public static final String BALANCE_SHORT = "/page/app/unsApp.action?dispatch=quickPayRequest";//原有支付功能接口
    public static final String BALANCE_PAY_URL = "/page/app/unsApp.action?dispatch=balancePay";//余额支付
    public static final String EBANK_URL = "/page/paycenter/netBankInpour.do";//网银支付
    public static final String AUTHEACTION = "/page/quickpay/quickNetPayValidCode.do"; //授权码
    public static final String QUICK_PAY_CARD_LIST = "/client/page/myspace/quickPayCardList.do";//扣卡列表查询
    public final static String DEBIT_BANK_LIST = "/client/quickPayDebitList.do";//借记卡列表查询
    public final static String VISACARD_BANK_LIST = "/client/quickPayCreditList.do";//快捷信用卡列表查询
    public final static String MOBILE_BANK_LIST = "/client/netWapBankList.do";//无卡支付方式

    /**
     * 电话支付
     **/
    public final static String SHORT_PASSWORD_PAY = "/page/quickpay/quickNetPayPwd.do";//快捷免密（手机客户端）
    public final static String SHORT_KUAI_PAY = "/page/quickpay/quickNetPay.do";//快捷（手机客户端）

    public static final boolean ADD_UNIONPAY_CARD = true;//是否使用保存银联扣卡






    public static final String UNSPAY_REGISTER = "unsregister";//电子账户注册
    public static final String UNSPAY_NORETURN = "unsnoreturn";//注册不委托
    public static final String UNSPAY_LOGINPWD = "unsloginpwd";//更改登录密码
    public static final String UNSPAY_PAYPWD = "forgetpaypwd";//忘记支付密码


    /**
     * Like HOST_URL, these start null, while USER_ID starts as an empty string, so code reading
     * them sees a default until something assigns a value.
     */
    public static String ONE_HOST_URL;
    public static String USER_ID = "";
    public static String PAY_SERVERMODE;

    //发起快捷交易 的 地址
    public static final String REQUEST_TRANSID_URL = "/client/page/linkbank/payRequest.do";
    //向p2p服务器 请求 TRANSID 的返回值
    //付款方 请检测已经登录的账号，已经支付的账号
    public static final int REQUEST_TRANSID = 1003;
    /**
     * The transaction-id and P2P request codes take 1003 to 1008 as success and error pairs, with
     * each error one above its success: 1003/1004, 1005/1006, 1007/1008.
     */
    public static final int REQUEST_TRANSID_ERROR = 1004;

    //向p2p服务器 请求 连接地址
    public static String P2PSERVER_URL_HOST = "";
    /**
     * This path has no leading slash, and P2PSERVER_URL_HOST above starts empty and is not final,
     * so if the two are concatenated the host must supply the trailing slash.
     */
    public static String P2PSERVER_URL_NAME = "p2p/appRechargeReqAction.action";
    public static final int REQUEST_P2PServerURL = 1005;
    public static final int REQUEST_P2PServerURL_ERROR = 1006;
    public static final int REQUEST_P2PServerDATE = 1007;
    public static final int REQUEST_P2PServerDATE_ERROR = 1008;
    public static final String R_SUCCESS = "success";//付款成功
    public static final String R_CANCEL = "cancel";//付款取消
    public static final String R_WAIT_CONFIRM = "wait";//付款待确认
    public static final String R_FAIL = "fail";//付款失败
    public static final String R_TRANSID_FAIL = "transidFail";
    public static final String R_P2PServerURL_FAIL = "地址数据获取失败";
    public static final String R_P2PServerDATE_FAIL = "数据获取失败";

    public static final String GET_P2PSERVER_URL = "/page/financial/getMerchantUrl.action";//获取P2P服务器地址

    /** start 电子账户设置密码 **/
    public static String UNS_APP_URL;
    /**
     * UNS_APP_URL above is null until assigned, and these paths have no leading slash, so when
     * they are concatenated onto it the base needs a trailing one.
     */
    public static final String UNS_APP_REGISTER_URL = "app/unsApp.action?dispatch=registerByIpad";//电子账户注册
    public static final String UNS_APP_SEND_VERICODE_URL = "app/app.action?dispatch=sendSmsVericodeReqister";//电子账户注册动态码
    public static final String UNS_APP_LOGIN_URL = "app/unsApp.action?dispatch=logon";//电子账户登录
    public static String UNS_APP_VERICODE_IMAGE;//电子账户图片验证码


    /**
     * Login password reset runs in three steps plus a verification check. The first two steps and
     * the check use app.action while step 3 uses unsApp.action, and the pay password paths below
     * follow the same split.
     */
    public static final String UNS_APP_LOGINPWD_FIRST_URL = "app/app.action?dispatch=resetLoginPasswordByMobileStep1";//更改登录密码1
    public static final String UNS_APP_LOGINPWD_IDMAIL_URL = "app/app.action?dispatch=checkIdCodeOrMobileAsLoginPass";//更改登录密码验证码
    public static final String UNS_APP_LOGINPWD_SECOND_URL = "app/app.action?dispatch=resetLoginPasswordByMobileStep2";//更改登录密码2
    public static final String UNS_APP_LOGINPWD_THIRD_URL = "app/unsApp.action?dispatch=resetLoginPasswordByMobileStep3";//更改登录密码3


    public static final String UNS_APP_PAYPWD_FIRST_URL = "app/app.action?dispatch=resetPayPasswordByMobileStep1";//更改支付密码1
    public static final String UNS_APP_PAYPWD_IDMAIL_URL = "app/app.action?dispatch=checkIdCodeOrMobileAsPayPass";//更改支付密码验证码
    public static final String UNS_APP_PAYPWD_SECOND_URL = "app/app.action?dispatch=resetPayPasswordByMobileStep2";//更改支付密码2
    public static final String UNS_APP_PAYPWD_THIRD_URL = "app/unsApp.action?dispatch=resetPayPasswordByMobileStep3";//更改支付密码3

    /**
     * The three broadcast action strings are distinct, so a receiver registered for update, forget
     * pay password or forget login password does not get the others.
     */
    public static final String UNS_PAY_UPDATE_ACTION = "com.jalvetra.pay.update";//版本更新广播接受action

    public static final int REGISTER_FIRST_SUCCESS = 101;
    public static final int REGISTER_SECOND_SUCCESS = 102;
    public static final int REGISTER_THIRD_SUCCESS = 103;

    public static final int LOGINPWD_FIRST_SUCCESS = 108;
    public static final int LOGINPWD_SECOND_SUCCESS = 109;
    public static final int LOGINPWD_THIRD_SUCCESS = 110;

    public static final int PAYPWD_FIRST_SUCCESS = 105;
    public static final int PAYPWD_SECOND_SUCCESS = 106;
    public static final int PAYPWD_THIRD_SUCCESS = 107;
    public static final String UNS_PAY_PAYPWD_ACTION = "com.jalvetra.pay.forget_paypwd";//广播接受action
    public static final String UNS_PAY_LOGINPWD_ACTION = "com.jalvetra.pay.forget_loginpwd";//广播接受action
    public static final int LOGINPWD_IDMAIL_SUCCESS = 113;
    public static final int PAYPWD_IDMAIL_SUCCESS = 112;

}
