/*
 * Collects a bank card, name, mobile number, SMS code and payment passwords to register and sign a
 * quick-pay agreement for the current order, then hands a "para" result string back to the caller.
 * onCreate reads the account, httpflag and accountStatus extras, initView binds the views and
 * fills in order data from the ProdouceConstant singleton, and a waiting dialog then loads the
 * bank list into the spinner. The SMS button validates the form and sends a code; the stored reply
 * in sms_map gates signPay, which validates again and submits the request with RSA-encrypted
 * passwords. Status codes flow from each listener's doInBackground into its OnComplete: 0 success,
 * 1 failure, 3 for server code "66", which resets the form through clearTheData. Every finish() in
 * this class is preceded by setResult(RESULT_OK) with a "para" extra in the form "code|message".
 */
package com.jalvetra.pay.fast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.theessenceof.dialog.PopDialog;
import com.example.theessenceof.dialog.UnsPayOnProcessListener;
import com.example.theessenceof.dialog.UnsPayWaitingDialog;
import com.jalvetra.pay.ProdouceConstant;
import com.jalvetra.pay.mentionnow.Consts;
import com.jalvetra.pay.mentionnow.Input_SpinnerWithText;
import com.jalvetra.pay.mentionnow.JsonParser;
import com.jalvetra.pay.utils.Encrypt_RSA_Drive;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册，签约页面
 */
public class RegisterSignActivity extends Activity {

	Button btn_sms; // 发送短信按钮
	Input_SpinnerWithText sp_bank; // 银行选择
	List<Map<String, Object>> bank_list; // 银行列表
	Map<String, String> params_map;
	ProdouceConstant prodouceConstant; // 订单信息
	Button mButtonBack; // 返回按钮
	Button btn_reg_sign; //注册，注册按钮
	CheckBox check_box; // 服务协议复选框
	WebView webView; // webview控件
	TextView textview_title; //标题
	TextView tv_order_id; //订单号
	TextView tv_amount; //交易金额
	TextView tishi_input; //描述，
	TextView tishi_shezhi; //设置，
	TextView tv_merchantname; //商户名字
	RelativeLayout rin_pid; //身份证
	LinearLayout lin1;
	LinearLayout lin2;
	TextView auto_fuwuxieyi; //服务协议按钮
	TextView auto_kuaifuxieyi; //快付协议按钮
	EditText edit_card_num; //银行卡号
	EditText edit_username; // 用户名
	EditText edit_mobile; //手机号
	EditText edit_sms; // 短信验证码
	EditText edit_password; //支付密码
	EditText edit_config_password; //确定支付密码
	EditText edit_password_bd; // 支付密码
	EditText edit_pid;
	TextView tv_p_id; //身份证号
	/**
	 * Created in initView as 60 s with 1 s ticks, started only after a successful SMS send and
	 * cancelled in onDestroy.
	 */
	MyCount mc; //发送短信计时器
	RelativeLayout rin_help; //帮助信息显示隐藏
	TextView tv_help; //帮助信息
	TextView tv_tishi; //帮助信息
	String account = "";//如果account是1的话直接跳帐号绑定-输入页面，如果account为0走正常流程
	String httpflag = "";//标示
	/**
	 * A value of "2" means that signPay checks the new and confirm passwords, and that after an
	 * SMS is sent lin2 is shown instead of lin1; it is only consulted when account is not "1".
	 */
	String accountStatus = "";//标示

