package com.dalrilio.viz.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.widgets.RFTextWidget;
import com.dalrilio.viz.widgets.RFUserWidget;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user-widget job: a view holds a User widget loaded from another RFML file, which imports a
 * data source of the view and keeps its own widgets and data sources in its own scope.
 */
@RunWith(RobolectricTestRunner.class)
public class UserWidgetTest {
	@Test
	public void aUserWidgetShowsItsFileWithAnImportedDataSource() {
		TaeKwanDoA a = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		a.getLoadView().navigate(a, new RFMLView("host.xml", "parser/", null, null, 0), RFConstants.PUSH);
		shadowOf(Looper.getMainLooper()).idle();

		RFUserWidget card = (RFUserWidget) a.getLoadView().getSandbox().findWidgetById("card");
		RFTextWidget name = (RFTextWidget) card.getSandbox().findWidgetById("name");
		assertEquals("Hello Ann", name.getText());
		assertTrue(name.getView().isShown());
		assertNull("the user widget's content stays in its scope", a.getLoadView().getSandbox().findWidgetById("name"));
	}
}
