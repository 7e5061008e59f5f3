package com.dalrilio.viz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrilio.viz.widgets.RFTextWidget;
import com.dalrilio.viz.widgets.RFUserWidget;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Ids are looked up in scopes: the view's, and each user widget's own, with the caller's scope
 * around it.
 */
@RunWith(RobolectricTestRunner.class)
public class SandboxTest {
	@Test
	public void idsAreFoundInTheScopeOfTheirUserWidget() {
		TaeKwanDoA a = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		a.getLoadView().navigate(a, new RFMLView("scope.xml", "core/", null, null, 0), RFConstants.PUSH);
		shadowOf(Looper.getMainLooper()).idle();

		RFSandbox view = a.getLoadView().getSandbox();
		RFUserWidget u = (RFUserWidget) view.findWidgetById("u");
		// the view has a widget and a data source "t", the user widget's file a widget "t" of its own
		RFTextWidget outer = (RFTextWidget) view.findObjectById("t");
		RFTextWidget inner = (RFTextWidget) u.getSandbox().findWidgetById("t");
		assertEquals("outer", outer.getText());
		assertEquals("inner", inner.getText());
		// Both the view's widget "t" and its data source "t" are listed, but not the user widget's
		// own "t".
		assertEquals(2, view.findObjectListById("t").size());
		// The user widget's scope lists only its own "t", not the two in the view around it.
		assertEquals(1, u.getSandbox().findObjectListById("t").size());
		// An id that nothing has gives null, not an empty list.
		assertNull(view.findObjectListById("none"));

		assertSame(view, outer.getSandbox(false));
		assertSame(u.getSandbox(), inner.getSandbox(false));
		// With true, the user widget's own scope is passed over and the caller's scope is given.
		assertSame(view, inner.getSandbox(true));
		assertSame(view, u.getSandbox(true));
		// With false, the nearest user widget around the widget is found. With true, none is found
		// here.
		assertSame(u, inner.findParentUserWidget(false));
		assertNull(inner.findParentUserWidget(true));
		// The view is the caller scope of a widget inside the user widget. The user widget's own
		// scope is not.
		assertTrue(view.isCallerScope(inner));
		assertFalse(u.getSandbox().isCallerScope(inner));
	}
}
