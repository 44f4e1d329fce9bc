/*
 * Each screen is built with no intent and checked by two helpers. One checks the title text and
 * that the back button finishes the screen; the other checks the asset each of the two page
 * screens loaded.
 */
package com.jalvetra.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens no other code opens: each shows its title (and page) and its back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {

	/**
	 * Back is clicked before the activity is returned, so callers get a finishing activity, whose
	 * views they can still find and click.
	 */
	static Activity openAndCheck(Class<? extends Activity> screen, String title) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
		activity.findViewById(R.id.back).performClick();
		assertTrue(screen.getSimpleName(), activity.isFinishing());
		return activity;
	}

	static void checkPage(Activity activity, int webViewId, String asset) throws Exception {
		WebView page = (WebView) activity.findViewById(webViewId);
		// Robolectric's web view records the last loaded URL, so this checks the address built
		// from the asset name without rendering anything.
		assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
		// open throws if the asset is missing; the file must also contain a body tag.
		try (InputStream in = activity.getAssets().open(asset)) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<body>"));
		}
	}

	@Test
	public void eachScreenOpensWithItsTitleAndBackClosesIt() throws Exception {
		checkPage(openAndCheck(AboutActivity.class, "关于"), R.id.about_webview, "about.html");
		checkPage(openAndCheck(FaqActivity.class, "常见问题"), R.id.faq_webview, "faq.html");
		// The three result screens share one title, and ok is clicked after back without any
		// assertion on what it does.
		openAndCheck(MiscPayResultActivity.class, "综合支付1结果").findViewById(R.id.ok).performClick();
		openAndCheck(ShortcutPayResultActivity.class, "综合支付1结果").findViewById(R.id.ok).performClick();
		openAndCheck(MiscShortcutPay2Activity.class, "综合支付1结果").findViewById(R.id.ok).performClick();
	}
}
