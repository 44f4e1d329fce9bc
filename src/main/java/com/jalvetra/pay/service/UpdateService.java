/*
 * Checks for an update on a worker thread when started and, if VersionModel reports one, opens
 * PluginUpdateActivity with the model's apk path and update type. onCreate builds the model, then
 * onStartCommand registers a receiver and starts the worker. The worker posts UPDATA_CLIENT to a
 * handler that launches the activity. A "com.jalvetra.pay.update" broadcast stops the service, and
 * onDestroy unregisters the receiver.
 */
package com.jalvetra.pay.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalvetra.pay.model.VersionModel;
import com.jalvetra.pay.version.PluginUpdateActivity;
import com.jalvetra.pay.utils.Utils;

public class UpdateService extends Service {
	protected static final int UPDATA_CLIENT = 2;
	private VersionModel mVersionModel;

	/**
	 * The handler is created along with the service, so handleMessage runs on the service's thread
	 * rather than on the worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_CLIENT:
				startPluginUpdateController(mVersionModel.mApkPath, mVersionModel.mUpdateType);

				break;

			default:
				break;
			}
		}
	};

	private Runnable mUpdateRunnable = new Runnable() {
		public void run() {
			try {
				// If isUpdate throws, the stack trace is printed and no update screen is opened.
				if (mVersionModel.isUpdate()) {
					mHandler.sendEmptyMessage(UPDATA_CLIENT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.jalvetra.pay.update")) {
				UpdateService.this.stopSelf();
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.jalvetra.pay.update");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		registerBoradcastReceiver();
		// The check runs off the calling thread; its result comes back only as a message to
		// mHandler.
		new Thread(mUpdateRunnable).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean stopService(Intent name) {
		this.stopSelf();
		Utils.logDebug("in==public boolean stopService(Intent name)");
		return super.stopService(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The worker reads mVersionModel, so it must be built here; Android calls onCreate before
		// onStartCommand.
		mVersionModel = new VersionModel(this.getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.stopSelf();
		// This undoes the registration made in onStartCommand.
		unregisterReceiver(mBroadcastReceiver);
		Utils.logDebug("in==public   onDestroy( )");
	}

	public void startPluginUpdateController(String url, String type) {
		Intent intent = new Intent(this.getApplicationContext(), PluginUpdateActivity.class);
		Utils.logDebug("url======" + url);
		Bundle bundle = new Bundle();
		// The activity receives mApkPath under the key "url" and mUpdateType under the key "type".
		bundle.putString("url", url);
		bundle.putString("type", type);
		intent.putExtras(bundle);
		// 以下两行必须存在，目的就是由后台进入前台。
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
