package com.dalrilio.viz.parser;

import android.util.Log;

import com.dalrilio.viz.RFObjectFactory;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFMapActivityException;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFListDataWidget;
import com.dalrilio.viz.widgets.RFMapWidget;
import com.dalrilio.viz.widgets.RFWidget;
import com.google.android.maps.MapActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds widgets from "widget" elements: each gets its type, id, properties and actions, and
 * nests in the widget around it (a list's children are its row template); the outermost ones
 * are added under the parent widget and kept in the widget list.
 */
public class RFMLWidgetListParser extends DefaultHandler {
	protected static final String TAG = "RFMLWidgetListParser";
	protected RFAppParserSAX mParser;
	
	// the widget that the outermost widgets are added to (may be null)
	protected RFWidget mParentWidget;
	
	// the outermost widgets, in document order
	protected List<RFWidget> mWidgetList = new ArrayList<RFWidget>();
	
	// the widgets being built (innermost on top) and their properties
	protected Stack<RFWidget> mWidgetStack = new Stack<RFWidget>();
	protected Stack<List<TagValue>> mTagValueStack = new Stack<List<TagValue>>();
	
	public RFMLWidgetListParser(RFAppParserSAX parser, RFWidget parentWidget) {
		mParser = parser;
		mParentWidget = parentWidget;
	}
	
	public List<RFWidget> getWidgetList() {
		return mWidgetList;
	}
	
	/**
	 * Only called when this parser is the document's own handler: it goes on the handler stack so
	 * that the handlers it pushes return to it.
	 */
	@Override
	public void startDocument() {
		mParser.pushHandler(this);
	}
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
		// A widget element is started at any depth, which is how widgets nest inside widgets.
		if (name.equals("widget")) {
			startWidget(name, atts);
		} else if (!mWidgetStack.isEmpty()) {
			if (name.equals("property")) {
				TagValue tagValue = RFMLParseProperties.parsePropertyAttributes(null, atts);
				// Properties go to the innermost open widget and are set on it only when its end
				// tag arrives.
				mParser.pushHandler(new RFMLParseProperties(mParser, tagValue, mTagValueStack.peek()));
			} else if (name.equals("actions")) {
				mParser.pushHandler(new RFMLActionParser(mParser, mWidgetStack.peek().getActions()));
			} else {
				mParser.pushHandler(new IgnoreHandler(mParser, name));
			}
		} else {
			startOuterElement(name, atts);
		}
	}
	
	/**
	 * An element outside any widget: only the list's own "widgets" element belongs here.
	 */
	protected void startOuterElement(String name, Attributes atts) {
		if (!name.equals("widgets"))
			mParser.pushHandler(new IgnoreHandler(mParser, name));
	}
	
	protected void startWidget(String name, Attributes atts) throws SAXParseException {
		String type = atts.getValue("type");
		// A widget with no type attribute is handled like one of an unknown type.
		RFWidget widget = (type != null) ? RFObjectFactory.createWidget(mParser.getActivity(), type) : null;
		
		if (widget == null) {
			Log.e(TAG, "failed to create widget of type " + type);
			// The IgnoreHandler swallows the failed widget's children, so they are never attached
			// to the widget around it.
			mParser.pushHandler(new IgnoreHandler(mParser, name));
			return;
		}
		
		// a map needs the map activity: stop here so that the caller can start it
		if (widget instanceof RFMapWidget && !(mParser.getActivity() instanceof MapActivity))
			throw new SAXParseException("map widget needs the map activity", null, new RFMapActivityException());
		
		String id = atts.getValue("id");
		if (id != null)
			widget.setId(id);
		
		// The two stacks are pushed and popped together, so the top tag-value list always belongs
		// to the top widget.
		mWidgetStack.push(widget);
		mTagValueStack.push(new ArrayList<TagValue>());
	}
	
	@Override
	public void endElement(String namespaceURI, String name, String qName) {
		// The empty-stack check ignores a widget end tag with no open widget.
		if (name.equals("widget") && !mWidgetStack.isEmpty()) {
			RFWidget widget = mWidgetStack.pop();
			// Properties are set after all of the widget's children have been added, and before it
			// joins its own parent.
			widget.setTagValues(mTagValueStack.pop());
			
			RFWidget parent = mWidgetStack.isEmpty() ? mParentWidget : mWidgetStack.peek();
			// A parent of any other type, or a null mParentWidget, adds nothing; the outermost
			// widget still goes into mWidgetList.
			if (parent instanceof RFLayoutWidget)
				((RFLayoutWidget)parent).addSubview(widget);
			else if (parent instanceof RFListDataWidget)
				((RFListDataWidget)parent).addSubview(widget);
			
			if (mWidgetStack.isEmpty())
				mWidgetList.add(widget);
		}
	}
}
