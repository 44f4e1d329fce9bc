package com.jalvetra.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jalvetra.pay.utils.Utils;
import com.jalvetra.payp2p.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import payserver.PayServer;

/**
 * Starts the stand-in pay server on the serverurl setting's port before each test and stops it
 * after, so each test begins with the server's seeded state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected PayServer server;

	@Before
	public void startServer() throws Exception {
		server = startPayServer();
		Utils.closeHttpClient();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The stand-in server, started on the port of the app's serverurl setting. */
	public static PayServer startPayServer() throws Exception {
		String serverUrl = RuntimeEnvironment.getApplication().getString(R.string.serverurl);
		return new PayServer(Uri.parse(serverUrl).getPort()).start();
	}

	/** Runs the main looper until the condition holds, as the app's callbacks arrive. */
	public static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in time");
	}

	/** The "payresult" the activity handed back, once it has one. */
	public static String payResult(Activity activity) {
		waitUntil(() -> shadowOf(activity).getResultIntent() != null);
		Intent result = shadowOf(activity).getResultIntent();
		return result.getStringExtra("payresult");
	}
}
