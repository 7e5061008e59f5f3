package com.dalrilio.viz.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.actions.RFSetAction;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ad job: a banner ad widget loads, runs its ad-loaded actions and is laid out at its ad size;
 * an interstitial loads, runs its ad-loaded actions and is shown. Without a network the banner runs
 * its ad-failed-load actions.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWidgetTest {
	@Test
	public void bannerAndInterstitialLoadAndRunTheirActions() {
		TaeKwanDoA activity = open();
		assertEquals("loaded", RFSetAction.getSessionValue("banner"));
		assertEquals("loaded", RFSetAction.getSessionValue("interstitial"));
		// The interstitial is shown as a dialog.
		assertTrue("the interstitial is shown", ShadowDialog.getLatestDialog().isShowing());

		View banner = activity.getLoadView().getSandbox().findWidgetById("banner").getView();
		assertTrue(banner.isShown());
		// The banner is 320 by 50 in ad units, converted to device pixels with 1 pixel allowed for
		// rounding.
		assertEquals((int)CGSize.widthToDevice(320), banner.getWidth(), 1);
		assertEquals((int)CGSize.heightToDevice(50), banner.getHeight(), 1);
	}

	@Test
	public void withoutANetworkTheBannerRunsItsFailedActions() {
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so the ad load fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		assertEquals("failed", RFSetAction.getSessionValue("banner"));
	}

	/**
	 * Idling after navigate lets the ad loads and their actions finish before the assertions.
	 */
	private static TaeKwanDoA open() {
		TaeKwanDoA activity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		activity.getLoadView().navigate(activity, new RFMLView("ads/ads.xml", "", null, null, 0), "push");
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
