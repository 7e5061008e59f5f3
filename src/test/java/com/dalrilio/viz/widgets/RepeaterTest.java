package com.dalrilio.viz.widgets;

import static org.junit.Assert.assertEquals;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.actions.RFSetAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A repeater shows a row of its template for each element of an inline XML data source.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeaterTest {
	@Test
	public void rowsComeFromTheDataSourceAndSelectOnTouch() {
		LoadView loadView = FormWidgetsTest.open("widgets/repeater.xml");
		RFRepeaterWidget list = (RFRepeaterWidget) loadView.getSandbox().findWidgetById("list");

		RFWidget[] rows = list.getSubwidgets();
		// One row for each of the three data elements.
		assertEquals(3, rows.length);
		assertEquals("YES", RFSetAction.getSessionValue("loaded"));
		RFTextWidget second = (RFTextWidget) ((RFLayoutWidget) rows[1]).getSubwidgets()[0];
		assertEquals("Dan-Gun 1", second.getText());
		// rows of 40 points, one under the other
		assertEquals(rows[1].getView().getHeight(), rows[1].getView().getTop(), 1);
		// Rows span the repeater's full width.
		assertEquals(rows[0].getView().getWidth(), list.getView().getWidth());

		FormWidgetsTest.tap(second.getView());
		assertEquals("YES", RFSetAction.getSessionValue("touched"));
		// "picked" holds "Dan-Gun" while the touched text shows "Dan-Gun 1", so the value comes
		// from the row's data, not from the shown text.
		assertEquals("Dan-Gun", RFSetAction.getSessionValue("picked"));
	}
}
