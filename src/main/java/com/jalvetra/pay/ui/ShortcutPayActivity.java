/*
 * Runs a quick card payment in two steps: one button asks PayService to send an SMS code, the
 * other submits the payment with that code. Each click reads every field and builds shared
 * RequestParams (holder, ID number, phone, amount, transaction id, bank code). For "visa" or
 * "debit" it then adds an encrypted card string whose layout depends on bankFlag. Input errors and
 * service errors both go to mPayServiceListener, which shows a toast; payment success closes all
 * activities through the application object. A TextWatcher reformats the card number with
 * Utils.formatCardNum while it is typed and moves the caret.
 */
package com.jalvetra.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvetra.pay.PayApplication;
import com.jalvetra.pay.network.RequestParams;
import com.jalvetra.pay.service.PayService;
import com.jalvetra.pay.utils.Encrypt_RSA_Drive;
import com.jalvetra.pay.utils.GlobalDefine;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

public class ShortcutPayActivity extends PayBaseActivity {
	/**
	 * bankFlag selects the card form: "visa" shows expiry and CVV inputs and sends cardType "2",
	 * "debit" sends cardType "1".
	 */
	private String bank_name, bankFlag;
	private Button codeButton, confrim_button;
	private TextView PayProtocalView, bankProtocalView, text_bank_card,
			text_pay_amount;
	private EditText bankcardEditText, cardNameEditText, idcardNoEditText,
			mobilePhoneEditText, codeEditText, yearEdit, mouthEdit,
			cunEditText;
	private LinearLayout vilidityLayout, Cun2Layout;
	public Handler mHandler = new Handler();
	/**
	 * Passed to timer.showTimer as the countdown length while the code button stays disabled.
	 */
	private int mTimeNum = 60000;
	private CheckBox mCheckBox;
	private PayService mPayService;
	private Utils.Timerkeep timer = null;
	private String bankCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.unlogin_shortcut);
		System.out.println("@@@@@@@@@@@@@@@@未登录");
		// The activity must be started with extras holding bank_name, bankFlag and bankcode;
		// getExtras() returns null without extras and the next line would then throw.
		Bundle bundle = this.getIntent().getExtras(); // 得到传过来的bundle
		bank_name = bundle.getString("bank_name");
		bankFlag = bundle.getString("bankFlag");
		bankCode = bundle.getString("bankcode");
		findViews();
		setListener();

	}

	private void findViews() {

		PayApplication.appme.addContext(this);
		mPayService = PayService.getInstance();
		timer = new Utils().new Timerkeep(this);

		text_bank_card = (TextView) findViewById(R.id.textview_unlogin_shortcut_bank_cardtype);
		text_bank_card.setText(bank_name
				+ this.getString(R.string.shortcutpay_txt));
		text_pay_amount = (TextView) findViewById(R.id.textview_unlogin_shortcut_amount);
		// suppper_amount is inherited from PayBaseActivity; Double.valueOf throws on null or
		// non-numeric text, so the amount must be a parseable number before this screen opens.
		text_pay_amount.setText(Utils.decFormat("#.00",
				Double.valueOf(suppper_amount))
				+ "(元)");

		bankcardEditText = (EditText) findViewById(R.id.edittext_unlogin_shortcut_bankcard);
		bankcardEditText.addTextChangedListener(bankCardNum);
		cardNameEditText = (EditText) findViewById(R.id.edittext_unlogin_shortcut_cardname);
		idcardNoEditText = (EditText) findViewById(R.id.edittext_unlogin_shortcut_cardno);
		mobilePhoneEditText = (EditText) findViewById(R.id.edittext_unlogin_shortcut_mobilephone);
		codeEditText = (EditText) findViewById(R.id.edittext_unlogin_shortcut_phone);
		vilidityLayout = (LinearLayout) findViewById(R.id.visia_vilidity_unlogin_shortcut);
		Cun2Layout = (LinearLayout) findViewById(R.id.visa_cun2_unlogin_shortcut);
		yearEdit = (EditText) findViewById(R.id.visia_unlogin_shortcut_year);
		mouthEdit = (EditText) findViewById(R.id.visia_unlogin_shortcut_mouth);
		cunEditText = (EditText) findViewById(R.id.edit_unlogin_shortcut_cun2);

		// The isunNull check comes first so a missing flag selects the hidden branch instead of
		// throwing in equals.
		if (Utils.isunNull(bankFlag) && bankFlag.equals("visa")) {
			vilidityLayout.setVisibility(View.VISIBLE);
			Cun2Layout.setVisibility(View.VISIBLE);
		} else {
			vilidityLayout.setVisibility(View.GONE);
			Cun2Layout.setVisibility(View.GONE);
		}
		mCheckBox = (CheckBox) findViewById(R.id.checkbox_unlogin_shortcut_agree);
		// Pre-ticked, so the agreement check in the confirm branch passes unless the user clears
		// the box.
		mCheckBox.setChecked(true);
		PayProtocalView = (TextView) findViewById(R.id.textview_unlogin_shortcut_protocal);
		bankProtocalView = (TextView) findViewById(R.id.textview_unlogin_shortcut_bankprotocal);
		bankProtocalView.setText("和" + bank_name + "快捷支付协议");
		codeButton = (Button) findViewById(R.id.button_unlogin_shortcut_code);
		confrim_button = (Button) findViewById(R.id.button_unlogin_shortcut_confirpay);

	}

	@Override
	public void setTitle(TextView topTitle) {
		topTitle.setText("其他支付");
	}

	private void setListener() {
		// Registered on the shared PayService once in onCreate; the same listener also receives
		// the local validation messages below.
		mPayService.setmPayServiceListener(mPayServiceListener);
		confrim_button.setOnClickListener(buttonListener);
		codeButton.setOnClickListener(buttonListener);
		PayProtocalView.setOnClickListener(buttonListener);
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			String phoneNo = mobilePhoneEditText.getText().toString().trim();
			String cardNo = bankcardEditText.getText().toString().trim();
			String cvv2 = cunEditText.getText().toString().trim();
			String idCardName = cardNameEditText.getText().toString().trim();
			String idCardNo = idcardNoEditText.getText().toString().trim();

			String year = yearEdit.getText().toString().trim();
			String mouth = mouthEdit.getText().toString().trim();

			// The amount is never typed on this screen; the inherited value is sent unchanged in
			// both requests.
			String amout = suppper_amount;

			String transId = PayApplication.appme.getTransid();

			RequestParams params = new RequestParams();
			params.put("idCardName", idCardName);
			params.put("idCardNo", idCardNo);
			params.put("transId", transId);
			params.put("bankCode", bankCode);
			params.put("phoneNo", phoneNo);
			params.put("amount", amout);
			// These base parameters are built on every click, including the protocol link, before
			// it is known which view was clicked.
			params.put("appEcanbaoFlag", "appEcanbaoFlag");

			Encrypt_RSA_Drive encrypt_RSA_Drive = new Encrypt_RSA_Drive();

			if (view == codeButton) {

				// Checks run top to bottom and stop at the first failure, moving focus to the
				// field at fault; the ID and phone must also pass Utils.isIDNO and
				// Utils.isMobileNO.
				if (valueNull(cardNo)) {
					mPayServiceListener.onFailure("银行卡号不能为空");
					bankcardEditText.requestFocus();// 获取焦点
					bankcardEditText.didTouchFocusSelect();// 焦点定位在最后方
					return;
				}

				if (valueNull(idCardName)) {
					mPayServiceListener.onFailure("持卡人姓名不能为空");
					cardNameEditText.requestFocus();// 获取焦点
					return;
				}

				if (valueNull(idCardNo) || !Utils.isIDNO(idCardNo)) {
					mPayServiceListener.onFailure("请输入正确的身份证号码");
					idcardNoEditText.requestFocus();// 获取焦点
					return;
				}

				if (valueNull(phoneNo) || !Utils.isMobileNO(phoneNo)) {
					mPayServiceListener.onFailure("请输入正确的手机号码");
					mobilePhoneEditText.requestFocus();// 获取焦点
					return;
				}

				if (Utils.isunNull(bankFlag) && bankFlag.equals("visa")) {
					if (valueNull(year)) {
						mPayServiceListener.onFailure("请选择银行卡有效年份");
						yearEdit.requestFocus();// 获取焦点
						return;
					}
					if (valueNull(mouth)) {
						mPayServiceListener.onFailure("请选择银行卡有效月份");
						mouthEdit.requestFocus();// 获取焦点
						return;
					}
					if (valueNull(cvv2)) {
						mPayServiceListener.onFailure("请输入银行卡的CVN码");
						cunEditText.requestFocus();// 获取焦点
						return;
					}

					// The button is disabled and the countdown started before the request, so a
					// second tap cannot send another code request while the first is pending.
					codeButton.setEnabled(false);
					timer.showTimer(mHandler, codeButton, mTimeNum);

					// Spaces are removed from the card number, then month comes before year; e.g.
					// card "6222 0000", month "08", year "27", CVV "123" gives
					// "62220000#0827#123#" before encryption.
					String encryValue = cardNo.replaceAll(" ", "").concat("#")
							.concat(mouth).concat(year).concat("#")
							.concat(cvv2).concat("#");

					String bankencry = encrypt_RSA_Drive
							.getEncrypt_RSA(encryValue);
					Utils.logDebug("bankencry========="
							+ bankencry);
					params.put("bankencry", bankencry);
					// flag "0" is sent only with the code request; the payment request carries
					// validCode instead.
					params.put("flag", "0");
					params.put("cardType", "2");
					mPayService.quickNetPayValidCode(params);

				} else if (Utils.isunNull(bankFlag) && bankFlag.equals("debit")) {

					codeButton.setEnabled(false);
					timer.showTimer(mHandler, codeButton, mTimeNum);
					// For debit only the card number plus a trailing "#" is encrypted, e.g. "6222
					// 0000" becomes "62220000#".
					cardNo = cardNo.replaceAll(" ", "");
					String bankencry = encrypt_RSA_Drive.getEncrypt_RSA(cardNo
							+ "#");

					params.put("bankencry", bankencry);
					params.put("flag", "0");
					params.put("cardType", "1");
					mPayService.quickNetPayValidCode(params);
				}

			} else if (view == confrim_button) {

				String validCode = codeEditText.getText().toString();

				// The amount is checked with Utils.isRightPrice before any field, because a bad
				// amount cannot be fixed on this screen.
				if (!Utils.isRightPrice(suppper_amount)) {
					mPayServiceListener.onFailure("金额格式不正确，小数点后只能保持两位");
					return;
				}
				if (valueNull(cardNo)) {
					mPayServiceListener.onFailure("银行卡号不能为空");
					bankcardEditText.requestFocus();// 获取焦点
					return;
				}

				if (valueNull(idCardName)) {
					mPayServiceListener.onFailure("持卡人姓名不能为空");
					cardNameEditText.requestFocus();// 获取焦点
					return;
				}

				if (valueNull(idCardNo) || !Utils.isIDNO(idCardNo)) {
					mPayServiceListener.onFailure("请输入正确的身份证号码");
					idcardNoEditText.requestFocus();// 获取焦点
					return;
				}

				if (valueNull(phoneNo) || !Utils.isMobileNO(phoneNo)) {
					mPayServiceListener.onFailure("请输入正确的手机号码");
					mobilePhoneEditText.requestFocus();// 获取焦点
					return;
				}

				// validCode is read untrimmed, unlike the other fields, so only an empty field is
				// rejected here.
				if (valueNull(validCode)) {// 判断验证码是否为空
					mPayServiceListener.onFailure("请输入短信校验码");
					codeEditText.requestFocus();// 获取焦点
					return;
				}

				if (!mCheckBox.isChecked()) {
					mPayServiceListener.onFailure("需要同意银生宝和银行相关支付协议");
					return;
				}

				// The visa fields are checked again because the user may change them after
				// requesting the code; the payload is rebuilt the same way as in the code branch.
				if (Utils.isunNull(bankFlag) && bankFlag.equals("visa")) {
					if (valueNull(year)) {
						mPayServiceListener.onFailure("请选择银行卡有效年份");
						yearEdit.requestFocus();// 获取焦点
						return;
					}
					if (valueNull(mouth)) {
						mPayServiceListener.onFailure("请选择银行卡有效月份");
						mouthEdit.requestFocus();// 获取焦点
						return;
					}
					if (valueNull(cvv2)) {
						mPayServiceListener.onFailure("请输入银行卡的CUN码");
						cunEditText.requestFocus();// 获取焦点
						return;
					}
					String encryValue = cardNo.replaceAll(" ", "").concat("#")
							.concat(mouth).concat(year).concat("#")
							.concat(cvv2).concat("#");
					String bankencry = encrypt_RSA_Drive
							.getEncrypt_RSA(encryValue);

					params.put("bankencry", bankencry);
					params.put("validCode", validCode);
					params.put("cardType", "2");
					// The progress indicator is shown just before the request and is not dismissed
					// anywhere in this class.
					Utils.showProgress(ShortcutPayActivity.this);
					mPayService.quickNetPay(params);

				} else if (Utils.isunNull(bankFlag) && bankFlag.equals("debit")) {

					cardNo = cardNo.replaceAll(" ", "");

					String bankencry = encrypt_RSA_Drive.getEncrypt_RSA(cardNo
							+ "#");
					params.put("bankencry", bankencry);
					params.put("validCode", validCode);
					params.put("cardType", "1");
					Utils.showProgress(ShortcutPayActivity.this);
					mPayService.quickNetPay(params);
				}

			} else if (view == PayProtocalView) {
				startActivity(new Intent().setClass(ShortcutPayActivity.this,
						ProtocolActivity.class));
			}
		}

	};

	PayService.PayServiceListener mPayServiceListener = new PayService.PayServiceListener() {

		@Override
		public void onSuccess(int flag, Object seccessMsg) {
			switch (flag) {
			case GlobalDefine.MESSAGE_SHORTCUT_PAY_OK:
				// Builds the result string "0000|success" passed to closeAllActivity.
				String para = "0000|".concat("success");
				PayApplication.appme.closeAllActivity(para);
				break;
			// A session timeout is reported as a success flag: a toast is shown, then the
			// application starts the login again.
			case GlobalDefine.RESTAR_LOGIN:
				Utils.showToast("1002", "会话超时，请重新登录",
						ShortcutPayActivity.this);
				PayApplication.appme.reLogin();
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			Utils.showToast(null, errorMsg, ShortcutPayActivity.this);
		}
	};

	/*
	 * 银行卡号格式化
	 */
	TextWatcher bankCardNum = new TextWatcher() {
		// Text length and caret position saved by beforeTextChanged; afterTextChanged compares
		// against them to tell typing from deleting.
		int length = 0;
		int location = 0;

		@Override
		public void afterTextChanged(Editable s) {
			// formatCardNum runs on every change; the result is written back only when it differs
			// from the current text, which stops the setText call from looping.
			String formated = Utils.formatCardNum(s.toString());

			if (s.length() > length) {
				if (!s.toString().equals(formated)) {
					// setText runs this watcher again, and that nested beforeTextChanged
					// overwrites length and location, so the caret checks below read the values
					// saved during the nested call.
					bankcardEditText.setText(formated);
					Editable etable = bankcardEditText.getText();
					// A caret saved at the end of the text or at 5, 10, 15 or 20 moves one place
					// right; any other position stays where it was.
					if (s.length() == location || location == 5
							|| location == 10 || location == 15
							|| location == 20) {// 如果光标的位置在最后，重新定位光标的位置
						Selection.setSelection(etable, location + 1);
					} else {
						Selection.setSelection(etable, location);
					}

				}
			}

			// When text shrinks, the formatted value is trimmed so a trailing separator left by
			// the deletion is not kept.
			if (s.length() < length) {
				if (!s.toString().equals(formated.trim())) {
					bankcardEditText.setText(formated.trim());
					Editable etable = bankcardEditText.getText();

					// The caret keeps its position if it is still inside the text and not at 5,
					// 10, 15 or 20; otherwise it moves one place left.
					if (etable.length() > location && location != 5
							&& location != 10 && location != 15
							&& location != 20) {
						Selection.setSelection(etable, location);
					} else {
						Selection.setSelection(etable, location - 1);
					}
				}

				// Runs when the text is already formatted after a deletion: a caret at 6, 11, 16
				// or 21 is moved two places left, e.g. from 6 to 4.
				if (s.toString().equals(formated.trim())) {
					if (s.length() >= location) {
						Editable etable = bankcardEditText.getText();

						if (location == 6 || location == 11 || location == 16
								|| location == 21) {
							Selection.setSelection(etable, location - 2);
						}
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			length = s.length();
			// Read before the edit, so location is where the caret was before the inserted or
			// deleted characters.
			location = bankcardEditText.getSelectionStart();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the code-button countdown so it does not keep running after the activity is gone.
		if (timer != null) {
			timer.closeTimer();
		}
	}

	/**
	 * @param value
	 * @return 判断传入的值是否为空
	 */
	private boolean valueNull(String value) {
		// Returns true only for null or "", so a value of only spaces counts as filled; most
		// callers trim their input first.
		if (value == null || "".equals(value)) {

			return true;
		}

		return false;
	}
}
