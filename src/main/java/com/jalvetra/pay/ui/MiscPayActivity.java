/*
 * Drives the checkout screen for a signed-in user, paying the inherited suppper_amount from the
 * account balance, from a bound quick-pay card, or from both, and sending the payment through
 * PayService. onCreate picks one of two layouts by whether the user's balance is above zero, wires
 * that layout's widgets, and asks PayService for the quick-pay card list. Results come back
 * through mPayServiceListener, which onResume registers; they fill a card spinner or hide the
 * quick-pay controls. The checkbox listener keeps the visible fields, the quick-pay share and
 * payType in step with the chosen combination. The code-request buttons fetch SMS codes, and the
 * confirm buttons check input, RSA-encrypt the password and card data, then submit; success or the
 * back key closes the whole flow with a result string.
 */
package com.jalvetra.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.model.User;
import com.jalvetra.pay.network.RequestParams;
import com.jalvetra.pay.service.PayService;
import com.jalvetra.pay.service.UserService;
import com.jalvetra.pay.utils.Encrypt_RSA_Drive;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Lifecycle order matters here. onCreate builds the views and starts the card-list request,
 * onResume creates the countdown timer and registers the service listener, and onDestroy closes
 * the timer. Most widget fields belong to only one of the two layouts, so which of them are
 * non-null depends on the hasBalance choice made in onCreate.
 */
public class MiscPayActivity extends PayBaseActivity
{

    Random random = new Random();

    /**
     * Snapshot of the signed-in user taken in onCreate. Its balance, mail, phone and
     * mobile-binding flag decide the layout, the account label, and whether balance payment asks
     * for an SMS code.
     */
    private User mUser = null;

    private PayService mPayService;

    private TextView userTextView;

    private TextView balanceTextView, emailTextView, yepayMone,
            shortcutMone;

    private TextView account_textView, balance_textView, shortcut_textView,
            forgetPsd_textView;

    /**
     * True when onCreate chose the paymain_login layout, which happens when the balance is above
     * zero. The service listener reads it to decide whether to fill or hide spinnerBank or
     * other_pay and their fields.
     */
    private boolean hasBalance = false;

    private RelativeLayout layout, layout_yepay, cvv2Layout,
            validityRela, validityLayout, cvv20Layout;

    private LinearLayout deposit_layout, visa_layout, mobile_layout;

    private RelativeLayout layout_shortcut, short_cheLayout, ishortLayout,
            openLayout,open0Layout;

    private Spinner other_pay;

    private Button confirm_button, confirm_pay0button;

    private String bank_title;

    /**
     * The cardType label that marks a credit card. Both spinner listeners map a matching card to
     * bankCardType "2" and any other card, or a null type, to "1".
     */
    private String bankDCType = "信用卡";

    /**
     * Card type sent as "cardType" with every quick-pay request. It stays "1" until a spinner item
     * is selected.
     */
    private String bankCardType = "1";

    /**
     * Set from the bankList entry at the selected spinner position. They are sent with every
     * quick-pay request and are joined, code first, into payBank and smsBank so the two can be
     * compared.
     */
    private String bankCardNo, bankCode;

    /**
     * Becomes true only when the card-list result holds at least one card. The balance-short path
     * of the code button needs it before it will request a quick-pay code.
     */
    private boolean isshotCheckPay = false;

    private CheckBox checkblanace, checkShort;

    private EditText password_editText, editSMSCode, cvv2EditText,
            cvv20EditText, validityMouthEdit, validity0MouthEdit,
            validityYearEdit, validity0YearEdit, payPasswordView;

    /**
     * The first digit is the balance checkbox and the second is the quick-pay checkbox. "10" means
     * balance only, "01" means quick pay only, "11" means both, and null means neither; findViews
     * starts it at "10". Its only reader is a debug log.
     */
    private String payType = "00";

    /**
     * Written when an SMS code request succeeds: "11" for balance plus quick pay, "01" for quick
     * pay only, "10" for balance only. It keeps its previous value when neither box is checked.
     */
    private String smsType = "00";

    /**
     * bankCode + bankCardNo of the card a quick-pay SMS code was last issued for, set in the
     * MESSAGE_MISC_SMSCODE_SUCCESS case. A balance-only code does not change it.
     */
    private String smsBank = "00";

    /**
     * bankCode + bankCardNo of the card selected when confirm is pressed. When it differs from
     * smsBank, the user is asked to fetch a new code, so a code issued for one card is not
     * submitted after the spinner moves to another.
     */
    private String payBank = "00";

    /**
     * Transaction id read from PayApplication in onCreate. It is sent as "transId" with every
     * quick-pay code request and payment.
     */
    private String transId;

    private TextView forgetPsd;

    /**
     * isbalance mirrors the balance checkbox, and both flags are forwarded to BankListActivity as
     * "balanceStatus" and "isShortPay". isShortPay is not assigned anywhere in this class, so it
     * is forwarded as false.
     */
    private boolean isbalance = false, isShortPay = false;

    /**
     * Created once in onResume and shared by both code buttons. onFailure resets it and onDestroy
     * closes it.
     */
    private Utils.Timerkeep timer = null;

    /**
     * Countdown length passed to Timerkeep.showTimer each time a code button is pressed.
     */
    private int mTimeNum = 60000;// 获取验证码倒计时时间

    /**
     * balance is parsed from the user's balance string, and pay_amout from suppper_amount. Their
     * comparison decides whether one method can cover the whole amount or whether quick pay must
     * cover the remainder pay_amout - balance.
     */
    private double balance, pay_amout;

    // 充值银行卡列表
    private List<Map<String, String>> bankList;

    // 下拉框中显示银行卡列表
    private Spinner spinnerBank;

    // 倒计时按钮
    private Button timeKeepBtn, checkCodeButton;

    private EditText checkCodeEdit;

    /**
     * Handler created on the UI thread and passed to Timerkeep.showTimer, so the countdown updates
     * the button on that thread.
     */
    public Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, which both
        // branches below call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPayService = PayService.getInstance();
        mUser = UserService.getInstance().getUser();
        PayApplication.appme.addContext(this);
        transId = PayApplication.appme.getTransid();
        Utils.logDebug("@@@@@@@@@@@@@app id>>>>>>>>>>" + transId);
        if (mUser != null)
        {
            // Parsed from the user's balance string. A value above zero selects the full payment
            // layout; zero or below selects the layout that offers only quick pay.
            balance = Double.valueOf(mUser.getBalance());
            if (balance > 0)
            {
                setContentView(R.layout.paymain_login);
                hasBalance = true;
                // pay_amout must be set before findViews, because findViews compares balance
                // against it to choose the balance amount shown.
                pay_amout = Double.valueOf(suppper_amount);
                findViews();
                setListener();
            }
            else
            {
                hasBalance = false;
                setContentView(R.layout.pay_balance_equal0);
                // Set before findViewBalance, which formats pay_amout into the quick-pay amount
                // label.
                pay_amout = Double.valueOf(suppper_amount);
                findViewBalance();
            }

            // Asks for the user's quick-pay cards. The list, or QUERY_SHORT_BAKNLIST_ERROR,
            // arrives in mPayServiceListener and then fills or hides the quick-pay controls of
            // whichever layout is shown.
            mPayService.getquickPayCardList();
        }

