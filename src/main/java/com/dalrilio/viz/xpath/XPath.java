package com.dalrilio.viz.xpath;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * XPath over parsed XML documents held by handle: parseDocument gives a non-zero handle, or 0 when
 * the text isn't XML; disposeDocument frees it. Rows count from 0.
 */
public class XPath {

	private static final Map<Long, Document> sDocuments = new ConcurrentHashMap<Long, Document>();
	private static final AtomicLong sNextHandle = new AtomicLong(1);

	// the parser stays quiet on bad input: the 0 handle tells the caller
	private static final ErrorHandler sErrorHandler = new ErrorHandler() {
		public void warning(SAXParseException ex) {}
		public void error(SAXParseException ex) throws SAXParseException { throw ex; }
		public void fatalError(SAXParseException ex) throws SAXParseException { throw ex; }
	};

	/**
	 * Handles come from a counter starting at 1, so 0 never names a document and can signal "not
	 * XML". Only a parse error gives 0; a null text gives 0 as well, and any other failure
	 * propagates.
	 */
	public static long parseDocument(String xml) throws Exception {
		if (xml == null) {
			return 0;
		}
		Document document;
		try {
			// A new builder is made for each call, so concurrent parses share no parser state.
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Warnings are dropped, and errors are rethrown so that they end up in the
			// SAXParseException catch below.
			builder.setErrorHandler(sErrorHandler);
			document = builder.parse(new InputSource(new StringReader(xml)));
		} catch (SAXParseException ex) {
			return 0;
		}
		// getAndIncrement gives each concurrent parse its own handle.
		long handle = sNextHandle.getAndIncrement();
		sDocuments.put(handle, document);
		return handle;
	}

	public static void disposeDocument(long doc) {
		// Removing a handle that is unknown or already disposed does nothing.
		sDocuments.remove(doc);
	}

	/**
	 * The string value of the expression; null when the handle holds no document.
	 */
	public static String xpathScalar(long doc, String xpath) throws Exception {
		// Unlike the node queries, an unknown handle here gives null instead of an exception.
		Document document = sDocuments.get(doc);
		if (document == null) {
			return null;
		}
		return (String) evaluate(xpath, document, XPathConstants.STRING);
	}

	public static int xpathCount(long doc, String xpath) throws Exception {
		return nodes(doc, xpath).getLength();
	}

	/**
	 * The string value of each node the expression selects.
	 */
	public static Object[] xpathVector(long doc, String xpath) throws Exception {
		NodeList list = nodes(doc, xpath);
		Object[] values = new Object[list.getLength()];
		for (int i = 0; i < values.length; i++) {
			// Each value is the concatenated text of the node and all its descendants.
			values[i] = list.item(i).getTextContent();
		}
		return values;
	}

	/**
	 * The string value of the row-th node of the expression; null past the end.
	 */
	public static String xpathStraightElement(long doc, String xpath, int rowIndex) throws Exception {
		Node node = row(doc, xpath, rowIndex);
		return node == null ? null : node.getTextContent();
	}

	/**
	 * The string value of element (an expression relative to the row) under the row-th node of
	 * listPath; null past the end.
	 */
	public static String xpathElement(long doc, String listPath, int rowIndex, String element) throws Exception {
		Node node = row(doc, listPath, rowIndex);
		return node == null ? null : (String) evaluate(element, node, XPathConstants.STRING);
	}

	// ------------------------------------------------------------------------

	private static Object evaluate(String xpath, Object item, QName type) throws Exception {
		// Each evaluation builds its own XPath object, so concurrent calls never share one.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, item, type);
	}

	private static NodeList nodes(long doc, String xpath) throws Exception {
		Document document = sDocuments.get(doc);
		if (document == null) {
			// Count, vector and row queries all throw on an unknown handle.
			throw new IllegalArgumentException("no XML document for handle " + doc);
		}
		return (NodeList) evaluate(xpath, document, XPathConstants.NODESET);
	}

	private static Node row(long doc, String xpath, int rowIndex) throws Exception {
		NodeList list = nodes(doc, xpath);
		// A negative row, or a row at or past the node count, gives null rather than an exception.
		return (rowIndex >= 0 && rowIndex < list.getLength()) ? list.item(rowIndex) : null;
	}
}
