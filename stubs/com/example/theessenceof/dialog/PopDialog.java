package com.example.theessenceof.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for an outside library's pop-up, which can't be had here: shows one dialog of the given
 * layout and style at a time and hands back its view, so the caller can find its buttons.
 */
public class PopDialog {

	private static Dialog dialog;

	/** Shows the layout in a dialog of the style, placed at x, y; returns the shown view. */
	public static View dialog(Context context, int layout, int style, boolean cancelable, int x, int y) {
		closeDialog();
		View view = LayoutInflater.from(context).inflate(layout, null);
		dialog = new Dialog(context, style);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.x = x;
		params.y = y;
		dialog.getWindow().setAttributes(params);
		dialog.show();
		return view;
	}

	/** Closes the dialog last shown, if any. */
	public static void closeDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
