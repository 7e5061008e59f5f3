/*
 * Drives a view's form widgets through the real host activity and checks what each one reports and
 * stores. open builds the activity, pushes the given asset document as a new view and drains the
 * main looper, so the widgets exist before a test looks them up; the other test classes in this
 * package reuse it. tap sends a down and an up at (5, 5) and drains the looper again, so any
 * action the touch starts has finished before the assertions run. Each test reads the widget's
 * form value, the session value its action set, and then puts a value back with setFormValue.
 */
package com.dalrilio.viz.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.actions.RFSetAction;
import com.dalrilio.viz.views.RFCheckbox;
import com.dalrilio.viz.views.RFSelector;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The form widgets of a view: a checkbox toggled by touch, a selector whose choice runs item-selected.
 */
@RunWith(RobolectricTestRunner.class)
public class FormWidgetsTest {
	/**
	 * View index 0 opens the document's first view.
	 */
	static LoadView open(String document) {
		TaeKwanDoA a = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		a.getLoadView().navigate(a, new RFMLView(document, "", null, null, 0), "push");
		// Navigation posts work to the main thread, and without this drain findWidgetById could
		// still return null.
		shadowOf(Looper.getMainLooper()).idle();
		return a.getLoadView();
	}

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The up comes 50 ms after the down at the same point, so the view sees one short tap and
		// not a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkboxTogglesOnTouchAndReportsItsValue() {
		RFWidget agree = open("widgets/forms.xml").getSandbox().findWidgetById("agree");
		// Before any touch the checkbox reports "NO".
		assertEquals("NO", agree.getFormValue());

		tap(agree.getView());
		assertTrue(((RFCheckbox) agree.getView()).isChecked());
		assertEquals("YES", agree.getFormValue());
		// The same touch also ran the action that stores the checkbox's value under the session
		// key "agreed".
		assertEquals("YES", RFSetAction.getSessionValue("agreed"));

		// a kept value put back after the view is rebuilt
		agree.setFormValue("NO");
		assertEquals("NO", agree.getFormValue());
	}

	@Test
	public void selectorChoiceRunsItemSelected() {
		RFWidget belt = open("widgets/forms.xml").getSandbox().findWidgetById("belt");
		assertEquals("White", belt.getFormValue());

		// what the drop-down list does when an item is chosen
		((RFSelector) belt.getView()).setSelection(2);
		assertEquals("Green", belt.getFormValue());
		assertEquals("Green", RFSetAction.getSessionValue("belt"));

		belt.setFormValue("Yellow");
		// setFormValue maps a value back to its index: "Yellow" is item 1.
		assertEquals(1, ((RFSelector) belt.getView()).getSelectedItemPosition());
	}
}
