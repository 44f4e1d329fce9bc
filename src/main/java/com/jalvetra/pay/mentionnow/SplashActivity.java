/*
 * Entry screen that takes a request string, validates it and steps through a chain of server
 * calls, each run under a waiting dialog. After the merchant data is set up, an update check runs
 * first. A newer version hands off to the plugin update screen. Otherwise the payType field picks
 * a branch. "1" fetches a URL and then a sign list before opening MentionNowActivity, and any
 * other value validates the MAC and routes to a payment or registration screen. Steps are chained
 * by posting messages to the handler. Every exit reports to the caller through a "para" extra
 * holding "code|message".
 */
package com.jalvetra.pay.mentionnow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Window;

import com.example.theessenceof.dialog.UnsPayOnProcessListener;
import com.example.theessenceof.dialog.UnsPayWaitingDialog;
import com.jalvetra.pay.ProdouceConstant;
import com.jalvetra.pay.fast.RegisterSignActivity;
import com.jalvetra.pay.fast.UnsPayActivity;
import com.jalvetra.pay.utils.Utils;
import com.jalvetra.pay.version.PluginUpdateActivity;
import com.jalvetra.pay.version.UpdataInfo;
import com.jalvetra.payp2p.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 读签名数据Activity
 */
public class SplashActivity extends Activity {

	/**
	 * Set in initMearchantData and later read in startActivity for the user id.
	 */
	private ProdouceConstant prodouceConstant;
	/**
	 * Raw update reply, written in updateListener.doInBackground and parsed as XML in its
	 * OnComplete.
	 */
	byte[] data = null;
	private UpdataInfo mUpdataInfo;
	public String mApkPath;
	public String mUpdateType;

