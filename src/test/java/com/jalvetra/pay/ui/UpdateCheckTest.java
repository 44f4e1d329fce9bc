/*
 * Tests the version check along two paths: the pay centre starting UpdateService, and the splash
 * screen checking before it pays. Both fetch the version descriptor from the server, and
 * server.version decides whether an update is offered. When one is offered, PluginUpdateActivity
 * gets the apk URL and type "0". Continue opens the URL and ends the flow; cancel on the splash
 * lets the payment go on. Work runs on worker threads that post to the main looper, so the tests
 * poll with waitUntil and settle.
 */
package com.jalvetra.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.jalvetra.pay.ServerTestBase;
import com.jalvetra.pay.mentionnow.SplashActivity;
import com.jalvetra.pay.service.UpdateService;
import com.jalvetra.pay.version.PluginUpdateActivity;
import com.jalvetra.payp2p.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;

/** The update checks of the pay centre (UpdateService) and the splash against the stand-in's descriptor. */
public class UpdateCheckTest extends ServerTestBase {

	/**
	 * The server records a request to this path once a check has asked for the version, which is
	 * how the tests know a check ran.
	 */
	static final String DESCRIPTOR = "/versionupdate/mobilepayp2p.xml";
	/**
	 * The download link the update screen's intent must carry when server.version is "1.1".
	 */
	static final String URL = "http://127.0.0.1:18080/versionupdate/mobilepayp2p-1.1.apk";

	static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** The next update screen started since the last look, or null. */
	static Intent nextUpdateScreen() {
		// Drains the queue of started activities and drops the ones that are not update screens,
		// so a later call sees only activities started after this one.
		for (Intent started; (started = app().getNextStartedActivity()) != null;) {
			if (PluginUpdateActivity.class.getName().equals(started.getComponent().getClassName())) {
				return started;
			}
		}
		return null;
	}

	/** Runs the service the pay centre started, as the system would, until it asked the server. */
	ServiceController<UpdateService> runStartedService() {
		// The pay centre only asks for the service to start, and Robolectric does not run it. The
		// test builds the service from the captured intent and runs onCreate and onStartCommand
		// itself, with flags 0 and startId 1.
		Intent started = app().getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		ServiceController<UpdateService> service =
				Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
		// The check runs off the main thread, so this waits until the server has seen the
		// descriptor request.
		waitUntil(() -> server.lastRequests.containsKey(DESCRIPTOR));
		return service;
	}

	/** Runs the main looper a while longer, for what a worker might still post. */
	static void settle() {
		// Idles the main looper every 30 ms for about 1.5 seconds, so a late post from a worker
		// runs before the test asserts that nothing happened.
		long until = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of losing it; the loop still runs to the
				// deadline.
				Thread.currentThread().interrupt();
			}
		}
	}

	static SplashActivity splash() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		// The splash reads its order under "param", not the "para" extra the pay screens use.
		intent.putExtra("param", PayActivityTest.ORDER);
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/** The splash went on to the payment step: it opened a pay screen or handed back its answer. */
	static boolean paymentStepRan(SplashActivity splash) {
		IntentForResult next = shadowOf(splash).peekNextStartedActivityForResult();
		// && binds tighter than ||, so either a started request with code 65568 or any result
		// intent counts.
		return next != null && next.requestCode == 65568 || shadowOf(splash).getResultIntent() != null;
	}

	/** The splash's update screen (request 4099), opened and answered with the button given. */
	static void answerUpdate(SplashActivity splash, int button) {
		// The splash starts the update screen only after its check returns, so the test waits for
		// it.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
		IntentForResult update = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(4099, update.requestCode);
		assertEquals(PluginUpdateActivity.class.getName(), update.intent.getComponent().getClassName());
		assertEquals(URL, update.intent.getStringExtra("url"));
		assertEquals("0", update.intent.getStringExtra("type"));
		// While the update screen is open the splash must not go on to pay; settling first gives a
		// worker time to do so if it would.
		settle();
		assertFalse(paymentStepRan(splash));
		PluginUpdateActivity screen = Robolectric.buildActivity(PluginUpdateActivity.class,
				update.intent).setup().get();
		screen.findViewById(button).performClick();
		// The update screen may finish from a posted callback, so the test waits before reading
		// its result.
		waitUntil(screen::isFinishing);
		// Robolectric does not pass results back by itself, so the update screen's result code and
		// intent are handed to the splash as the answer to request 4099.
		shadowOf(splash).receiveResult(update.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	@Test
	public void aNewerVersionOpensTheUpdateScreenWhoseContinueOpensTheUrl() {
		// With "1.1" the descriptor reports the version these tests treat as newer; left unset, it
		// counts as equal.
		server.version = "1.1";
		PayActivityTest.open(PayActivityTest.ORDER + "&transId=T9");
		runStartedService();
		Intent[] screen = new Intent[1];
		// The one-element array lets the lambda keep the intent it found. nextUpdateScreen
		// consumes started intents, so a second call would not see it.
		waitUntil(() -> (screen[0] = nextUpdateScreen()) != null);
		assertEquals(URL, screen[0].getStringExtra("url"));
		assertEquals("0", screen[0].getStringExtra("type"));

		PluginUpdateActivity update = Robolectric.buildActivity(PluginUpdateActivity.class, screen[0])
				.setup().get();
		update.findViewById(R.id.cont_btn).performClick();
		waitUntil(update::isFinishing);
		// Continue starts a VIEW intent on the apk URL and finishes with RESULT_OK.
		Intent view = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(URL, view.getDataString());
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
	}

	@Test
	public void anEqualVersionOpensNothingAndLeavingThePayCentreStopsTheService() {
		PayActivity activity = PayActivityTest.open(PayActivityTest.ORDER + "&transId=T9");
		ServiceController<UpdateService> service = runStartedService();
		// The default version is equal; settling first gives any late start a chance to show
		// before the null check.
		settle();
		assertNull(nextUpdateScreen());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		// Back makes the service stop itself some time later, so the test waits for the shadow to
		// record stopSelf.
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		// The broadcast that stopped it stays in this app and carries nothing of the order.
		Intent stop = app().getBroadcastIntents().get(app().getBroadcastIntents().size() - 1);
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), stop.getPackage());
		assertNull(stop.getStringExtra("payresult"));
	}

	@Test
	public void theSplashOffersANewerVersionWhoseCancelResumesThePaymentAndContinueEndsIt() {
		server.version = "1.1";
		SplashActivity splash = splash();
		answerUpdate(splash, R.id.cancel_btn);
		// After cancel the payment step runs later, so the test waits for it.
		waitUntil(() -> paymentStepRan(splash));

		SplashActivity other = splash();
		answerUpdate(other, R.id.cont_btn);
		assertTrue(other.isFinishing());
		settle();
		// Even after settling, the splash has neither opened a pay screen nor handed back a
		// result, so continue ends the payment.
		assertFalse(paymentStepRan(other));
	}

	@Test
	public void theSplashGoesStraightOnWithAnEqualVersion() {
		SplashActivity splash = splash();
		// No update screen comes between; the descriptor request shows the check still ran before
		// the payment step.
		waitUntil(() -> paymentStepRan(splash));
		assertTrue(server.lastRequests.containsKey(DESCRIPTOR));
		assertNull(nextUpdateScreen());
	}
}
