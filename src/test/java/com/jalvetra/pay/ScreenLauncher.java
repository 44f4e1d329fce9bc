package com.jalvetra.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import payserver.PayServer;

/**
 * The README's start command: starts the stand-in server, opens the entry screen named by
 * -Dscreen with the order string of -Dorder under Robolectric, prints the texts it shows, then
 * presses Back and prints the result it hands back. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncher {

	@Test
	@SuppressWarnings("unchecked")
	public void open() throws Exception {
		String screen = System.getProperty("screen", "PayActivity");
		String order = System.getProperty("order", "");
		PayServer server = ServerTestBase.startPayServer();
		try {
			Class<? extends Activity> type = screenClass(screen);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
			intent.putExtra(type.getSimpleName().equals("SplashActivity") ? "param" : "para", order);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			Activity activity = controller.setup().get();
			settle();
			System.out.println("== " + screen + " shows:");
			printTexts(activity.getWindow().getDecorView());
			Intent started = shadowOf(activity).peekNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				System.out.println("== it opened " + started.getComponent().getClassName());
			}
			// An entry screen waiting for the screen it opened (SplashActivity): go on there, and
			// hand that screen's result back to it.
			ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			if (next != null && !activity.isFinishing()) {
				Activity opened = Robolectric.buildActivity(
						(Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName()),
						next.intent).setup().get();
				settle();
				System.out.println("== " + opened.getClass().getSimpleName() + " shows:");
				printTexts(opened.getWindow().getDecorView());
				opened.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				settle();
				shadowOf(activity).receiveResult(next.intent, shadowOf(opened).getResultCode(),
						shadowOf(opened).getResultIntent());
				settle();
			}
			if (!activity.isFinishing()) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				settle();
			}
			Intent result = shadowOf(activity).getResultIntent();
			System.out.println("== handed back:");
			Bundle extras = result == null ? null : result.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					System.out.println(key + " = " + extras.get(key));
				}
			}
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> screenClass(String screen) throws ClassNotFoundException {
		for (String pkg : new String[] { "com.jalvetra.pay.ui.", "com.jalvetra.pay.mentionnow." }) {
			try {
				return (Class<? extends Activity>) Class.forName(pkg + screen);
			} catch (ClassNotFoundException e) {
				// tried in the next package
			}
		}
		return (Class<? extends Activity>) Class.forName(screen);
	}

	/** Runs the main looper for a while, so the server's answers arrive. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
