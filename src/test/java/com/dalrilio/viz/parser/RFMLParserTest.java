/*
 * Runs RFMLParser on small RFML documents inside a started TaeKwanDoA, building widgets under a
 * fresh root Layout widget. One rich app document covers view selection, skipping of unknown
 * elements, property filtering by device, orientation and condition, actions, data sources at app
 * and view level, and the menu. Two shorter inputs check a bare widget list and the two kinds of
 * error that end a parse: malformed XML and a Map widget outside the map activity.
 */
package com.dalrilio.viz.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.dalrilio.viz.RFObjectFactory;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.actions.RFAction;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.exceptions.RFMapActivityException;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFWidget;
import com.telranix.TaeKwonDo.TaeKwanDoA;

import java.io.StringReader;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * The RFML parsers as LoadView, user widgets and create_widget run them: RFMLParser on small documents.
 */
@RunWith(RobolectricTestRunner.class)
public class RFMLParserTest {
	/**
	 * Three views; the second holds the cases. It has a widget inside an unknown note element, a
	 * property for another device, an android-only property, orientation and condition attributes,
	 * a property inside an unknown extra element, an unknown widget type with a child, and a
	 * button with a conditional navigate action. The app level also has a provider of an unknown
	 * type.
	 */
	static final String APP = """
		<rfapp id="T-1">
		  <property name="app-name">Test</property>
		  <datasources>
		    <XMLDataProvider id="appdata"><property name="data">&lt;a/&gt;</property></XMLDataProvider>
		    <NoSuchProvider id="bogus"><property name="data">x</property></NoSuchProvider>
		  </datasources>
		  <views>
		    <view>
		      <property name="title">Home</property>
		      <datasources><XMLDataProvider id="homedata"/></datasources>
		      <widget type="Text" id="home"/>
		    </view>
		    <view>
		      <property name="title">List</property>
		      <property name="icon">list.png</property>
		      <property name="background-color">#FFFFFF</property>
		      <datasources>
		        <XMLDataProvider id="listdata">
		          <property name="data-location">list.xml</property>
		          <actions><set on="load-finished"><values><property name="loaded">YES</property></values></set></actions>
		        </XMLDataProvider>
		      </datasources>
		      <note><widget type="Text" id="lost1"/><note/></note>
		      <widget type="Layout" id="box">
		        <widget type="Text" id="label">
		          <property name="text">Hello</property>
		          <property name="color" device="iPhone">#FF0000</property>
		          <property name="font-size" device="android">20</property>
		          <property name="width" orientation="landscape">300</property>
		          <property name="visible" if="[session:shown] == YES">NO</property>
		          <extra><property name="lost">1</property></extra>
		        </widget>
		      </widget>
		      <widget type="NoSuchWidget" id="lost2"><widget type="Text" id="lost3"/></widget>
		      <widget type="Button" id="go">
		        <actions>
		          <navigate on="touch" if="[session:ready] == YES">
		            <property name="view-index">2</property>
		            <values><property name="message">hi</property></values>
		          </navigate>
		        </actions>
		      </widget>
		    </view>
		    <view>
		      <property name="title">About</property>
		      <widget type="Text" id="about"/>
		    </view>
		  </views>
		</rfapp>
		""";

	/**
	 * Each test gets a new activity and an empty root that the parse fills.
	 */
	Activity mActivity;
	RFLayoutWidget mRoot;

	@Before
	public void startActivity() {
		mActivity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		mRoot = (RFLayoutWidget) RFObjectFactory.createWidget(mActivity, "Layout");
	}

	/**
	 * The view index is zero-based, so 1 builds only the second view's widgets under mRoot; the
	 * parser is returned so its properties, providers and menu can be read.
	 */
	RFMLParser parse(String rfml, int viewIndex) throws Exception {
		RFMLParser parser = new RFMLParser(mActivity, ((TaeKwanDoA) mActivity).getLoadView());
		parser.saxParse(mRoot, new InputSource(new StringReader(rfml)), "test", viewIndex);
		return parser;
	}

