/*
 * Loads host.xml from the parser folder into a TaeKwanDoA and reads the User widget's content
 * through the widget's own sandbox. A second view whose user widget cannot be downloaded must
 * bring RFMLParser's static count of pending user widgets back to zero. The last test starts three
 * threads that copy an RFUserWidget with no content yet, supplies the content under the widget's
 * lock, and requires every copy to finish.
 */
package com.dalrilio.viz.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.widgets.RFTextWidget;
import com.dalrilio.viz.widgets.RFUserWidget;
import com.telranix.TaeKwonDo.LoadViewTest;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import java.io.StringReader;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/**
 * The user-widget job: a view holds a User widget loaded from another RFML file, which imports a
 * data source of the view and keeps its own widgets and data sources in its own scope.
 */
@RunWith(RobolectricTestRunner.class)
public class UserWidgetTest {
	@Test
	public void aUserWidgetShowsItsFileWithAnImportedDataSource() {
		TaeKwanDoA a = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		// View index 0 of host.xml, resolved under the "parser/" folder.
		a.getLoadView().navigate(a, new RFMLView("host.xml", "parser/", null, null, 0), RFConstants.PUSH);
		shadowOf(Looper.getMainLooper()).idle();

		RFUserWidget card = (RFUserWidget) a.getLoadView().getSandbox().findWidgetById("card");
		RFTextWidget name = (RFTextWidget) card.getSandbox().findWidgetById("name");
		assertEquals("Hello Ann", name.getText());
		assertTrue(name.getView().isShown());
		// The content's widgets are reachable only through the card's sandbox, not the view's.
		assertNull("the user widget's content stays in its scope", a.getLoadView().getSandbox().findWidgetById("name"));
	}

	@Test
	public void aUserWidgetThatCannotBeDownloadedIsNoLongerAwaited() throws Exception {
		TaeKwanDoA a = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		// Index 1 is the view whose user widget file cannot be fetched; the wait ends only when
		// the pending count drops back to zero.
		a.getLoadView().navigate(a, new RFMLView("host.xml", "parser/", null, null, 1), RFConstants.PUSH);
		LoadViewTest.waitFor(() -> RFMLParser.sUserWidgetCount == 0);
	}

	@Test
	public void everyCopyWaitingForTheContentGoesOnOnceItIsIn() throws Exception {
		TaeKwanDoA a = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		// A fresh widget with no content yet, so copy has to wait for it.
		RFUserWidget card = new RFUserWidget(a, false, RFConstants.RF_USER_WIDGET);
		AtomicInteger copies = new AtomicInteger();
		Thread[] copiers = new Thread[3];
		for (int i = 0; i < copiers.length; i++) {
			copiers[i] = new Thread(() -> {
				try {
					card.copy();
					copies.incrementAndGet();
				} catch (Exception ex) {
				}
			});
			// Daemon threads, so a copy still stuck at the end does not keep the test JVM alive.
			copiers[i].setDaemon(true);
		}
		// two copiers wait; a third has seen the content missing and waits for the lock
		copiers[0].start();
		copiers[1].start();
		// WAITING means both first copiers are parked in a wait, not merely running.
		LoadViewTest.waitFor(() -> copiers[0].getState() == Thread.State.WAITING && copiers[1].getState() == Thread.State.WAITING);
		// Holding the card's monitor keeps copier 2 BLOCKED at the lock while the content is
		// supplied, so it enters only after the content is in and must not wait forever.
		synchronized (card) {
			copiers[2].start();
			LoadViewTest.waitFor(() -> copiers[2].getState() == Thread.State.BLOCKED);
			assertNotNull(card.parseRFML(false, new InputSource(new StringReader("<rfapp><views><view/></views></rfapp>")), "", "card.xml", a));
		}
		for (Thread copier : copiers) {
			// A copier still alive after five seconds is stuck waiting.
			copier.join(5000);
			assertFalse("a copy is left waiting", copier.isAlive());
		}
		// Exceptions are swallowed without counting, so 3 means every copy returned normally.
		assertEquals(3, copies.get());
	}
}
