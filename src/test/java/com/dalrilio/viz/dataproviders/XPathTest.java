/*
 * Checks the handle-based XPath API: parseDocument turns XML text into a nonzero long handle,
 * queries take that handle and disposeDocument releases it. Malformed, empty or null text gives
 * the handle 0, and queries on 0 or on a disposed handle return null.
 */
package com.dalrilio.viz.dataproviders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.dalrilio.viz.xpath.XPath;

import org.junit.Test;

/**
 * The handle API data sources and DownloadAppHandler read XML through.
 */
public class XPathTest {

	/**
	 * Holds three items with ids a, b and c and names One, Two and Three, so row and count results
	 * are easy to predict.
	 */
	private static final String XML = "<list><item id='a'><name>One</name></item>"
			+ "<item id='b'><name>Two</name></item><item id='c'><name>Three</name></item></list>";

	@Test
	public void rowsCountFromZeroAndEndAtTheLastNode() throws Exception {
		long doc = XPath.parseDocument(XML);
		assertNotEquals(0, doc);

		assertEquals("One", XPath.xpathStraightElement(doc, "/list/item/name", 0));
		assertEquals("Three", XPath.xpathStraightElement(doc, "/list/item/name", 2));
		// Row 3 is one past the last of three names, so the lookup returns null.
		assertNull(XPath.xpathStraightElement(doc, "/list/item/name", 3));
		// xpathElement picks a row of the first path, then evaluates the second path, an element
		// or an attribute, relative to that row.
		assertEquals("Two", XPath.xpathElement(doc, "/list/item", 1, "name"));
		assertEquals("c", XPath.xpathElement(doc, "/list/item", 2, "@id"));
		assertNull(XPath.xpathElement(doc, "/list/item", 3, "name"));
		XPath.disposeDocument(doc);
	}

	@Test
	public void countsVectorsAndScalars() throws Exception {
		long doc = XPath.parseDocument(XML);

		assertEquals(3, XPath.xpathCount(doc, "/list/item"));
		assertEquals(0, XPath.xpathCount(doc, "/list/none"));
		assertArrayEquals(new Object[] {"a", "b", "c"}, XPath.xpathVector(doc, "/list/item/@id"));
		assertEquals("One", XPath.xpathScalar(doc, "/list/item/name"));
		assertEquals("3", XPath.xpathScalar(doc, "count(/list/item)"));
		// No match gives an empty string, unlike the null returned for a dead handle.
		assertEquals("", XPath.xpathScalar(doc, "/list/none"));
		XPath.disposeDocument(doc);
		assertNull("a disposed handle holds nothing", XPath.xpathScalar(doc, "/list"));
	}

	@Test
	public void textThatIsNotXmlGivesTheZeroHandle() throws Exception {
		assertEquals(0, XPath.parseDocument("<list><item></list>"));
		assertEquals(0, XPath.parseDocument("unknown app code"));
		assertEquals(0, XPath.parseDocument(""));
		assertEquals(0, XPath.parseDocument(null));
		assertNull(XPath.xpathScalar(0, "/api_result/value/result"));
	}
}