	//button触发事件
	OnClickListener btn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//发送短信通知银行
			if (v.getId() == R.id.btn_sms) {
				sms_btn();
				//签约，付款
			} else if (v.getId() == R.id.btn_reg_sign) {
				signPay();
				//服务协议
			} else if (v.getId() == R.id.auto_fuwuxieyi) {
				// The agreement and help pages all open in WebViewActivity, which receives the
				// page title in "title" and the HTML file name in "value".
				Intent i = new Intent();
				Bundle bun = new Bundle();
				bun.putString("title", "服务协议");
				bun.putString("value", "fuwuxieyi.html");
				i.putExtras(bun);
				i.setClass(RegisterSignActivity.this, WebViewActivity.class);
				startActivity(i);
				//快捷付款协议
			} else if (v.getId() == R.id.auto_kuaifuxieyi) {
				Intent i = new Intent();
				Bundle bun = new Bundle();
				bun.putString("title", "快付协议");
				bun.putString("value", "kuaifuxieyi.html");
				i.putExtras(bun);
				i.setClass(RegisterSignActivity.this, WebViewActivity.class);
				startActivity(i);
				//描述
			} else if (v.getId() == R.id.tishi_input) {
				// PopDialog.dialog returns the inflated alert view, so its text and "qued" button
				// are looked up on that view; the button only closes the dialog.
				View view = PopDialog.dialog(RegisterSignActivity.this, R.layout.alert_queren, R.style.help_dialog, true, 0, 0);
				TextView tv = (TextView)view.findViewById(R.id.tv);
				tv.setText("您的身份信息已注册为银生宝账户，输入银生宝支付密码，完成签约付款。");
				Button btn = (Button)view.findViewById(R.id.qued);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopDialog.closeDialog();
					}
				});
			} else if (v.getId() == R.id.tishi_shezhi) {
				View view = PopDialog.dialog(RegisterSignActivity.this, R.layout.alert_queren, R.style.help_dialog, true, 0, 0);
				TextView tv = (TextView)view.findViewById(R.id.tv);
				tv.setText("签约成功后，您身份信息默认注册为银生宝账户（手机号为账户名），为保障资金安全，每次付款必须使用输入正确的支付密码。");
				Button btn = (Button)view.findViewById(R.id.qued);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopDialog.closeDialog();
					}
				});
				//帮助说明
			} else if (v.getId() == R.id.tv_help) {
				Intent i = new Intent();
				Bundle bun = new Bundle();
				bun.putString("title", "快付帮助");
				bun.putString("value", "helpkf.html");
				i.putExtras(bun);
				i.setClass(RegisterSignActivity.this, WebViewActivity.class);
				startActivity(i);
				//返回上一页
			} else if (v.getId() == R.id.button_back) {
				// The on-screen back button reports the same cancel code, "0103", as the hardware
				// back key in onKeyDown.
				back("0103|交易取消");
			}
		}
	};

	//异步获取银行信息
	private UnsPayOnProcessListener banklistener = new UnsPayOnProcessListener() {
		@Override
		public int doInBackground() {
			// Reads the list already held in Consts.bank_card_list instead of fetching it, so an
			// empty shared list is reported as a failure.
			bank_list = Consts.bank_card_list;
			return bank_list.size() == 0 ? 1 : 0;
		}

		@Override
		public void OnComplete(int ret) {

			// 成功
			if (ret == 0) {
				//绑定对象给spinner
				sp_bank.bindDataToSpinner(sp_bank, bank_list, "bankName");
				// On each selection the bank's "bankDesc" text, when present, is shown in the help
				// row; a missing or empty description hides the row.
				sp_bank._spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
											   int arg2, long arg3) {
						int i = (int) arg3;
						sp_bank.setSelection(i, true);
						if (sp_bank.getSelectedCode("bankDesc") != null && !sp_bank.getSelectedCode("bankDesc").equals("")) {
							tv_tishi.setText(sp_bank.getSelectedCode("bankDesc"));
							rin_help.setVisibility(View.VISIBLE);
						} else {
							rin_help.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			} else if (ret == 1) {
				// On failure a single placeholder entry with id "-1" is bound, which sms_btn and
				// signPay reject with the "select a bank" toast, so no request can go out without
				// a real bank.
				Map<String, Object> map = new HashMap<String, Object>();
				bank_list = new ArrayList<Map<String, Object>>();
				map.put("bankName", "请选择---");
				map.put("id", "-1");
				bank_list.add(map);
				sp_bank.bindDataToSpinner(sp_bank, bank_list, "bankName");
				Utils.showToast(RegisterSignActivity.this, "系统繁忙，获取银行列表失败,请重试！");
			}
		}
	};

	/**
	 * Stays null until an SMS send finishes; signPay requires it non-null with resultCode "0000",
	 * and clearTheData sets it back to null, which forces a new send.
	 */
	Map<String, String> sms_map = null;// 发送短信回执

	// 异步，发送短信
	UnsPayOnProcessListener smsOnProcessListener = new UnsPayOnProcessListener() {
		//参数：手机号、姓名、卡号、身份证号、商户名
		@Override
		public int doInBackground() {
			// Spaces are stripped from the mobile and card numbers because the text watchers
			// insert separators into those fields; the ID number and merchant name come from the
			// order singleton, not from the form.
			sms_map = JsonParser.getSms(edit_mobile.getText().toString().replaceAll(" ", "").trim(),
					edit_username.getText().toString().trim(), edit_card_num.getText().toString().trim().replaceAll(" ", "").trim(),
					prodouceConstant.getIdentify().trim(), prodouceConstant.getMerchantName().trim());

			//短信返回code为0000则发送成功
			return ((null != sms_map) && !TextUtils.isEmpty(sms_map.get("resultCode")) && sms_map.get("resultCode").equals("0000")) ? 0 : 1;
		}
		@Override
		public void OnComplete(int ret) {
			//发送成功
			if (ret == 0) {
				//成功后，验证输入框显示
				if("0".equals(account)){
					if(!TextUtils.isEmpty(accountStatus) && "2".equals(accountStatus)){
						lin2.setVisibility(View.VISIBLE);
						lin1.setVisibility(View.GONE);
					}else{
						lin2.setVisibility(View.GONE);
						lin1.setVisibility(View.VISIBLE);
					}
				}else if("1".equals(account)){
					lin2.setVisibility(View.VISIBLE);
					lin1.setVisibility(View.GONE);
				}
				mc.start(); //发送短信计时器
				Utils.showToast(RegisterSignActivity.this, "短信发送成功");
			} else if (ret == 1) {
				// The server's resultMsg is shown and the countdown is not started, so the send
				// button stays usable for another try.
				Toast.makeText(RegisterSignActivity.this, sms_map != null ? sms_map.get("resultMsg") : null, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Regenerated on each submission and prefixed to every password before encryption, so the
	 * three ciphertexts in one request share the same prefix.
	 */
	String radom_Str = ""; //让RSA加密定义
	Map<String, String> regsign_map;// 签约信息回执
	//异步，注册，签约
	UnsPayOnProcessListener regsionOnProcessListener = new UnsPayOnProcessListener() {
		@Override
		public int doInBackground() {
			//RSA加密
			final Encrypt_RSA_Drive encrypt_RSA_Drive = new Encrypt_RSA_Drive();
			radom_Str = Utils.getRadom();
			Map<String, String> map = new HashMap<String, String>();
			map.put("merchantId", prodouceConstant.getMerchantId());
			map.put("orderId", prodouceConstant.getOrderId());
			map.put("orderTime", prodouceConstant.getTime());
			map.put("toUserId", prodouceConstant.getToUserId());
			map.put("userId", prodouceConstant.getUserId());
			map.put("commodity", prodouceConstant.getCommodity());
			map.put("amount", prodouceConstant.getAmount());
			map.put("mobilePhoneNum", edit_mobile.getText().toString().replaceAll(" ", "").trim());
			map.put("name", edit_username.getText().toString().trim());
			map.put("idNum", prodouceConstant.getIdentify().trim());
			map.put("cardNum", edit_card_num.getText().toString().trim().replaceAll(" ", ""));
			map.put("curType", "CNY");
			map.put("bankName", sp_bank.getSelectedCode("bankName"));
			map.put("bankCode", sp_bank.getSelectedCode("id"));
			// Starts as the order's ID number (set in initView) but is replaced by the
			// Utils.getPid value once the user confirms the "66" dialog.
			map.put("bankIdNum", Consts.new_pid);
			map.put("veriCode", edit_sms.getText().toString());
			// All three password fields are encrypted and sent whichever section was visible; a
			// field that was left empty contributes only the random prefix.
			map.put("payPwd", encrypt_RSA_Drive.getEncrypt_RSA(radom_Str + edit_password_bd.getText().toString().trim()));
			map.put("payPass", encrypt_RSA_Drive.getEncrypt_RSA(radom_Str + edit_password.getText().toString().trim()));
			map.put("payDupPass", encrypt_RSA_Drive.getEncrypt_RSA(radom_Str + edit_config_password.getText().toString().trim()));
			map.put("remark", prodouceConstant.getRemark());

			regsign_map = JsonParser.getRegisterSign(map);

			// Maps the reply to a status: resultCode "0000" gives 0, "66" gives 3, and anything
			// else, including a null map or an empty code, gives 1. For example, a reply with
			// resultCode "12" yields 1.
			return ((null != regsign_map) && !TextUtils.isEmpty(regsign_map.get("resultCode")) && regsign_map.get("resultCode").equals("0000"))
					? 0 : ((null != regsign_map) && !TextUtils.isEmpty(regsign_map.get("resultCode")) && regsign_map.get("resultCode").equals("66")) ? 3 : 1;
		}
		@Override
		public void OnComplete(int ret) {
			//签约成功
			if (ret == 0) {
				//注册成功弹框，点击返回上一界面并返回回执
				View view = PopDialog.dialog(RegisterSignActivity.this, R.layout.alert_queren, R.style.help_dialog, false, 0, 0);
				TextView tv = (TextView)view.findViewById(R.id.tv);
				tv.setText("签约付款成功");
				Button btn = (Button)view.findViewById(R.id.qued);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopDialog.closeDialog();
						Intent intent = new Intent();
						// Because ret 0 means resultCode was "0000", the returned string reads
						// "0000|交易成功|" followed by the userId the server sent back.
						intent.putExtra("para", (regsign_map.get("resultCode").toString() + "|" + "交易成功" + "|" + regsign_map.get("userId")));
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
			} else if (ret == 1) {
				//提示信息对话框
				final String resultMsg = regsign_map != null ? regsign_map.get("resultMsg") : null;
				View view = PopDialog.dialog(RegisterSignActivity.this, R.layout.alert_queren, R.style.help_dialog, false, 0, 0);
				TextView tv = (TextView)view.findViewById(R.id.tv);
				tv.setText(resultMsg);
				Button btn = (Button)view.findViewById(R.id.qued);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopDialog.closeDialog();
						Intent intent = new Intent();
						intent.putExtra("para", "0002|" + resultMsg);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
				//身份信息重复验证，弹出确定取消按钮对话框
			} else if (ret == 3) {
				//提示信息对话框
				View view = PopDialog.dialog(RegisterSignActivity.this, R.layout.alert_tishi, R.style.help_dialog, false, 0, 0);
				Button btn = (Button)view.findViewById(R.id.qued);
				Button cance_btn = (Button)view.findViewById(R.id.cance);

				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopDialog.closeDialog();
						// Only the confirm path replaces the shared ID value sent as bankIdNum and
						// shows it in tv_p_id; cancel keeps the previous value.
						Consts.new_pid = Utils.getPid(prodouceConstant.getIdentify().trim());
						tv_p_id.setText(Consts.new_pid);
						clearTheData();
					}
				});
				cance_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopDialog.closeDialog();
						clearTheData();
					}
				});
			}
		}
	};

	//卡号输入框 数字切换
	public TextWatcher watcher_cardnum = new TextWatcher() {
		int length = 0;
		int location = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//获取输入框中字符串长度,光标位置.
			length = s.length();
			location = edit_card_num.getSelectionStart();
		}
		@Override
		public void afterTextChanged(Editable s) {
			String formated = Utils.formatCardNum(s.toString());
			// Insertion case: the text grew and is not yet in formatted form.
			if ((s.length() > length) && (!s.toString().equals(formated))) {
				edit_card_num.setText(formated);
				Editable etable = edit_card_num.getText();
				// An old caret at offset 5, 10, 15 or 20, or at the end of the new text, moves one
				// further (for example 5 becomes 6); any other offset keeps its old value.
				if (s.length() != location && location != 5 && location != 10 && location != 15 && location != 20) {
					Selection.setSelection(etable, location);
				} else {
					Selection.setSelection(etable, location + 1);
				}
			}
			// Deletion case: the text is compared with the trimmed formatted form, so a trailing
			// separator left by the formatter is dropped as well.
			if ((s.length() < length) && (!s.toString().equals(formated.trim()))) {
				edit_card_num.setText(formated.trim());
				Editable etable = edit_card_num.getText();
				if (etable.length() > location && location != 5 && location != 10 && location != 15 && location != 20) {
					Selection.setSelection(etable, location);
				} else {
					Selection.setSelection(etable, location - 1);
				}
			}
			// A deletion that already matches the formatted text but left the caret at 6, 11, 16
			// or 21 moves the caret back two places, for example from 6 to 4.
			if ((s.length() < length) && (s.toString().equals(formated.trim())) && s.length() >= location) {
				Editable etable = edit_card_num.getText();
				if (location == 6 || location == 11 || location == 16 || location == 21) {
					Selection.setSelection(etable, location - 2);
				}
			}
		}
	};

	//手机号输入框 数字切换
	public TextWatcher watcher_mobile = new TextWatcher() {
		int length = 0;
		int location = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			//获取输入框中字符串长度,光标位置.
			length = s.length();
			location = edit_mobile.getSelectionStart();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String formated = Utils.formatPhoneNum(s.toString());
			if ((s.length() > length) && (!s.toString().equals(formated))) {
				edit_mobile.setText(formated);
				Editable etable = edit_mobile.getText();
				if (s.length() != location && location != 4 && location != 9) {
					Selection.setSelection(etable, location);
				} else {
					Selection.setSelection(etable, location + 1);
				}
			}

			if ((s.length() < length) && (!s.toString().equals(formated.trim()))) {
				edit_mobile.setText(formated.trim());
				Editable etable = edit_mobile.getText();
				if (etable.length() > location && location != 4 && location != 9) {
					Selection.setSelection(etable, location);
				} else {
					Selection.setSelection(etable, location - 1);
				}
			}

			if ((s.length() < length) && (s.toString().equals(formated.trim())) && s.length() >= location) {
				Editable etable = edit_mobile.getText();
				if (location == 5 || location == 10) {
					Selection.setSelection(etable, location - 2);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_sign);

		// getStringExtra returns null for a missing extra; account is later compared as
		// "0".equals(account) and "1".equals(account), or null-checked, and accountStatus is
		// tested with TextUtils.isEmpty, so absent extras fall through to the default branches.
		Intent mIntent = this.getIntent();
		if (mIntent != null) { //获取是否跳转银行卡页面的值
			account = mIntent.getStringExtra("account");
			httpflag = mIntent.getStringExtra("httpflag");
			accountStatus= mIntent.getStringExtra("accountStatus");
		}
		// Must run before the checkbox listener below, because it is initView that assigns
		// check_box and btn_reg_sign.
		initView();

		// 监听协议复选框状态
		check_box.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The sign button is usable only while the agreement box is checked; initView
				// starts it disabled with the grey background.
				if (arg1) {
					btn_reg_sign.setEnabled(true);
					btn_reg_sign.setBackgroundResource(R.drawable.btn_sendmsg_style);
				} else {
					btn_reg_sign.setEnabled(false);
					btn_reg_sign.setBackgroundResource(R.color.hui);
				}
			}
		});
		//获取银行列表对话框
		UnsPayWaitingDialog.getDlg(this,banklistener).Show(R.layout.fullscreen_loading_indicator,R.style.help_dialog,false,0,0,1);
	}

	//绑定布局内容
	public void initView() {
		// Order details come from the shared ProdouceConstant instance, which must already be
		// filled before this activity starts.
		prodouceConstant = ProdouceConstant.getInstance();
		// Resets the shared ID value to the order's identity on every creation, discarding any
		// replacement made after a previous "66" reply.
		Consts.new_pid = prodouceConstant.getIdentify();
		textview_title = (TextView) findViewById(R.id.textview_title);
		rin_help = (RelativeLayout)findViewById(R.id.rin_help);
		textview_title.setText("银生宝快付");
		tv_merchantname = (TextView) findViewById(R.id.tv_merchantname);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tishi_input = (TextView) findViewById(R.id.tishi_input);
		tishi_shezhi = (TextView) findViewById(R.id.tishi_shezhi);
		tv_help = (TextView) findViewById(R.id.tv_help);
		tishi_input.setOnClickListener(btn);
		tishi_shezhi.setOnClickListener(btn);
		tv_help.setOnClickListener(btn);
		tv_order_id.setText(prodouceConstant.getOrderId());
		tv_merchantname.setText(prodouceConstant.getMerchantName());
		tv_amount.setText(prodouceConstant.getAmount() + "元");
		sp_bank = (Input_SpinnerWithText) findViewById(R.id.bank);
		lin1 = (LinearLayout) findViewById(R.id.lin1);
		lin2 = (LinearLayout) findViewById(R.id.lin2);
		auto_fuwuxieyi = (TextView) findViewById(R.id.auto_fuwuxieyi);
		auto_kuaifuxieyi = (TextView) findViewById(R.id.auto_kuaifuxieyi);

		tv_tishi = (TextView) findViewById(R.id.tv_tishi);

		// Both password sections stay hidden until an SMS send succeeds, which then reveals one of
		// them.
		lin1.setVisibility(View.GONE);
		lin2.setVisibility(View.GONE);
		btn_reg_sign = (Button) findViewById(R.id.btn_reg_sign);
		btn_reg_sign.setEnabled(false);
		btn_reg_sign.setBackgroundResource(R.color.hui);
		btn_sms = (Button) findViewById(R.id.btn_sms);
		btn_sms.setOnClickListener(btn);
		btn_reg_sign.setOnClickListener(btn);

		auto_fuwuxieyi.setOnClickListener(btn);
		auto_kuaifuxieyi.setOnClickListener(btn);

		mButtonBack = (Button) this.findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(btn);

		edit_card_num = (EditText) findViewById(R.id.edit_card_num);
		edit_card_num.addTextChangedListener(watcher_cardnum);
		edit_card_num.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 23 characters leave room for the digits plus the separators that watcher_cardnum
		// inserts.
		InputFilter[] filters3 = { new InputFilter.LengthFilter(23) };
		edit_card_num.setFilters(filters3);

		edit_username = (EditText) findViewById(R.id.edit_username);

		tv_p_id = (TextView) findViewById(R.id.tv_p_id);
		tv_p_id.setText(prodouceConstant.getIdentify());

		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		edit_mobile.addTextChangedListener(watcher_mobile);
		edit_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 13 characters leave two positions beyond the 11 digits that sms_btn and signPay require
		// once spaces are removed.
		InputFilter[] filters = { new InputFilter.LengthFilter(13) };
		edit_mobile.setFilters(filters);

		edit_sms = (EditText) findViewById(R.id.edit_sms);
		InputFilter[] filters2 = { new InputFilter.LengthFilter(6) };
		edit_sms.setFilters(filters2);

		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_password_bd = (EditText) findViewById(R.id.edit_password_bd);
		
		edit_password_bd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edit_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		edit_config_password = (EditText) findViewById(R.id.edit_config_password);
		edit_config_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

		check_box = (CheckBox) findViewById(R.id.check_box);
		// 60000 ms total with 1000 ms ticks gives the 60-second wait shown on the SMS button.
		mc = new MyCount(60000, 1000);
	}

	//发送短信
	public void sms_btn() {

		// Checks run in a fixed order and only the first failure is shown as a toast. The card
		// number must have at least 10 digits and the mobile number exactly 11, both counted after
		// removing spaces.
		if (sp_bank.getSelectedCode("id").equals("-1")) {
			Utils.showToast(RegisterSignActivity.this, "请选择银行！");
		} else if (edit_card_num.getText().toString().trim().replaceAll(" ", "").equals("")) {
			Utils.showToast(RegisterSignActivity.this, "银行卡号不能为空！");
		} else if (edit_card_num.getText().toString().trim().replaceAll(" ", "").length() < 10) {
			Utils.showToast(RegisterSignActivity.this, "银行卡信息错误！");
		} else if (edit_username.getText().toString().trim().equals("")) {
			Utils.showToast(RegisterSignActivity.this, "姓名不能为空！");
		} else if (edit_mobile.getText().toString().trim().replaceAll(" ", "").equals("")) {
			Utils.showToast(RegisterSignActivity.this, "银行预留手机不能为空！");
		} else if (edit_mobile.getText().toString().trim().replaceAll(" ", "").length() != 11) {
			Utils.showToast(RegisterSignActivity.this, "手机号码不能少于11位！");
		} else {
			//发送短信对话框
			UnsPayWaitingDialog.getDlg(this,smsOnProcessListener).Show(R.layout.fullscreen_loading_indicator,R.style.help_dialog,false,0,0,0);
		}
	}

	//签约付款
	public void signPay() {
		// Repeats the sms_btn checks and adds a non-empty SMS code, then requires a successful SMS
		// reply before any password checks.
		if (sp_bank.getSelectedCode("id").equals("-1")) {
			Utils.showToast(RegisterSignActivity.this, "请选择银行！");
		} else if (edit_card_num.getText().toString().trim().replaceAll(" ", "").equals("")) {
			Utils.showToast(RegisterSignActivity.this, "银行卡号不能为空！");
		} else if (edit_card_num.getText().toString().trim().replaceAll(" ", "").length() < 10) {
			Utils.showToast(RegisterSignActivity.this, "银行卡信息错误！");
		} else if (edit_username.getText().toString().trim().equals("")) {
			Utils.showToast(RegisterSignActivity.this, "姓名不能为空！");
		} else if (edit_mobile.getText().toString().trim().replaceAll(" ", "").equals("")) {
			Utils.showToast(RegisterSignActivity.this, "银行预留手机不能为空！");
		} else if (edit_mobile.getText().toString().trim().replaceAll(" ", "").length() != 11) {
			Utils.showToast(RegisterSignActivity.this, "手机号码不能少于11位！");
		} else if (edit_sms.getText().toString().trim().equals("")) {
			Utils.showToast(RegisterSignActivity.this, "验证码不能为空！");
		} else {
			if (sms_map != null) {
				//短信成功还是失败，弹出信息提示
				if (((null != sms_map) && !TextUtils.isEmpty(sms_map.get("resultCode")) && sms_map.get("resultCode").equals("0000"))) {
					//判断是否是直接从绑定账号信息界面跳转
					if (null != account && account.equals("1")) {
						// The emptiness check uses the raw text while the match check below trims
						// both sides, so comparison ignores surrounding spaces.
						if (edit_password.getText().toString().equals("")) {
							Utils.showToast(RegisterSignActivity.this, "设置支付密码不能为空！");
							return;
						} else if (edit_config_password.getText().toString().trim().equals("")) {
							Utils.showToast(RegisterSignActivity.this, "确认支付密码不能为空！");
							return;
						} else if (!edit_password.getText().toString().trim().equals(edit_config_password.getText().toString().trim())) {
							Utils.showToast(RegisterSignActivity.this, "两次密码输入不一致！");
							return;
						}
					} else if(!TextUtils.isEmpty(accountStatus) && "2".equals(accountStatus)){
						if (edit_password.getText().toString().equals("")) {
							Utils.showToast(RegisterSignActivity.this, "设置支付密码不能为空！");
							return;
						} else if (edit_config_password.getText().toString().trim().equals("")) {
							Utils.showToast(RegisterSignActivity.this, "确认支付密码不能为空！");
							return;
						} else if (!edit_password.getText().toString().trim().equals(edit_config_password.getText().toString().trim())) {
							Utils.showToast(RegisterSignActivity.this, "两次密码输入不一致！");
							return;
						}
					}else {
						if (edit_password_bd.getText().toString().trim().equals("")) {
							Utils.showToast(RegisterSignActivity.this, "支付密码不能为空！");
							return;
						}
					}
					//注册，签约，对话框
					UnsPayWaitingDialog.getDlg(this,regsionOnProcessListener).Show(R.layout.fullscreen_loading_indicator,R.style.help_dialog,false,0,0,0);

				} else {
					Utils.showToast(RegisterSignActivity.this, "短信验证码发送失败，不能签约支付！");
				}
			} else {
				Utils.showToast(RegisterSignActivity.this, "请发送短信验证码！");
			}
		}
	}

	//短信，计时器，60s之后发送短信按钮重新设置显示
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			btn_sms.setText("");
			btn_sms.setEnabled(true);
			btn_sms.setBackgroundResource(R.drawable.sms_selected);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			btn_sms.setText(millisUntilFinished / 1000 + "秒后重新获取");
			btn_sms.setEnabled(false);
			btn_sms.setBackgroundResource(R.drawable.enabled_button);
		}
	}

	//清空某些数据
	private void clearTheData(){
		account = "0";
		edit_sms.setText("");
		edit_password.setText("");
		edit_password_bd.setText("");
		edit_config_password.setText("");
		sms_map = null;
		lin1.setVisibility(View.GONE);
		lin2.setVisibility(View.GONE);
	}

	//手机按键监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key cancels the transaction with code "0103", the same result the
		// on-screen back button returns.
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				back("0103|交易取消");
				break;
			default:
				break;
		}

		// Returns true for back so the default handling does not also run; other keys go to the
		// superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating btn_sms after the activity has been
		// destroyed.
		mc.cancel();
	}

	//通过intent返回
	private void back(String result) {
		Intent intent = new Intent();
		intent.putExtra("para", result);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Builds and submits the same request as regsionOnProcessListener.doInBackground and maps the
	 * reply to 0, 3 or 1 the same way, but on the calling thread and without a "userId" entry. It
	 * overwrites the shared radom_Str and regsign_map fields.
	 */
	public int submitSignPay(){
		// rsa加密
		final Encrypt_RSA_Drive encrypt_RSA_Drive = new Encrypt_RSA_Drive();
		radom_Str = Utils.getRadom();
		Map<String, String> map = new HashMap<String, String>();
		map.put("merchantId", prodouceConstant.getMerchantId());
		map.put("orderId", prodouceConstant.getOrderId());
		map.put("orderTime", prodouceConstant.getTime());
		map.put("toUserId", prodouceConstant.getToUserId());
		map.put("commodity", prodouceConstant.getCommodity());
		map.put("amount", prodouceConstant.getAmount());
		map.put("mobilePhoneNum", edit_mobile.getText().toString().replaceAll(
				" ", "").trim());
		map.put("name", edit_username.getText().toString().trim());
		map.put("idNum", prodouceConstant.getIdentify().trim());
		map.put("cardNum", edit_card_num.getText().toString().trim()
				.replaceAll(" ", ""));
		map.put("curType", "CNY");
		map.put("bankName", sp_bank.getSelectedCode("bankName"));
		map.put("bankCode", sp_bank.getSelectedCode("id"));
		map.put("bankIdNum", Consts.new_pid);
		map.put("veriCode", edit_sms.getText().toString());
		map.put("payPwd", encrypt_RSA_Drive.getEncrypt_RSA(radom_Str
				+ edit_password_bd.getText().toString().trim()));
		map.put("payPass", encrypt_RSA_Drive.getEncrypt_RSA(radom_Str
				+ edit_password.getText().toString().trim()));
		map.put("payDupPass", encrypt_RSA_Drive.getEncrypt_RSA(radom_Str
				+ edit_config_password.getText().toString().trim()));
		map.put("remark", prodouceConstant.getRemark());

		regsign_map = JsonParser.getRegisterSign(map);
		return ((null != regsign_map)
				&& !TextUtils.isEmpty(regsign_map.get("resultCode")) && regsign_map
				.get("resultCode").equals("0000"))? 0: ((null != regsign_map)
				&& !TextUtils.isEmpty(regsign_map.get("resultCode")) && regsign_map
				.get("resultCode").equals("66")) ? 3 : 1;
	}

}