	/**
	 * Raw request string, taken from the "param" extra or, failing that, from the launching URI's
	 * query.
	 */
	private String param;
	private boolean isCheckValue = false;
	/**
	 * Parsed form of param; its "payType" picks the branch, and the whole map is the request body
	 * for the URL and sign calls.
	 */
	Map<String, String> mentionSignMap = new HashMap<String, String>();
	UnsPayOnProcessListener validateMacListener = new UnsPayOnProcessListener() {
		BankCardInfo info;

		@Override
		public int doInBackground() {
				Map<String, String> map = Utils.getResultMap(param);
				// 4096 only when a reply arrived with code "0000"; a null reply or any other code
				// gives 4097, which returns "0103" with the server or busy message.
				info = new FastPayParser().validateMac(map);
				if (info != null && !TextUtils.isEmpty(info.getCode()) && info.getCode().equals("0000")) {
					return 4096;
				} else {
					return 4097;
				}
		}

		@Override
		public void OnComplete(int callCode) {
			switch (callCode) {
			case 4096:
				// Cleared here so that startActivity sets it from this reply on every route.
				Consts.bank_card_list = null;
				startActivity(info);
				break;
			case 4097:
				if (info != null) {
					back("0103" + "|" + info.getMessage());
				} else {
					back("0103" + "|" + "系统繁忙！");
				}
				break;
			}

		}
	};
	UnsPayOnProcessListener tixianUrlListener = new UnsPayOnProcessListener() {
		Map<String, String> responseMap;

		@Override
		public int doInBackground() {
			// Success does not navigate; it posts 1001 so the sign request runs next with the same
			// mentionSignMap.
			responseMap = new FastPayParser().getUrl(mentionSignMap);
			if (responseMap != null && !TextUtils.isEmpty(responseMap.get("resultCode"))
					&& responseMap.get("resultCode").equals("0000")) {
				return 4096;
			} else {
				return 4097;
			}
		}

		@Override
		public void OnComplete(int callCode) {
			switch (callCode) {
			case 4096:
				Message msg = handler.obtainMessage(1001);
				handler.sendMessage(msg);
				break;
			case 4097:
				if (responseMap != null) {
					back("0103" + "|" + responseMap.get("resultMsg"));
				} else {
					back("0103" + "|" + "系统繁忙!");
				}
				break;
			}
		}
	};
	/** Handler对象，用于在Handler中处理消息 */
	public final Handler handler = new Handler() {
		// 1001 runs the sign request, 3001 the URL request and 4001 the MAC check; posting a
		// message queues the next dialog, so it opens after the current OnComplete returns rather
		// than inside it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1001) {
				mentionNowSignMac();
			} else if (msg.what == 3001) {
				tixianUrl();
			} else if (msg.what == 4001) {
				validateMac();
			}
		}
	};

	// mentionNowSignMac
	UnsPayOnProcessListener mentionNowSignListener = new UnsPayOnProcessListener() {
		List<Map<String, Object>> responseMap;

		@Override
		public int doInBackground() {
			// Only the first row's resultCode decides success; on success the whole list goes into
			// Consts.list before MentionNowActivity is started.
			responseMap = new FastPayParser().mentionNowSign(mentionSignMap);
			if (responseMap != null && !TextUtils.isEmpty(responseMap.get(0).get("resultCode").toString())
					&& responseMap.get(0).get("resultCode").toString().equals("0000")) {
				return 4096;
			} else {
				return 4097;
			}
		}

		@Override
		public void OnComplete(int callCode) {
			switch (callCode) {
			case 4096:
				Intent i = new Intent();
				Consts.list = responseMap;
				i.setClass(SplashActivity.this, MentionNowActivity.class);
				startActivityForResult(i, Consts.REQUEST_CODE);
				break;
			case 4097:
				if (responseMap != null) {
					back("0103" + "|" + responseMap.get(0).get("resultMessage").toString());
				} else {
					back("0103" + "|" + "系统繁忙!");
				}
				break;
			case 4098:
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, SaveBankCardActivity.class);
				startActivityForResult(intent, Consts.REQUEST_CODE);
				break;

			}
		}
	};

	UnsPayOnProcessListener updateListener = new UnsPayOnProcessListener() {

		@Override
		public int doInBackground() {
			// Any non-null body counts as success here; whether an update is needed is decided in
			// OnComplete.
			data = new FastPayParser().update();
			if (data != null) {
				return 4096;
			} else {
				return 4097;
			}
		}

		@Override
		public void OnComplete(int callCode) {
			switch (callCode) {
			case 4096:
				// isUpdate must run first because parsing fills mApkPath and mUpdateType, which
				// startPluginUpdateController reads.
				boolean updateFlag = isUpdate(new ByteArrayInputStream(data));
				if (updateFlag) {
					startPluginUpdateController(mApkPath, mUpdateType);
				} else {
					// payType "1" posts 3001 (URL request); any other or missing value posts 4001
					// (MAC check).
					if (!TextUtils.isEmpty(mentionSignMap.get("payType")) && mentionSignMap.get("payType").equals("1")) {
						Message msg = handler.obtainMessage(3001);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(4001);
						handler.sendMessage(msg);
					}
				}
				break;
			case 4097:
				// A failed update check does not stop the flow; the same payType branch runs as
				// when no update is needed.
				if (!TextUtils.isEmpty(mentionSignMap.get("payType")) && mentionSignMap.get("payType").equals("1")) {
					Message msg = handler.obtainMessage(3001);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage(4001);
					handler.sendMessage(msg);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		mUpdataInfo = new UpdataInfo();
		Intent intent = getIntent();
		// A non-empty "param" extra takes priority over the URI query.
		if (intent.getExtras() != null && !TextUtils.isEmpty(intent.getExtras().getString("param"))) {
			param = intent.getExtras().getString("param");
		} else {
			Uri uri = intent.getData();
			if (uri != null) {
				param = uri.getQuery();
			}
		}
		if (!TextUtils.isEmpty(param)) {
			mentionSignMap = Utils.getResultMap(param);
			// Merchant setup failure ends the screen with code "0105" before any network call.
			isCheckValue = initMearchantData(param);
			if (isCheckValue) {
				UnsPayWaitingDialog.getDlg(this, updateListener).Show(R.layout.fullscreen_loading_indicator,
						R.style.help_dialog, false, 0, 0, 0);
			} else {
				Intent i = new Intent();
				i.putExtra("para", "0105|意外导致应用退出,请重试");
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		} else {
			// No request string from either source ends the screen with code "0103".
			Intent i = new Intent();
			i.putExtra("para", "0103|请求参数为空");
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}

	private boolean initMearchantData(String parm) {
		prodouceConstant = ProdouceConstant.getInstance();

		return prodouceConstant.initProdouct(parm, this);
	}

	/**
	 * Failures still return RESULT_OK; the caller must read the code before the '|' in "para" to
	 * tell the outcome.
	 */
	private void back(String para) {
		Intent i = new Intent();
		i.putExtra("para", para);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Routing: fastpayflag "0" opens UnsPayActivity; anything else opens RegisterSignActivity with
	 * the account and accountStatus extras. httpflag is "2" only when auth is "0" and a user id is
	 * set; otherwise it is "1".
	 */
	private void startActivity(BankCardInfo info) {
		String fastpayflag = info.getFastpayflag();
		String authflag = info.getAuth();
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(fastpayflag) && "0".equals(fastpayflag)) {
			if (!TextUtils.isEmpty(authflag) && "0".equals(authflag)) {
				if (!TextUtils.isEmpty(prodouceConstant.getUserId()) && !prodouceConstant.getUserId().equals("")) {
					Consts.bank_card_list = info.getList();
					intent.putExtra("httpflag", "2");
					intent.setClass(SplashActivity.this, UnsPayActivity.class);
				} else {
					Consts.bank_card_list = info.getList();
					intent.putExtra("httpflag", "1");
					intent.setClass(SplashActivity.this, UnsPayActivity.class);
				}
			} else {
				Consts.bank_card_list = info.getList();
				intent.putExtra("httpflag", "1");
				intent.setClass(SplashActivity.this, UnsPayActivity.class);
			}
		} else {
			if (!TextUtils.isEmpty(authflag) && "0".equals(authflag)) {
				if (!TextUtils.isEmpty(prodouceConstant.getUserId()) && !prodouceConstant.getUserId().equals("")) {
					intent.putExtra("account", info.getAccount());
					intent.putExtra("accountStatus", info.getAccountStatus());
					intent.putExtra("httpflag", "2");
					Consts.bank_card_list = info.getList();
					intent.setClass(SplashActivity.this, RegisterSignActivity.class);
				} else {
					intent.putExtra("account", info.getAccount());
					intent.putExtra("accountStatus", info.getAccountStatus());
					intent.putExtra("httpflag", "1");
					Consts.bank_card_list = info.getList();
					intent.setClass(SplashActivity.this, RegisterSignActivity.class);
				}
			} else {
				intent.putExtra("account", info.getAccount());
				intent.putExtra("accountStatus", info.getAccountStatus());
				intent.putExtra("httpflag", "1");
				Consts.bank_card_list = info.getList();
				intent.setClass(SplashActivity.this, RegisterSignActivity.class);
			}
		}
		// All routes use Consts.REQUEST_CODE, so onActivityResult forwards their result to this screen's caller.
		startActivityForResult(intent, Consts.REQUEST_CODE);
	}

	private void validateMac() {
		UnsPayWaitingDialog.getDlg(this, validateMacListener).Show(R.layout.fullscreen_loading_indicator,
				R.style.help_dialog, false, 0, 0, 0);
	}

	private void tixianUrl() {
		UnsPayWaitingDialog.getDlg(this, tixianUrlListener).Show(R.layout.fullscreen_loading_indicator,
				R.style.help_dialog, false, 0, 0, 0);
	}

	private void mentionNowSignMac() {
		UnsPayWaitingDialog.getDlg(this, mentionNowSignListener).Show(R.layout.fullscreen_loading_indicator,
				R.style.help_dialog, false, 0, 0, 0);
	}

	/** 判断是否要更新 */
	public boolean isUpdate(InputStream inStream) {
		// Compares the versions as doubles: a server "2.1" against an installed "2.0" returns
		// true. A missing or non-numeric version throws inside the try and yields false, so the
		// flow continues without updating.
		boolean updateflag = false;
		try {
			UpdataInfo info = getUpdataInfo(inStream);
			String netVersion = info.getVersion();
			String oldVersion = getVersionName();
			if (Double.valueOf(netVersion) > Double.valueOf(oldVersion)) {
				updateflag = true;
			}
		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return updateflag;
	}

	/**
	 * Walks the whole document and takes the text of any version, url or updatetype tag, with a
	 * later tag overwriting an earlier one. It writes into the shared mUpdataInfo rather than a
	 * new object.
	 */
	public UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("version".equals(parser.getName())) {
					mUpdataInfo.setVersion(parser.nextText());
				} else if ("url".equals(parser.getName())) {
					mUpdataInfo.setUrl(parser.nextText());
				} else if ("updatetype".equals(parser.getName())) {
					mUpdataInfo.setUpdatetype(parser.nextText());
				}
				break;
			}
			type = parser.next();
		}
		// These fields carry the download path and type to startPluginUpdateController after
		// isUpdate returns.
		mApkPath = mUpdataInfo.getUrl();
		mUpdateType = mUpdataInfo.getUpdatetype();
		return mUpdataInfo;
	}

	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

	public void startPluginUpdateController(String apkPath, String updateType) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", apkPath);
		bundle.putString("type", updateType);
		intent.putExtras(bundle);
		intent.setClass(this, PluginUpdateActivity.class);
		// Request code 4099 lets onActivityResult tell the update screen apart from the flow
		// screens, which use Consts.REQUEST_CODE.
		startActivityForResult(intent, 4099);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode. RESULT_OK from the update screen just finishes, while
		// RESULT_OK from a flow screen forwards its Intent to this screen's caller.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 4099) {
				finish();
			} else if (requestCode == Consts.REQUEST_CODE) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;
		// Result code 65553 with check_mac true restarts the payType branch; in any other case the
		// screen stays open with no further step.
		case 65553:
			if (data != null) {
				boolean ischeck = data.getBooleanExtra("check_mac", false);
				if (ischeck) {
					if (!TextUtils.isEmpty(mentionSignMap.get("payType")) && mentionSignMap.get("payType").equals("1")) {
						Message msg = handler.obtainMessage(3001);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(4001);
						handler.sendMessage(msg);
					}
				}
			}
			break;
		}
	}
}
