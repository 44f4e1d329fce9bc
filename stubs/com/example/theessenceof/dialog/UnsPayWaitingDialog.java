package com.example.theessenceof.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for an outside library's waiting dialog, which can't be had here: shows a dialog of
 * the given layout and style, runs the listener's doInBackground on a worker thread, then closes
 * the dialog and hands the result to OnComplete on the main thread.
 */
public class UnsPayWaitingDialog {

	private final Activity activity;
	private final UnsPayOnProcessListener listener;

	private UnsPayWaitingDialog(Activity activity, UnsPayOnProcessListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public static UnsPayWaitingDialog getDlg(Activity activity, UnsPayOnProcessListener listener) {
		return new UnsPayWaitingDialog(activity, listener);
	}

	/** Shows the layout in a dialog of the style, placed at x, y, while the work runs. */
	public void Show(int layout, int style, boolean cancelable, int x, int y, int mode) {
		Show(layout, 0, style, cancelable, x, y, mode);
	}

	/** As the other form, with the layout's progress view (id progressId) shown as well. */
	public void Show(int layout, int progressId, int style, boolean cancelable, int x, int y, int mode) {
		final Dialog dialog = new Dialog(activity, style);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		View progress = progressId == 0 ? null : dialog.findViewById(progressId);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.x = x;
		params.y = y;
		dialog.getWindow().setAttributes(params);
		dialog.show();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int result = listener.doInBackground();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						listener.OnComplete(result);
					}
				});
			}
		}).start();
	}
}