	/**
	 * Joins the ids with single spaces; the trim removes the last one, and an empty array gives an
	 * empty string.
	 */
	static String ids(RFWidget[] widgets) {
		StringBuilder sb = new StringBuilder();
		for (RFWidget w : widgets)
			sb.append(w.getId()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void buildsOnlyTheRequestedViewWithNestedWidgetsAndSelectedProperties() throws Exception {
		// Index 1 is the List view.
		RFMLParser parser = parse(APP, 1);

		// unknown elements and widget types are skipped with all they hold
		assertEquals("box go", ids(mRoot.getSubwidgets()));
		RFLayoutWidget box = (RFLayoutWidget) mRoot.getSubwidgets()[0];
		assertEquals("label", ids(box.getSubwidgets()));

		List<TagValue> tags = box.getSubwidgets()[0].getTagValues();
		assertEquals("Hello", TagValue.findString("text", tags));
		assertNull("a property for another device is dropped", TagValue.find("color", tags));
		assertEquals("20", TagValue.findString("font-size", tags));
		// The orientation attribute does not drop the property; it is kept on the tag as trueState
		// for landscape.
		assertEquals(TagValue.TriState.trueState, TagValue.find("width", tags).mtLandscape);
		// The if attribute is kept as a condition on the tag, which is not evaluated at parse
		// time.
		assertNotNull(TagValue.find("visible", tags).mConditionExpr);
		assertNull(TagValue.find("lost", tags));
		// Four remain: text, font-size, width and visible. The iPhone color and the property
		// inside extra are dropped.
		assertEquals(4, tags.size());

		// View properties come from the view that was built, app properties from the rfapp
		// element.
		assertEquals("#FFFFFF", TagValue.findString("background-color", parser.getViewProperties()));
		assertEquals("Test", TagValue.findString("app-name", parser.getProperties()));
	}

	@Test
	public void keepsActionsDataSourcesAndTheMenuOfEveryView() throws Exception {
		RFMLParser parser = parse(APP, 1);

		// Subwidget 1 is the go button.
		List<RFAction> actions = mRoot.getSubwidgets()[1].getActions();
		assertEquals(1, actions.size());
		assertEquals("navigate", actions.get(0).getName());
		assertEquals("touch", actions.get(0).getOnOperation());
		assertEquals("2", TagValue.findString("view-index", actions.get(0).getTagValues()));
		// Properties inside a values element are found under the "values." prefix.
		assertEquals("hi", TagValue.findString("values.message", actions.get(0).getTagValues()));

		List<RFDataProvider> app = parser.getAppDataProviders();
		// Only appdata: the provider of an unknown type is not kept.
		assertEquals(1, app.size());
		assertEquals("appdata", app.get(0).getId());
		assertEquals("<a/>", TagValue.findString("data", app.get(0).getTagValues()));
		List<RFDataProvider> view = parser.getViewDataProviders();
		// Only the built view's provider; homedata of view 0 is not included.
		assertEquals(1, view.size());
		assertEquals("listdata", view.get(0).getId());
		assertEquals("list.xml", TagValue.findString("data-location", view.get(0).getTagValues()));
		assertEquals("load-finished", view.get(0).getActions().get(0).getOnOperation());

		RoboMenu menu = new RoboMenu(mActivity);
		assertTrue(parser.getMenu().createMenu(menu));
		// The menu has one item per view, titled from each view's title, even though only view 1
		// was built.
		assertEquals(3, menu.size());
		assertEquals("Home", menu.getItem(0).getTitle());
		assertEquals("About", menu.getItem(2).getTitle());
	}

	@Test
	public void aWidgetListIsBuiltUnderItsParent() throws Exception {
		String list = "<widgets><widget type=\"Text\" id=\"a\"><property name=\"text\">A</property></widget>"
				+ "<widget type=\"Text\" id=\"b\"><property name=\"text\">B</property></widget></widgets>";
		// The parsed widgets are both returned and added under the given parent, in document
		// order.
		List<RFWidget> widgets = new RFMLParser(mActivity, ((TaeKwanDoA) mActivity).getLoadView()).doParseWidgetListSAX(mRoot, new InputSource(new StringReader(list)), "test", 0);

		assertEquals("a b", ids(widgets.toArray(new RFWidget[0])));
		assertEquals("a b", ids(mRoot.getSubwidgets()));
		assertEquals("B", TagValue.findString("text", widgets.get(1).getTagValues()));
	}

	@Test
	public void malformedXmlAndAMapOutsideTheMapActivityStopTheParse() throws Exception {
		try {
			// The widget element is never closed. The parse exception wraps no other exception,
			// which marks it as a plain XML error.
			parse("<rfapp><views><view><widget type=\"Text\"></view></views></rfapp>", 0);
			fail("malformed XML parsed");
		} catch (SAXParseException ex) {
			assertNull(ex.getException());
		}

		try {
			// A Map widget is refused in TaeKwanDoA, and the refusal arrives wrapped inside the
			// SAX exception.
			parse("<rfapp><views><view><widget type=\"Map\" id=\"m\"/></view></views></rfapp>", 0);
			fail("map widget parsed in TaeKwanDoA");
		} catch (SAXParseException ex) {
			assertTrue(ex.getException() instanceof RFMapActivityException);
		}
	}
}