        // 其他方式
        otherpay();
    }

    /**
     * Looks up the three "other payment" rows and routes their clicks to onclickListener. Each row
     * opens BankListActivity with a different bankFlag: "debit", "visa" or "mobile".
     */
    private void otherpay()
    {
        deposit_layout = (LinearLayout) findViewById(R.id.pay_deposit); // 借记卡支付层
        visa_layout = (LinearLayout) findViewById(R.id.pay_visa); // 银联visa卡
        mobile_layout = (LinearLayout) findViewById(R.id.pay_mobile);// 手机MM卡支付

        deposit_layout.setOnClickListener(onclickListener);
        visa_layout.setOnClickListener(onclickListener);
        mobile_layout.setOnClickListener(onclickListener);
    }

    public void setTitle(TextView titleView)
    {
        super.setTitle(titleView);
    }

    /**
     * Runs after onCreate and after every return to this screen. It creates the timer only on the
     * first call, so a countdown already running survives a pause.
     */
    protected void onResume()
    {
        super.onResume();
        if (timer == null)
        {
            timer = new Utils().new Timerkeep(this);
        }
        // Registered again on each resume so PayService reports to this screen, including when
        // another screen registered its own listener while this one was in the background.
        mPayService.setmPayServiceListener(mPayServiceListener);

    }

    /**
     * 页面点击事件的监听器
     */
    private View.OnClickListener onclickListener = new View.OnClickListener()
    {
        // A single click handler for both layouts. It compares the clicked view by identity
        // against each stored widget, so a widget the current layout never looked up stays null
        // and matches no branch.
        @Override
        public void onClick(View v)
        {
            // The three "other payment" branches are the same except for the title string and the
            // bankFlag extra.
            if (v == deposit_layout)
            {
                bank_title = MiscPayActivity.this.getResources().getString(
                        R.string.debit_bank);

                Intent intent = new Intent();
                intent.putExtra("title", bank_title);
                intent.putExtra("bankFlag", "debit");
                intent.putExtra("loginStatus", true);

                // When the balance alone covers the amount, the balance box is cleared before
                // opening the card list. The other method then pays in full, and balanceStatus is
                // sent as false.
                if (Double.valueOf(suppper_amount) <= balance)
                {
                    // 余额支付取消选中
                    checkblanace.setChecked(false);
                }

                // Read after the possible uncheck above, so the extra reflects the box's final
                // state.
                if (null != checkblanace)
                {
                    isbalance = checkblanace.isChecked();
                }

                intent.putExtra("balanceStatus", isbalance);
                intent.putExtra("balance", balance);
                intent.putExtra("isShortPay", isShortPay);
                // The extras carry the login state, the balance and both payment flags so
                // BankListActivity can build the matching request.
                intent.setClass(MiscPayActivity.this, BankListActivity.class);
                startActivity(intent);
            }
            else if (v == visa_layout)
            {
                bank_title = MiscPayActivity.this.getResources().getString(
                        R.string.visa_bank);

                Intent intent = new Intent();
                intent.putExtra("title", bank_title);
                intent.putExtra("bankFlag", "visa");
                intent.putExtra("loginStatus", true);

                if (Double.valueOf(suppper_amount) <= balance)
                {
                    // 余额支付取消选中
                    checkblanace.setChecked(false);
                }

                if (null != checkblanace)
                {
                    isbalance = checkblanace.isChecked();
                }

                intent.putExtra("balanceStatus", isbalance);
                intent.putExtra("balance", balance);
                intent.putExtra("isShortPay", isShortPay);
                intent.setClass(MiscPayActivity.this, BankListActivity.class);
                startActivity(intent);
            }
            else if (v == mobile_layout)
            {
                bank_title = MiscPayActivity.this.getResources().getString(
                        R.string.mobile_bank);

                Intent intent = new Intent();
                intent.putExtra("title", bank_title);
                intent.putExtra("bankFlag", "mobile");
                intent.putExtra("loginStatus", true);

                if (Double.valueOf(suppper_amount) <= balance)
                {
                    // 余额支付取消选中
                    checkblanace.setChecked(false);
                }

                if (null != checkblanace)
                {
                    isbalance = checkblanace.isChecked();
                }

                intent.putExtra("balanceStatus", isbalance);
                intent.putExtra("balance", balance);
                intent.putExtra("isShortPay", isShortPay);
                intent.setClass(MiscPayActivity.this, BankListActivity.class);
                startActivity(intent);
            }
            else if (v == forgetPsd || v == forgetPsd_textView)
            {
            	// Opens the password-reset screen with the action string it is started with
            	// elsewhere. The same branch serves the link in either layout.
            	Intent intent = new Intent(MiscPayActivity.this,ForgetPasswdActivity.class);
            	intent.setAction("com.jalvetra.pay.forget_paypwd");
            	MiscPayActivity.this.startActivity(intent);
            }
            else if (v == confirm_button)
            {
                Utils.logDebug("paytype>>>>>>>" + payType);
                // Confirm handler for the full layout. The checks run in order, and the first one
                // that fails shows a toast and stops: amount format, a password when balance is
                // used, at least one method chosen. After that it branches by which of the two
                // boxes are checked.
                Encrypt_RSA_Drive encrypt_RSA_Drive = new Encrypt_RSA_Drive();
                String amount, smsCode = null, cvv2 = null, validityMouthDate = null, validityYearDate = null;
                String pass = password_editText.getText().toString();
                // suppper_amount must pass Utils.isRightPrice; the toast says at most two decimal
                // places are allowed.
                if (!Utils.isRightPrice(suppper_amount))
                {
                    Utils.showToast(null, "金额格式不正确，小数点后只能有两位",
                            MiscPayActivity.this);
                }
                else if (!Utils.isunNull(pass) && checkblanace.isChecked())
                {
                    Utils.showToast(null, "请输入支付密码", MiscPayActivity.this);
                }
                else if (!checkblanace.isChecked() && !checkShort.isChecked())
                {
                    Utils.showToast(null, "请选择支付方式", MiscPayActivity.this);
                }
                else if (checkblanace.isChecked() && checkShort.isChecked())
                {
                    // Balance plus quick pay: the card pays the remainder held in shortcutMone,
                    // and the balance part is covered by the same request.
                    smsCode = editSMSCode.getText().toString();
                    String bankencry = "#";
                    // Built from the card selected now and compared with smsBank, the card the
                    // last code was issued for.
                    payBank = bankCode + bankCardNo;
                    // CVV2 and validity are read only when their rows are visible. The spinner
                    // listener shows them according to the card's paramlist, so hidden fields stay
                    // null and are skipped by the checks below.
                    if (null != cvv2Layout && cvv2Layout.isShown())
                    {
                        cvv2 = cvv2EditText.getText().toString();
                    }

                    if (null != validityRela && validityRela.isShown())
                    {
                        validityMouthDate = validityMouthEdit.getText()
                                .toString();
                        validityYearDate = validityYearEdit.getText()
                                .toString();
                    }

                    // Requires a code issued for this same card. The remaining checks then ask for
                    // the SMS code, the CVV2 when shown, and both validity parts when shown.
                    if (Utils.isunNull(smsBank) && Utils.isunNull(payBank)
                            && !smsBank.equals(payBank))
                    {
                        Utils.showToast(null, "请重新获取校验码",
                                MiscPayActivity.this);
                    }
                    else if (!Utils.isunNull(smsCode))
                    {
                        Utils.showToast(null, "请重新获取校验码",
                                MiscPayActivity.this);
                    }
                    else if (null != cvv2Layout && cvv2Layout.isShown()
                            && !Utils.isunNull(cvv2))
                    {
                        Utils.showToast(null, "请输入卡CVV2码",
                                MiscPayActivity.this);
                    }
                    else if (null != validityRela && validityRela.isShown()
                            && !Utils.isunNull(validityMouthDate))
                    {
                        Utils.showToast(null, "请输入卡有效期",
                                MiscPayActivity.this);
                    }
                    else if (null != validityRela && validityRela.isShown()
                            && !Utils.isunNull(validityYearDate))
                    {
                        Utils.showToast(null, "请输入卡有效期",
                                MiscPayActivity.this);
                    }
                    else
                    {
                        Utils.showProgress(MiscPayActivity.this);
                        Utils.logDebug("快捷余额支付>>>>>>>>>>>>>>>>>>>");
                        RequestParams params = new RequestParams();

                        // The quick-pay amount is taken from the label, not recomputed. For
                        // example, with pay_amout 100 and balance 30 the label reads "70.00元", and
                        // "amount" is sent as "70.00" after the "元" is removed.
                        amount = shortcutMone.getText().toString();
                        // bankencry starts as "#" and gains one "#"-terminated slot for the
                        // validity and one for the CVV2. With both present it is "#MMYY#CVV#", and
                        // with neither it is "###", so the slots keep their positions either way.
                        if (Utils.isunNull(validityMouthDate))
                        {
                            bankencry += validityMouthDate + validityYearDate
                                    + "#";
                        }
                        else
                        {
                            bankencry += "#";
                        }
                        if (Utils.isunNull(cvv2))
                        {
                            bankencry += cvv2 + "#";
                        }
                        else
                        {
                            bankencry += "#";
                        }
                        // Only the encrypted form is sent; the plain slot string is replaced
                        // before it goes into params.
                        bankencry = encrypt_RSA_Drive.getEncrypt_RSA(bankencry);
                        params.put("bankencry", bankencry);
                        params.put("flag", "1");
                        params.put("transId", transId);
                        params.put("cardNo", bankCardNo);
                        params.put("bankCode", bankCode);
                        params.put("amount", amount.replaceAll("元", ""));
                        params.put("validCode", smsCode);
                        params.put("cardType", bankCardType);
                        // Quick-pay requests encrypt the password with a trailing "#". The
                        // balance-only path encrypts it bare.
                        params.put("payPassword", encrypt_RSA_Drive
                                .getEncrypt_RSA(pass + "#"));
                        params.put("appEcanbaoFlag",
                                "appEcanbaoFlag");
                        mPayService.quickNetPay(params);
                    }
                }
                else if (checkblanace.isChecked() && !checkShort.isChecked())
                {
                    // Balance only: the request goes through miscYePay as a query-string fragment
                    // rather than RequestParams, and has no card fields.
                    Utils.logDebug("只有余额支付>>>>>>>>>>>>>>>>>>>");
                    // 余额支付
                    String currencyType = "CNY";
                    String assuredPay = "false", smscode = "";

                    // An SMS code is read, and later required, only when the user has a bound
                    // mobile; otherwise smsVericode is sent empty.
                    if (mUser.isMobileStatus())
                    {
                        smscode = editSMSCode.getText().toString();
                    }

                    // Produces, for example,
                    // "&currencyType=CNY&assuredPay=false&appEcanbaoFlag=appEcanbaoFlag&smsVericode=123456&payPass=<encrypted>".
                    // Every pair starts with "&" so it can be appended to existing parameters.
                    String miscParams = "&currencyType=" + currencyType
                            + "&assuredPay=" + assuredPay
                            + "&appEcanbaoFlag=" + "appEcanbaoFlag"
                            + "&smsVericode=" + smscode + "&payPass="
                            + encrypt_RSA_Drive.getEncrypt_RSA(pass);
                    // 已绑手机，发送短信的则有，
                    if (mUser.isMobileStatus() && !Utils.isunNull(smscode))
                    {
                        Utils.showToast(null, "请输入短信校验码",
                                MiscPayActivity.this);
                    }
                    else
                    {
                        // A progress dialog is shown before each submit. The result arrives as
                        // MESSAGE_MISC_PAY_OK, or through onFailure.
                        Utils.showProgress(MiscPayActivity.this);
                        mPayService.miscYePay(miscParams);
                    }
                }
                else if (!checkblanace.isChecked() && checkShort.isChecked())
                {
                    // Quick pay only: the same card and code checks as the combined branch, plus a
                    // password check at the end. Here shortcutMone holds the full amount, because
                    // checkListener writes pay_amout to it when balance is not used.
                    amount = shortcutMone.getText().toString();
                    smsCode = editSMSCode.getText().toString();
                    Utils.logDebug("只有快捷支付>>>>>>>>>>>>>>>>>>>" + amount);
                    // 快捷支付
                    String bankencry = "#";
                    payBank = bankCode + bankCardNo;
                    if (null != cvv2Layout && cvv2Layout.isShown())
                    {
                        cvv2 = cvv2EditText.getText().toString();
                    }

                    if (null != validityRela && validityRela.isShown())
                    {
                        validityMouthDate = validityMouthEdit.getText()
                                .toString();
                        validityYearDate = validityYearEdit.getText()
                                .toString();
                    }
                    if (Utils.isunNull(smsBank) && Utils.isunNull(payBank)
                            && !smsBank.equals(payBank))
                    {
                        Utils.showToast(null, "请重新获取校验码",
                                MiscPayActivity.this);
                    }
                    else if (!Utils.isunNull(smsCode))
                    {
                        Utils.showToast(null, "请输入短信校验码",
                                MiscPayActivity.this);
                    }
                    else if (null != cvv2Layout && cvv2Layout.isShown()
                            && !Utils.isunNull(cvv2))
                    {
                        Utils.showToast(null, "请输入卡CVV2码",
                                MiscPayActivity.this);
                    }
                    else if (null != validityRela && validityRela.isShown()
                            && !Utils.isunNull(validityMouthDate))
                    {
                        Utils.showToast(null, "请输入卡有效期",
                                MiscPayActivity.this);
                    }
                    else if (null != validityRela && validityRela.isShown()
                            && !Utils.isunNull(validityYearDate))
                    {
                        Utils.showToast(null, "请输入卡有效期",
                                MiscPayActivity.this);
                    }
                    else if (!Utils.isunNull(pass))
                    {
                        Utils.showToast(null, "请输入支付密码",
                                MiscPayActivity.this);
                    }
                    else
                    {
                        // The same fields as the combined request; only the order in which they
                        // are put differs.
                        Utils.showProgress(MiscPayActivity.this);
                        RequestParams params = new RequestParams();
                        params.put("amount", amount.replaceAll("元", ""));
                        params.put("transId", transId);
                        params.put("cardNo", bankCardNo);
                        params.put("bankCode", bankCode);
                        params.put("validCode", smsCode);
                        params.put("cardType", bankCardType);
                        params.put("flag", "1");
                        params.put("payPassword",
                                encrypt_RSA_Drive.getEncrypt_RSA(pass + "#"));
                        if (Utils.isunNull(validityMouthDate))
                        {
                            bankencry += validityMouthDate + validityYearDate
                                    + "#";
                        }
                        else
                        {
                            bankencry += "#";
                        }
                        if (Utils.isunNull(cvv2))
                        {
                            bankencry += cvv2 + "#";
                        }
                        else
                        {
                            bankencry += "#";
                        }
                        bankencry = encrypt_RSA_Drive.getEncrypt_RSA(bankencry);
                        params.put("bankencry", bankencry);
                        params.put("appEcanbaoFlag",
                                "appEcanbaoFlag");
                        mPayService.quickNetPay(params);
                    }
                }
            }
            else if (v == confirm_pay0button)
            {
                Utils.logDebug("@@@@@@@@@@@1111只有快捷支付>>>>>>>>>>>>>>>>>>>");

                // Confirm handler for the zero-balance layout, where the card pays everything. It
                // reads the layout's own widgets (checkCodeEdit, payPasswordView, cvv20EditText,
                // validity0* edits).
                Encrypt_RSA_Drive encrypt_RSA_Drive = new Encrypt_RSA_Drive();
                String smsCode = checkCodeEdit.getText().toString();
                String payPass = payPasswordView.getText().toString();
                String bankencry = "#";
                String cvv2 = null, validityMouthDate = null, validityYearDate = null;

                if (null != cvv20Layout && cvv20Layout.isShown())
                {
                    cvv2 = cvv20EditText.getText().toString();
                }

                if (null != validityLayout && validityLayout.isShown())
                {
                    validityMouthDate = validity0MouthEdit.getText().toString();
                    validityYearDate = validity0YearEdit.getText().toString();
                }
                // The checks run in order: SMS code, CVV2 if shown, validity month and year if
                // shown, then the password. There is no smsBank comparison here.
                if (!Utils.isunNull(smsCode))
                {
                    Utils.showToast(null, "请输入短信校验码", MiscPayActivity.this);
                }
                else if (null != cvv20Layout && cvv20Layout.isShown()
                        && !Utils.isunNull(cvv2))
                {
                    Utils.showToast(null, "请输入卡CVV2码", MiscPayActivity.this);
                }
                else if (null != validityLayout && validityLayout.isShown()
                        && !Utils.isunNull(validityMouthDate))
                {
                    Utils.showToast(null, "请输入卡有效期", MiscPayActivity.this);
                }
                else if (null != validityLayout && validityLayout.isShown()
                        && !Utils.isunNull(validityYearDate))
                {
                    Utils.showToast(null, "请输入卡有效期", MiscPayActivity.this);
                }
                else if (!Utils.isunNull(payPass))
                {
                    Utils.showToast(null, "请输入支付密码", MiscPayActivity.this);
                }
                else
                {
                    Utils.showProgress(MiscPayActivity.this);
                    RequestParams params = new RequestParams();
                    // With no balance part, the full suppper_amount is sent as entered rather than
                    // taken from a label. userId is also added, which the full-layout requests do
                    // not send.
                    params.put("amount", suppper_amount);
                    params.put("transId", transId);
                    params.put("cardNo", bankCardNo);
                    params.put("userId", GlobalDefine.USER_ID);
                    params.put("bankCode", bankCode);
                    params.put("validCode", smsCode);
                    params.put("cardType", bankCardType);
                    params.put("payPassword",
                            encrypt_RSA_Drive.getEncrypt_RSA(payPass + "#"));
                    // Unlike the full-layout branches, both validity parts must be non-empty
                    // before they fill the first slot; otherwise that slot is left as "#".
                    if (Utils.isunNull(validityMouthDate)
                            && Utils.isunNull(validityYearDate))
                    {
                        bankencry += validityMouthDate + validityYearDate + "#";
                    }
                    else
                    {
                        bankencry += "#";
                    }
                    if (Utils.isunNull(cvv2))
                    {
                        bankencry += cvv2 + "#";
                    }
                    else
                    {
                        bankencry += "#";
                    }
                    bankencry = encrypt_RSA_Drive.getEncrypt_RSA(bankencry);
                    params.put("bankencry", bankencry);
                    params.put("flag", "1");
                    params.put("appEcanbaoFlag", "appEcanbaoFlag");
                    mPayService.quickNetPay(params);
                }

            }
            else if (v == timeKeepBtn)
            {
                Utils.logDebug("paytype>>>>>>>" + payType);

                // 余额小于将要支付的金额
                if (balance < Double.valueOf(suppper_amount))
                {
                    if (isshotCheckPay)
                    {
                        // 若余额小于支付金额，但是有快捷支付，则快捷支付有效，余额无效
                        if ((null != checkShort) && checkShort.isChecked())
                        {
                            // Disabled and counted down before the request, so repeated taps
                            // cannot send a second request while the first is pending. onFailure
                            // resets the timer.
                            timeKeepBtn.setEnabled(false);
                            showTimer();
                            // 快捷支付
                            RequestParams params = new RequestParams();
                            String amount = shortcutMone.getText().toString();
                            Utils.logDebug("short pay>>>>>有快捷支付"
                                    + shortcutMone.getText().toString());
                            params.put("amount", amount.replaceAll("元", ""));
                            params.put("transId", transId);
                            params.put("cardNo", bankCardNo);
                            params.put("bankCode", bankCode);
                            params.put("flag", "1");
                            params.put("cardType", bankCardType);
                            params.put("appEcanbaoFlag",
                                    "appEcanbaoFlag");
                            // The quick-pay code request carries the same card fields and amount
                            // label that the later payment sends.
                            mPayService.quickNetPayValidCode(params);
                        }
                        else
                        {
                            Utils.showToast(null, "余额不够", MiscPayActivity.this);
                        }
                    }
                    else
                    {
                        Utils.showToast(null, "余额不够", MiscPayActivity.this);
                    }
                }
                else
                {
                    // The balance covers the amount, so the countdown starts before choosing which
                    // code to request.
                    timeKeepBtn.setEnabled(false);
                    timer.showTimer(mHandler, timeKeepBtn, mTimeNum);

                    // With quick pay checked, the code comes from the card issuer through
                    // quickNetPayValidCode. Otherwise a plain SMS is sent to the user's phone for
                    // a balance payment.
                    if ((null != checkShort) && checkShort.isChecked())
                    {
                        // 快捷支付
                        RequestParams params = new RequestParams();
                        String amount = shortcutMone.getText().toString();
                        Utils.logDebug("short pay>>>>>有快捷支付"
                                + shortcutMone.getText().toString());
                        params.put("amount", amount.replaceAll("元", ""));
                        params.put("transId", transId);
                        params.put("cardNo", bankCardNo);
                        params.put("bankCode", bankCode);
                        params.put("cardType", bankCardType);
                        params.put("flag", "1");
                        params.put("appEcanbaoFlag",
                                "appEcanbaoFlag");
                        mPayService.quickNetPayValidCode(params);

                    }
                    else
                    {
                        Utils.logDebug("short unpay>>>>>没有快捷支付");
                        // The phone is read from UserService again here rather than from mUser.
                        mPayService.sendSMSCode(UserService.getInstance()
                                .getUser().getPhone());

                    }
                }

            }
            else if (v == checkCodeButton)
            {
                // Code button of the zero-balance layout. It always requests a quick-pay code for
                // the full amount, with userId included as in the matching confirm request.
                timer.showTimer(mHandler, checkCodeButton, mTimeNum);
                checkCodeButton.setEnabled(false);

                String amount = shortcut_textView.getText().toString();
                Utils.logDebug("@@@@@@@short pay>>>>>有快捷支付" + amount);
                RequestParams params = new RequestParams();
                params.put("amount", suppper_amount);
                params.put("transId", transId);
                params.put("cardNo", bankCardNo);
                params.put("bankCode", bankCode);
                params.put("flag", "1");
                params.put("userId", GlobalDefine.USER_ID);
                params.put("cardType", bankCardType);
                params.put("appEcanbaoFlag", "appEcanbaoFlag");
                mPayService.quickNetPayValidCode(params);

            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
    {
        // Keeps the two boxes consistent. When balance >= pay_amout, one method is enough, so
        // checking either box unchecks the other. When the balance is short, both may stay checked
        // and quick pay covers the remainder. setChecked on the other box runs this listener again
        // before the outer call continues.
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked)
        {
            // Balance box. isbalance follows it, and layout_yepay is shown only while it is
            // checked.
            if (buttonView == checkblanace)
            {
                isbalance = isChecked;

                if (isChecked)
                {
                    if (balance >= pay_amout)
                    {
                        // This setChecked(false) re-enters the listener for checkShort's uncheck
                        // branch, which hides the card controls and may set payType. The outer
                        // call then sets payType to "10".
                        checkShort.setChecked(false);
                        payType = "10";
                        layout_yepay
                                .setVisibility(isChecked ? RelativeLayout.VISIBLE
                                        : RelativeLayout.GONE);
                        if (mUser.isMobileStatus())
                        {
                            openLayout.setVisibility(RelativeLayout.VISIBLE);
                        }
                        else
                        {
                            // Without a bound mobile, balance-only payment asks for no SMS code,
                            // so the code row is hidden.
                            openLayout.setVisibility(RelativeLayout.GONE);
                        }
                    }
                    else
                    {
                        layout_yepay
                                .setVisibility(isChecked ? RelativeLayout.VISIBLE
                                        : RelativeLayout.GONE);
                        // Quick pay takes the shortfall. For example, pay_amout 120.5 and balance
                        // 20 give 100.5, shown as "100.50元".
                        double short_mone = pay_amout - balance;
                        shortcutMone.setText(Utils.decFormat("#.00",
                                short_mone) + "元");
                        if (null == checkShort || !checkShort.isChecked())
                        {
                            payType = "10";
                            if (mUser.isMobileStatus())
                            {
                                openLayout.setVisibility(RelativeLayout.VISIBLE);
                            }
                            else
                            {
                                openLayout.setVisibility(RelativeLayout.GONE);
                            }
                        }
                        else
                        {
                            // When both boxes are checked the code row is needed for the quick-pay
                            // code, whatever the mobile binding.
                            openLayout.setVisibility(RelativeLayout.VISIBLE);
                            payType = "11";
                        }

                    }
                    password_editText.setVisibility(EditText.VISIBLE);
                }
                else
                {
                    // Balance unchecked: quick pay, if chosen, now covers the whole amount, so the
                    // label is reset to pay_amout.
                    layout_yepay
                            .setVisibility(isChecked ? RelativeLayout.VISIBLE
                                    : RelativeLayout.GONE);
                    shortcutMone.setText(Utils.decFormat("#.00", pay_amout)
                            + "元");

                    if (null != checkShort && checkShort.isChecked())
                    {
                        openLayout.setVisibility(RelativeLayout.VISIBLE);

                        payType = "01";

                    }
                    else
                    {
                        // null marks that neither method is chosen. The password field is hidden
                        // only in that case.
                        payType = null;
                        openLayout.setVisibility(RelativeLayout.GONE);
                        password_editText.setVisibility(EditText.GONE);
                    }
                }
            }
            else if (checkShort == buttonView)
            {
                if (isChecked)
                {
                    // Quick-pay box. When the balance covers everything, balance is unchecked, and
                    // its listener run resets the label to the full amount; the label is set here
                    // again anyway.
                    if (balance >= pay_amout)
                    {
                        checkblanace.setChecked(false);
                        payType = "01";
                        layout_yepay.setVisibility(RelativeLayout.GONE);
                        shortcutMone.setText(Utils.decFormat("#.00", pay_amout)
                                + "元");
                    }
                    else
                    {

                        // With a short balance, the quick-pay share depends on whether balance is
                        // also used: the remainder when it is, the full amount when it is not.
                        if (checkblanace.isChecked())
                        {
                            double short_mone = pay_amout - balance;
                            shortcutMone.setText(Utils.decFormat("#.00",
                                    short_mone) + "元");
                            payType = "11";
                        }
                        else
                        {
                            shortcutMone.setText(Utils.decFormat("#.00",
                                    pay_amout) + "元");
                            payType = "01";
                        }

                    }

                    // Any checked quick pay needs the password, the code row, the card spinner and
                    // the card section.
                    password_editText.setVisibility(EditText.VISIBLE);
                    openLayout.setVisibility(RelativeLayout.VISIBLE);
                    spinnerBank.setVisibility(Spinner.VISIBLE);
                    layout_shortcut.setVisibility(RelativeLayout.VISIBLE);
                }
                else
                {
                    // Quick pay unchecked: if balance is still chosen, the code row follows the
                    // mobile binding as in balance-only mode; with nothing chosen, the password
                    // field goes too.
                    if ((null != checkblanace) && checkblanace.isChecked())
                    {

                        openLayout
                                .setVisibility(mUser.isMobileStatus() ? RelativeLayout.VISIBLE
                                        : RelativeLayout.GONE);
                        payType = "10";
                    }
                    else
                    {
                        openLayout.setVisibility(RelativeLayout.GONE);
                        password_editText.setVisibility(EditText.GONE);
                        payType = null;
                    }
                    spinnerBank.setVisibility(Spinner.GONE);
                    layout_shortcut.setVisibility(RelativeLayout.GONE);
                }
            }
        }
    };

    PayService.PayServiceListener mPayServiceListener = new PayService.PayServiceListener()
    {

        // Dispatches on successCode. Only the cases below are handled; any other code is ignored.
        public void onSuccess(int successCode, Object successMsg)
        {
            switch (successCode)
            {
            case 2:
                // The success code 2 carries the quick-pay card list as a List of string maps. It
                // is kept so the spinners can map a selected position back to its card.
                bankList = (List<Map<String, String>>) successMsg;

                // 显示银行卡列表
                List<String> cardList = new ArrayList<String>();
                if (bankList != null && bankList.size() > 0)
                {
                    cardList.clear();
                    for (int i = 0; i < bankList.size(); i++)
                    {
                        String cardNo = bankList.get(i).get("cardNo");
                        // Keeps the last four characters, so a number ending in 1234 gives "1234".
                        cardNo = cardNo.substring(cardNo.length() - 4);

                        String cardType = bankList.get(i).get("cardType");
                        String bankName = bankList.get(i).get("bankName");
                        // An entry reads bankName(cardType)(尾号1234) when a card type is present,
                        // and otherwise bankName(尾号1234). Labels are added in bankList order, so
                        // spinner position i is bankList entry i.
                        if (Utils.isunNull(cardType))
                        {
                            cardList.add(bankName + "(" + cardType + ")" + "(尾号"
                                    + cardNo + ")");
                        }
                        else
                        {
                            cardList.add(bankName + "(尾号" + cardNo + ")");
                        }
                    }

                    // Only the spinner of the layout actually shown exists, so hasBalance chooses
                    // between spinnerBank and other_pay.
                    if (hasBalance)
                    {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                MiscPayActivity.this,
                                android.R.layout.simple_spinner_item, cardList);
                        spinnerBank.setAdapter(adapter);
                    }
                    else
                    {
                        ArrayAdapter<String> otherpayadapter = new ArrayAdapter<String>(
                                MiscPayActivity.this,
                                android.R.layout.simple_spinner_item, cardList);
                        other_pay.setAdapter(otherpayadapter);
                    }
                    // Setting an adapter selects the first item, and the spinner listener then
                    // fills bankCardNo, bankCode and the card-type fields for it.
                    isshotCheckPay = true;
                }
                else
                {
                    // Without cards, every quick-pay control of the current layout is hidden. In
                    // the zero-balance layout this includes its only confirm button.
                    isshotCheckPay = false;
                    // 隐藏快捷支付相关控件
                    if (hasBalance)
                    {
                        spinnerBank.setVisibility(Spinner.GONE);
                        layout_shortcut.setVisibility(RelativeLayout.GONE);
                        checkShort.setVisibility(CheckBox.GONE);
                        short_cheLayout.setVisibility(RelativeLayout.GONE);
                        cvv2Layout.setVisibility(RelativeLayout.GONE);
                        validityRela.setVisibility(RelativeLayout.GONE);
                        Utils.logDebug("gone>>>>>>>>>>");

                    }
                    else
                    {
                        ishortLayout.setVisibility(RelativeLayout.GONE);
                        confirm_pay0button.setVisibility(Button.GONE);
                        checkCodeEdit.setVisibility(EditText.GONE);
                        checkCodeButton.setVisibility(Button.GONE);
                        cvv20Layout.setVisibility(RelativeLayout.GONE);
                        validityLayout.setVisibility(RelativeLayout.GONE);
                        payPasswordView.setVisibility(EditText.GONE);
                        forgetPsd_textView.setVisibility(TextView.GONE);
                    }
                }
                break;
            // Quick-pay success closes every registered screen and passes the success result.
            case GlobalDefine.MESSAGE_SHORTCUT_PAY_OK:
                // 支付成功
                // "0000|success" is the result string passed when the whole payment flow is
                // closed; cancel uses "0001|cancel".
                PayApplication.appme.closeAllActivity("0000|" + "success");
                break;
            case GlobalDefine.PAY_STATUS_WAITCONFIRM:
                // The payment awaits confirmation; the message from the service is shown through
                // Utils.showConTimeOut.
                Utils.showConTimeOut(successMsg.toString(),
                        MiscPayActivity.this);
                break;
            case GlobalDefine.RESTAR_LOGIN:
            {

                // The session expired: the user is told so, and PayApplication starts a new login.
                Utils.showToast("1002", "会话超时，请重新登录",
                        MiscPayActivity.this);
                PayApplication.appme.reLogin();
            }
                break;
            case GlobalDefine.MESSAGE_MISC_PAY_OK:
                // 支付成功
                PayApplication.appme.closeAllActivity("0000|" + "success");
                break;
            case GlobalDefine.QUERY_SHORT_BAKNLIST_ERROR:
                // The card-list query failed. The quick-pay controls are hidden exactly as for an
                // empty list, except that no log line is written.
                isshotCheckPay = false;
                // 隐藏快捷支付相关控件
                if (hasBalance)
                {
                    spinnerBank.setVisibility(Spinner.GONE);
                    layout_shortcut.setVisibility(RelativeLayout.GONE);
                    checkShort.setVisibility(CheckBox.GONE);
                    short_cheLayout.setVisibility(RelativeLayout.GONE);
                    cvv2Layout.setVisibility(RelativeLayout.GONE);
                    validityRela.setVisibility(RelativeLayout.GONE);
                }
                else
                {
                    ishortLayout.setVisibility(RelativeLayout.GONE);
                    confirm_pay0button.setVisibility(Button.GONE);
                    checkCodeEdit.setVisibility(EditText.GONE);
                    checkCodeButton.setVisibility(Button.GONE);
                    cvv20Layout.setVisibility(RelativeLayout.GONE);
                    validityLayout.setVisibility(RelativeLayout.GONE);
                    payPasswordView.setVisibility(EditText.GONE);
                    forgetPsd_textView.setVisibility(TextView.GONE);
                }
                break;
            case GlobalDefine.MESSAGE_MISC_SMSCODE_SUCCESS:
                // Records which combination the code was issued for. smsBank is updated only when
                // quick pay is part of it, because only card payments compare it against payBank.
                if ((null != checkShort) && checkShort.isChecked()
                        && (null != checkblanace) && checkblanace.isChecked())
                {

                    smsType = "11";
                    smsBank = bankCode + bankCardNo;
                }
                else if (null != checkShort && checkShort.isChecked()
                        && null != checkblanace && !checkblanace.isChecked())
                {

                    smsType = "01";
                    smsBank = bankCode + bankCardNo;
                }
                else if (null != checkblanace && checkblanace.isChecked()
                        && null != checkShort && !checkShort.isChecked())
                {
                    smsType = "10";
                }
                break;
            }
        }

        public void onFailure(String errorMsg)
        {
            // Every failure shows the service's message and resets the countdown, so the code
            // button can be used again.
            Utils.showToast(null, errorMsg, MiscPayActivity.this);
            if (timer != null)
            {
                timer.resetTimer();
            }

        }

    };

    /**
     * Back cancels the payment and closes the whole flow. Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // 关闭连接
            Utils.closeHttpClient();
            // The back key cancels the payment. The HTTP client is closed first, then every screen
            // in the flow is closed with the cancel result.
            String errorMsg = "0001|" + "cancel";
            PayApplication.appme.closeAllActivity(errorMsg);
            break;
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up the full layout's widgets and fills the account header. It also checks the balance
     * box before setListener attaches checkListener, so that initial check does not trigger the
     * listener.
     */
    private void findViews()
    {

        userTextView = (TextView) findViewById(R.id.user_now);
        emailTextView = (TextView) findViewById(R.id.user_email);
        balanceTextView = (TextView) findViewById(R.id.user_balance);
        yepayMone = (TextView) findViewById(R.id.textview_paymain_login_yepay_money);
        shortcutMone = (TextView) findViewById(R.id.textview_paymain_login_shortcut_money);

        timeKeepBtn = (Button) findViewById(R.id.free_getchecksum);
        openLayout = (RelativeLayout) findViewById(R.id.unsuser_pay);

        // The account label shows the mail when present and the phone otherwise, inside
        // parentheses after the user name.
        if (mUser != null)
        {
            userTextView.setText(mUser.getUserName());
            String subAccount;
            if (Utils.isunNull(mUser.getMail()))
            {
                subAccount = mUser.getMail();
            }
            else
            {
                subAccount = mUser.getPhone();
            }
            emailTextView.setText("(" + subAccount + ")");
            balanceTextView.setText(mUser.getBalance() + "元");
            // The same value onCreate read. Later comparisons with pay_amout use this value.
            balance = Double.valueOf(mUser.getBalance());
            // The balance part shown is the smaller of the two values. For example, with balance
            // 50 and pay_amout 80 it shows "50.00元".
            if (balance >= pay_amout)
            {
                yepayMone.setText(Utils.decFormat("#.00", pay_amout) + "元");
            }
            else
            {
                yepayMone.setText(Utils.decFormat("#.00", balance) + "元");
            }

            Utils.logDebug("ismobilestatus>>>>>>>>>>>" + mUser.isMobileStatus());
            // The SMS code row starts visible only for users with a bound mobile, matching the
            // balance-only rule in checkListener.
            openLayout
                    .setVisibility(mUser.isMobileStatus() ? RelativeLayout.VISIBLE
                            : RelativeLayout.GONE);

        }

        // Builds a label from the code prompt plus 60, grey over characters 0 to 3 and red from
        // index 5 to the end. Index 4 keeps the default color.
        String text = getResources().getString(R.string.getcheckcode_txt) + 60;
        SpannableString textString = new SpannableString(text);
        ForegroundColorSpan color1 = new ForegroundColorSpan(getResources()
                .getColor(R.color.red));
        ForegroundColorSpan color3 = new ForegroundColorSpan(getResources()
                .getColor(R.color.grey));
        textString.setSpan(color3, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textString.setSpan(color1, 5, textString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        layout_yepay = (RelativeLayout) findViewById(R.id.linear_yepay_number);
        checkblanace = (CheckBox) findViewById(R.id.checkbox_paymain_login_balance);
        // Balance is preselected, so payType starts as "10".
        checkblanace.setChecked(true);
        payType = checkblanace.isChecked() ? "10"
                : "00";
        checkShort = (CheckBox) findViewById(R.id.checkbox_paymain_login_short);

        layout_shortcut = (RelativeLayout) findViewById(R.id.layout_shortcutpay_number);

        short_cheLayout = (RelativeLayout) findViewById(R.id.relativelayout_shortcut);

        spinnerBank = (Spinner) findViewById(R.id.spinner_uns_shortcut_pay); // 银行选择，通过spinner方式
        confirm_button = (Button) findViewById(R.id.pay_confirm);
        password_editText = (EditText) findViewById(R.id.unspay_password);
        editSMSCode = (EditText) findViewById(R.id.sms_message_checksum);
        cvv2Layout = (RelativeLayout) findViewById(R.id.layout_unsuser_cvv2);
        cvv2EditText = (EditText) findViewById(R.id.cvv2_editext);
        validityRela = (RelativeLayout) findViewById(R.id.unsuser_validity);
        validityMouthEdit = (EditText) findViewById(R.id.visa_validate_mouth_editext);
        validityYearEdit = (EditText) findViewById(R.id.visa_validate_year_editext);
        forgetPsd = (TextView) findViewById(R.id.textview_paymain_login_forget_loginpwd);
    }

    /**
     * Attaches the shared click and check listeners to the full layout. The spinner listener
     * converts a selected position into the card fields and shows the CVV2 and validity rows this
     * card needs.
     */
    private void setListener()
    {
        confirm_button.setOnClickListener(onclickListener);
        checkblanace.setOnCheckedChangeListener(checkListener);
        checkShort.setOnCheckedChangeListener(checkListener);
        forgetPsd.setOnClickListener(onclickListener);
        timeKeepBtn.setOnClickListener(onclickListener);
        spinnerBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3)
            {
                Utils.logDebug("spinner select>>>>>>>>>" + arg2);
                // Relies on the spinner items being built in bankList order, so position arg2
                // indexes the matching card.
                bankCardNo = bankList.get(arg2).get("cardNo");
                bankCode = bankList.get(arg2).get("bankCode");
                String cardType = bankList.get(arg2).get("cardType");
                if (null != cardType && bankDCType.equals(cardType))
                {
                    bankCardType = "2";// 2：信用卡
                }
                else
                {
                    bankCardType = "1";// 1、借记卡
                }
                String paramlist = bankList.get(arg2).get("paramlist");
                // The characters from index 4 onward decide the extra fields: "01" shows CVV2
                // only, "10" validity only, "11" both. For example, "abcd01" gives "01". A string
                // of 5 characters or fewer, or a suffix longer than two characters, hides both
                // rows.
                if (Utils.isunNull(paramlist) && paramlist.length() > 5)
                {
                    String check = paramlist.substring(4);
                    if (Utils.isunNull(check) && check.equals("01"))
                    {
                        cvv2Layout.setVisibility(View.VISIBLE);
                        validityRela.setVisibility(View.GONE);
                    }
                    else if (Utils.isunNull(check) && check.equals("10"))
                    {
                        cvv2Layout.setVisibility(View.GONE);
                        validityRela.setVisibility(View.VISIBLE);
                    }
                    else if (Utils.isunNull(check) && check.equals("11"))
                    {
                        cvv2Layout.setVisibility(View.VISIBLE);
                        validityRela.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cvv2Layout.setVisibility(View.GONE);
                        validityRela.setVisibility(View.GONE);
                    }

                }
                else
                {
                    cvv2Layout.setVisibility(View.GONE);
                    validityRela.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

    }

    /**
     * Closes the countdown so it does not keep updating a button after the screen is gone.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        if (timer != null)
        {
            timer.closeTimer();
        }

    }

    /**
     * Sets up the zero-balance layout, where only quick pay for the full amount is offered. It
     * fills the account and balance labels, looks up the card, code, CVV2, validity and password
     * widgets, and attaches the click and spinner listeners.
     */
    private void findViewBalance()
    {
        account_textView = (TextView) findViewById(R.id.textview_balance_equal0_account);
        balance_textView = (TextView) findViewById(R.id.textview_balance_equal0_balance);

        // 设置用户账号
        String subAccount;
        // Same account label rule as findViews, except that here the name and the parenthesised
        // account share one view.
        if (Utils.isunNull(mUser.getMail()))
        {
            subAccount = mUser.getMail();
        }
        else
        {
            subAccount = mUser.getPhone();
        }

        account_textView.setText(mUser.getUserName() + "(" + subAccount + ")");
        balance_textView.setText(Utils
                .decFormat("#.00", Double.valueOf(mUser.getBalance())) + "元");

        ishortLayout = (RelativeLayout) findViewById(R.id.relative_pay_balance_isshortcut);
        other_pay = (Spinner) findViewById(R.id.spinner_balance_equal0);
        shortcut_textView = (TextView) findViewById(R.id.textview_pay_balance_shortcut_money);
        // Quick pay covers the whole amount in this layout, so the label shows pay_amout.
        shortcut_textView.setText(Utils.decFormat("#.00", pay_amout) + "元");

        open0Layout = (RelativeLayout) findViewById(R.id.relaty_pay_balnce0);

        checkCodeEdit = (EditText) findViewById(R.id.sms_message_blance0_checksum);

        cvv20Layout = (RelativeLayout) findViewById(R.id.unsuser_cvv2);

        cvv20EditText = (EditText) findViewById(R.id.visa_cvv2_editext);
        validityLayout = (RelativeLayout) findViewById(R.id.unsuser_date);
        validity0MouthEdit = (EditText) findViewById(R.id.visa_moth_editext);
        validity0YearEdit = (EditText) findViewById(R.id.visa_year_editext);

        checkCodeButton = (Button) findViewById(R.id.free_blance0_getchecksum);
        checkCodeButton.setOnClickListener(onclickListener);
        other_pay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3)
            {
                Utils.logDebug("other_pay select>>>>>>>>>" + arg2);
                // Same position-to-bankList mapping, card type and paramlist rule as the balance
                // layout's spinner, applied to the cvv20 and validity0 fields.
                bankCardNo = bankList.get(arg2).get("cardNo");
                bankCode = bankList.get(arg2).get("bankCode");
                String cardType = bankList.get(arg2).get("cardType");
                bankCardType = null != cardType && bankDCType.equals(cardType) ? "2" : "1";

                String paramlist = bankList.get(arg2).get("paramlist");
                if (Utils.isunNull(paramlist) && paramlist.length() > 5)
                {
                    String check = paramlist.substring(4);
                    if (Utils.isunNull(check) && check.equals("01"))
                    {
                        cvv20Layout.setVisibility(View.VISIBLE);
                        validityLayout.setVisibility(View.GONE);
                    }
                    else if (Utils.isunNull(check) && check.equals("10"))
                    {
                        cvv20Layout.setVisibility(View.GONE);
                        validityLayout.setVisibility(View.VISIBLE);
                    }
                    else if (Utils.isunNull(check) && check.equals("11"))
                    {
                        cvv20Layout.setVisibility(View.VISIBLE);
                        validityLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cvv20Layout.setVisibility(View.GONE);
                        validityLayout.setVisibility(View.GONE);
                    }

                }
                else
                {
                    cvv20Layout.setVisibility(View.GONE);
                    validityLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        // The confirm button and the password-reset link use the shared onclickListener, which
        // tells them apart from the full layout's widgets by identity.
        payPasswordView = (EditText) findViewById(R.id.paypassword_balance0);
        forgetPsd_textView = (TextView) findViewById(R.id.textview_pay_balance_forpass);
        forgetPsd_textView.setOnClickListener(onclickListener);
        confirm_pay0button = (Button) findViewById(R.id.button_pay_balance_equal0_confirm);
        confirm_pay0button.setOnClickListener(onclickListener);
    }

    /**
     * Disables the full layout's code button and starts the shared countdown on it. It skips both
     * steps when that button was never looked up.
     */
    private void showTimer()
    {
        if (null != timeKeepBtn)
        {
            timeKeepBtn.setEnabled(false);
            timer.showTimer(mHandler, timeKeepBtn, mTimeNum);
        }

    }

    /**
     * Stops the shared countdown if it was created.
     */
    private void closeTimer()
    {
        if (null != timer)
        {
            timer.closeTimer();
        }

    }
}
