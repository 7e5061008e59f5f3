/*
 * Opens the shared media document through FormWidgetsTest.open and checks four kinds of widget in
 * it. image() reaches the ImageView as the first child of the widget's RFView container, so both
 * images are inspected at that level. The indicator test gives a duration the way a modify action
 * would, then polls with real sleeps, because the hide comes from a timer that runs outside the
 * main looper. The html and email test reads what the web view was given, takes the send intent
 * the view started while opening, and answers it to see the session value the widget sets.
 */
package com.dalrilio.viz.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.R;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.actions.RFSetAction;
import com.dalrilio.viz.views.RFView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Image, activity indicator, html and email widgets of a view.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaWidgetsTest {
	static ImageView image(RFSandbox sandbox, String id) {
		return (ImageView) ((RFView) sandbox.findWidgetById(id).getView()).getChildAt(0);
	}

	@Test
	public void imageFromAnAssetElseNotFound() {
		RFSandbox sandbox = FormWidgetsTest.open("widgets/media.xml").getSandbox();
		// A width of 3 pixels shows that the bitmap was decoded from the asset.
		assertEquals(3, ((BitmapDrawable) image(sandbox, "dot").getDrawable()).getBitmap().getWidth());
		// A source that can't be found falls back to the not_found drawable resource.
		assertEquals(R.drawable.not_found, shadowOf(image(sandbox, "missing").getDrawable()).getCreatedFromResId());
	}

	@Test
	public void activityIndicatorHidesAfterItsDuration() throws Exception {
		RFWidget busy = FormWidgetsTest.open("widgets/media.xml").getSandbox().findWidgetById("busy");
		// as a modify action gives it
		busy.setProperties(new ArrayList<TagValue>(Arrays.asList(new TagValue("duration", "1"))), busy.getSandbox(false));
		assertEquals(View.VISIBLE, busy.getView().getVisibility());
		// the duration's timer runs in real time, then hides the view on the main thread
		for (int i = 0; i < 40 && busy.getView().getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, busy.getView().getVisibility());
	}

	@Test
	public void htmlContentAndEmailIntent() {
		LoadView loadView = FormWidgetsTest.open("widgets/media.xml");
		WebView page = (WebView) loadView.getSandbox().findWidgetById("page").getView();
		// The markup goes in through loadDataWithBaseURL, so the shadow records it as data.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<b>Il-Yo</b>"));

		ShadowActivity activity = shadowOf(loadView.getMainWidget().getActivity());
		// No tap comes before this, so the view started the email intent itself when it opened.
		ShadowActivity.IntentForResult sent = activity.getNextStartedActivityForResult();
		// started for a result, which is what brings the mail app's answer back
		assertEquals(0, sent.requestCode);
		Intent send = sent.intent;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("coach@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Chon-Ji done", send.getStringExtra(Intent.EXTRA_TEXT));

		// the mail app returns
		activity.receiveResult(send, Activity.RESULT_OK, null);
		assertEquals("YES", RFSetAction.getSessionValue("sent"));

		// a link opened outside when no app takes its scheme
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// A true return means the web view does not load the link itself.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tkd:chon-ji"));
	}
}
