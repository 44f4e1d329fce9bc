package com.jalvetra.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.pay.service.UpdateService;
import com.jalvetra.pay.version.PluginUpdateActivity;
import com.jalvetra.payp2p.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** The update checks: the pay centre's UpdateService against the stand-in's descriptor. */
public class UpdateCheckTest extends ServerTestBase {

	static final String DESCRIPTOR = "/versionupdate/mobilepayp2p.xml";

	static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** The next update screen started since the last look, or null. */
	static Intent nextUpdateScreen() {
		for (Intent started; (started = app().getNextStartedActivity()) != null;) {
			if (PluginUpdateActivity.class.getName().equals(started.getComponent().getClassName())) {
				return started;
			}
		}
		return null;
	}

	/** Runs the service the pay centre started, as the system would, until it asked the server. */
	ServiceController<UpdateService> runStartedService() {
		Intent started = app().getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		ServiceController<UpdateService> service =
				Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
		waitUntil(() -> server.lastRequests.containsKey(DESCRIPTOR));
		return service;
	}

	@Test
	public void aNewerVersionOpensTheUpdateScreenWhichContinuesOrCancels() {
		server.version = "1.1";
		PayActivityTest.open(PayActivityTest.ORDER + "&transId=T9");
		runStartedService();
		Intent[] screen = new Intent[1];
		waitUntil(() -> (screen[0] = nextUpdateScreen()) != null);
		String url = "http://127.0.0.1:18080/versionupdate/mobilepayp2p-1.1.apk";
		assertEquals(url, screen[0].getStringExtra("url"));
		assertEquals("0", screen[0].getStringExtra("type"));

		PluginUpdateActivity update = Robolectric.buildActivity(PluginUpdateActivity.class, screen[0])
				.setup().get();
		update.findViewById(R.id.cont_btn).performClick();
		waitUntil(update::isFinishing);
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

		update = Robolectric.buildActivity(PluginUpdateActivity.class, screen[0]).setup().get();
		update.findViewById(R.id.cancel_btn).performClick();
		waitUntil(update::isFinishing);
		assertEquals(65553, shadowOf(update).getResultCode());
		assertTrue(shadowOf(update).getResultIntent().getBooleanExtra("check_mac", false));
	}

	@Test
	public void anEqualVersionOpensNothingAndLeavingThePayCentreStopsTheService() throws Exception {
		PayActivity activity = PayActivityTest.open(PayActivityTest.ORDER + "&transId=T9");
		ServiceController<UpdateService> service = runStartedService();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		assertNull(nextUpdateScreen());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
	}
}
