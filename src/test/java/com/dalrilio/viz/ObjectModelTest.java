/*
 * Checks object-model rules without real RFML files. A helper builds property entries the way the
 * parser reads attributes and text, and those entries feed a data provider and TagValue's list
 * functions to check selection by device, orientation and condition. Further tests check property
 * defaults, map each factory name to its widget, data provider or action class, and read booleans
 * and colours as RFML writes them. The last test checks quote-aware character searches.
 */
package com.dalrilio.viz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrilio.viz.actions.RFCreateWidgetAction;
import com.dalrilio.viz.actions.RFFunctionAction;
import com.dalrilio.viz.actions.RFLogAction;
import com.dalrilio.viz.actions.RFModifyAction;
import com.dalrilio.viz.actions.RFNavigateAction;
import com.dalrilio.viz.actions.RFSetAction;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.dataproviders.RFFileDataProvider;
import com.dalrilio.viz.dataproviders.RFReferenceDataProvider;
import com.dalrilio.viz.dataproviders.RFXMLDataProvider;
import com.dalrilio.viz.parser.RFMLParseProperties;
import com.dalrilio.viz.shortcode.RFJavascript;
import com.dalrilio.viz.shortcode.RFShortcode;
import com.dalrilio.viz.shortcode.ShortcodeExpr;
import com.dalrilio.viz.util.StringUtil;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.RFActivityIndicatorWidget;
import com.dalrilio.viz.widgets.RFAdWidget;
import com.dalrilio.viz.widgets.RFButtonWidget;
import com.dalrilio.viz.widgets.RFCheckboxWidget;
import com.dalrilio.viz.widgets.RFEmailWidget;
import com.dalrilio.viz.widgets.RFHorizontalRuleWidget;
import com.dalrilio.viz.widgets.RFHtmlWidget;
import com.dalrilio.viz.widgets.RFImageWidget;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFMapWidget;
import com.dalrilio.viz.widgets.RFRepeaterWidget;
import com.dalrilio.viz.widgets.RFSelectorWidget;
import com.dalrilio.viz.widgets.RFTextWidget;
import com.dalrilio.viz.widgets.RFUserWidget;
import com.dalrilio.viz.widgets.RFWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The rules of the object model: which properties apply, property defaults, the factory's names,
 * and the values as RFML writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectModelTest {

	// a property element as the parser reads it: its attributes, then its text
	private static TagValue property(String name, String device, String orientation, String ifClause, String text) throws Exception {
		AttributesImpl atts = new AttributesImpl();
		// Only selectors given as non-null are added, so an absent selector is missing from the
		// attributes rather than present with an empty value.
		atts.addAttribute("", "name", "name", "CDATA", name);
		String[][] selectors = { { "device", device }, { "orientation", orientation }, { "if", ifClause } };
		for (String[] selector : selectors) {
			if (selector[1] != null) {
				atts.addAttribute("", selector[0], selector[0], "CDATA", selector[1]);
			}
		}
		TagValue tagValue = RFMLParseProperties.parsePropertyAttributes(null, atts);
		// A null TagValue means the selectors rule the property out for this device, as the tablet
		// and iPhone asserts in the first test show.
		if (tagValue != null) {
			// Shortcode text is kept as a parsed expression in mValueExpr and left out of mValue;
			// plain text is stored as the value.
			if (RFShortcode.isShortcode(text)) {
				tagValue.mValueExpr = ShortcodeExpr.parseSubstitution(text);
			} else {
				tagValue.mValue = text;
			}
		}
		return tagValue;
	}

	private static List<TagValue> properties() throws Exception {
		List<TagValue> list = new ArrayList<TagValue>();
		// Pairs share a name with opposite selectors: "o" for the two orientations and "c" for a
		// true and a false condition, so each lookup checks which one wins.
		list.add(property("w", RFConstants.HANDHELD, null, null, "handheld"));
		list.add(property("o", null, RFConstants.LANDSCAPE, null, "landscape"));
		list.add(property("o", null, RFConstants.PORTRAIT, null, "portrait"));
		list.add(property("c", null, null, "2 > 1", "yes"));
		list.add(property("c", null, null, "1 > 2", "no"));
		list.add(property("sum", RFConstants.ANDROID, null, null, "[eval:1 + 2]"));
		return list;
	}

	@Test
	@Config(qualifiers = "land")
	public void propertiesApplyByDeviceOrientationAndCondition() throws Exception {
		// Each test here that evaluates [eval:] text creates an RFJavascript first.
		new RFJavascript();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric's screen is a handheld's
		assertNull(property("w", RFConstants.TABLET, null, null, "tablet"));
		assertNull(property("w", RFConstants.IPHONE, null, null, "iPhone"));

		RFDataProvider provider = RFObjectFactory.createDataProvider(activity, RFConstants.VANILLA_XML_DATA_PROVIDER);
		provider.setProperties(properties(), new RFSandbox());
		assertEquals("handheld", provider.getStringProperty("w", null));
		assertEquals("landscape", provider.getStringProperty("o", null));
		assertEquals("yes", provider.getStringProperty("c", null));
		// The ANDROID device selector applies, and "[eval:1 + 2]" is evaluated on lookup, giving
		// the string "3".
		assertEquals("3", provider.getStringProperty("sum", null));

		// evaluated copies, the false condition left out, the written properties untouched
		List<TagValue> written = properties();
		List<TagValue> evaluated = TagValue.evaluateList(provider, written, new RFSandbox());
		assertEquals(5, evaluated.size());
		assertEquals("yes", TagValue.findString("c", evaluated));
		assertEquals("3", TagValue.findString("sum", evaluated));
		// The written "sum" entry holds only a parsed expression, so findString yields null, while
		// getRawValue still returns the source text.
		assertNull(TagValue.findString("sum", written));
		assertEquals("[eval:1 + 2]", TagValue.find("sum", written).getRawValue());
		assertNull(TagValue.find("c", written).mCondition);
	}

	@Test
	public void propertiesFallBackToTheirDefaults() throws Exception {
		new RFJavascript();
		RFPropertiesImpl properties = new RFPropertiesImpl();
		assertEquals("d", properties.getStringProperty("x", "d"));
		// The four-argument overload falls back to its third argument when the property is
		// missing.
		assertEquals("d", properties.getStringProperty("x", null, "d", null));
		assertTrue(properties.getBooleanProperty("x", true));
		properties.setStringProperty("x", "NO");
		// "NO" reads as false even though the default is true, because the default applies only
		// when the property is missing.
		assertFalse(properties.getBooleanProperty("x", true));
		properties.setStringProperty("x", null);
		// Setting null removes the value, so the default applies again.
		assertEquals("d", properties.getStringProperty("x", "d"));
		properties.setStringProperty("y", "[eval:2 * 2]");
		// The eval shortcode is evaluated when read, giving "4" rather than the default.
		assertEquals("4", properties.getStringProperty("y", null, "d", null));
	}

	@Test
	public void factoryNamesMakeTheirClasses() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each row holds the expected class, then every factory name that should build it; the
		// loop starts at index 1 to skip the class.
		Object[][] widgets = {
			{ RFWidget.class, "Widget", "RFWidget" },
			{ RFLayoutWidget.class, "Layout", "RFLayoutWidget", "VerticalLayout", "RFVerticalLayoutWidget", "HorizontalLayout", "RFHorizontalLayoutWidget" },
			{ RFTextWidget.class, "Text", "RFTextWidget", "TextLabel", "RFTextLabel" },
			{ RFImageWidget.class, "Image", "RFImageWidget" },
			{ RFHtmlWidget.class, "Html", "RFHtmlWidget" },
			{ RFAdWidget.class, "Ad", "RFAdWidget" },
			{ RFRepeaterWidget.class, "Repeater", "RFRepeaterWidget" },
			{ RFMapWidget.class, "Map", "RFMapWidget" },
			{ RFUserWidget.class, "User", "RFUserWidget" },
			{ RFActivityIndicatorWidget.class, "ActivityIndicator", "RFActivityIndicatorWidget" },
			{ RFButtonWidget.class, "Button", "RFButtonWidget" },
			{ RFCheckboxWidget.class, "Checkbox", "RFCheckboxWidget" },
			{ RFEmailWidget.class, "Email", "RFEmailWidget" },
			{ RFHorizontalRuleWidget.class, "HorizontalRule", "RFHorizontalRuleWidget" },
			{ RFSelectorWidget.class, "Selector", "RFSelectorWidget" },
		};
		for (Object[] row : widgets) {
			for (int i = 1; i < row.length; i++) {
				RFWidget widget = RFObjectFactory.createWidget(activity, (String) row[i]);
				assertSame((String) row[i], row[0], widget.getClass());
				// getName returns the name that was requested, so aliases such as "TextLabel" keep
				// their own name.
				assertEquals(row[i], widget.getName());
			}
		}
		// Names missing from the table make createWidget return null instead of throwing.
		for (String name : new String[] { "Movie", "RFGalleryWidget", "TextInput", "Timer", "view" }) {
			assertNull(name, RFObjectFactory.createWidget(activity, name));
		}

		Object[][] providers = {
			{ RFXMLDataProvider.class, "XMLDataProvider", "RFXMLDataProvider" },
			{ RFFileDataProvider.class, "FileDataProvider", "RFFileDataProvider" },
			{ RFReferenceDataProvider.class, "ReferenceDataProvider", "RFReferenceDataProvider" },
		};
		for (Object[] row : providers) {
			for (int i = 1; i < row.length; i++) {
				assertSame((String) row[i], row[0], RFObjectFactory.createDataProvider(activity, (String) row[i]).getClass());
			}
		}
		assertNull(RFObjectFactory.createDataProvider(activity, "JSONDataProvider"));

		Object[][] actions = {
			{ RFNavigateAction.class, "navigate" }, { RFModifyAction.class, "modify" }, { RFSetAction.class, "set" },
			{ RFLogAction.class, "log" }, { RFCreateWidgetAction.class, "create_widget" }, { RFFunctionAction.class, "function" },
		};
		for (Object[] row : actions) {
			// Each action is built with the event name "touch" and a null third argument; the
			// class and the name are checked on separate instances.
			assertSame(row[0], RFObjectFactory.createAction((String) row[1], "touch", null).getClass());
			assertEquals(row[1], RFObjectFactory.createAction((String) row[1], "touch", null).getName());
		}
		assertNull(RFObjectFactory.createAction("load_datasource", "touch", null));
	}

	@Test
	public void anAbsoluteViewPathWithoutARootNamesItsAsset() {
		// With a null root the asset name is the last path segment, here "b.xml".
		assertEquals("b.xml", new RFMLView("http://127.0.0.1/a/b.xml", null, null, null, 0).getAssetName());
	}

	@Test
	public void booleansAndColoursReadAsRFMLWritesThem() {
		for (String yes : new String[] { "YES", "yes", "true", "1" }) {
			assertTrue(yes, Utility.getBoolean(yes));
		}
		for (String no : new String[] { "NO", "false", "0", "", "maybe", null }) {
			assertFalse(no, Utility.getBoolean(no));
		}
		assertEquals(0xff000000, Utility.getColorHexValue(RFConstants.BLACK));
		assertEquals(0xffffffff, Utility.getColorHexValue(RFConstants.WHITE));
		// A three-digit colour doubles each digit and gets full alpha: f,0,0 becomes ff,00,00,
		// giving 0xffff0000.
		assertEquals(0xffff0000, Utility.getColorHexValue("#f00"));
		// Eight digits read as RRGGBBAA, and the alpha 80 moves to the top byte: 11 22 33 80 gives
		// 0x80112233.
		assertEquals(0x80112233, Utility.getColorHexValue("#11223380"));
		// A colour name that is not a known constant yields 0.
		assertEquals(0, Utility.getColorHexValue("red"));
	}

	@Test
	public void searchesSkipQuotedText() {
		String code = "[data:d(/a[@x='b]'])]";
		// From index 10 the ']' at 16 lies inside 'b]' and is skipped; the next unquoted ']' is at
		// 18, the start of "])".
		assertEquals(code.indexOf("])"), StringUtil.searchCharIgnoreQuotes(code, ']', 10));
		// The apostrophe in "It's" does not hide the '[' at index 5.
		assertEquals(5, StringUtil.searchCharIgnoreQuotes("It's [session:x]", '[', 0));
		// The only '[' lies inside double quotes, so none is found and the result is -1.
		assertEquals(-1, StringUtil.searchCharIgnoreQuotes("say \"[x]\"", '[', 0));
		// The search starts at the given index, so the ']' at 1 is passed over and the one at 3 is
		// returned.
		assertEquals(3, StringUtil.searchCharIgnoreQuotes("a]b]", ']', 2));
	}
}
