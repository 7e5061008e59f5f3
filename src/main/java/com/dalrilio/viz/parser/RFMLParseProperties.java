package com.dalrilio.viz.parser;

import android.util.Log;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.shortcode.RFShortcode;
import com.dalrilio.viz.shortcode.ShortcodeExpr;
import com.dalrilio.viz.util.StringUtil;
import com.dalrilio.viz.util.Utility;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Gathers the text of one "property" element into a TagValue and adds it to the given list, then
 * pops itself.
 */
public class RFMLParseProperties extends DefaultHandler
{
	protected final static String TAG = "RFMLParseProperties";
	
	protected StringBuffer mValueBuffer;
	
	// the current property TagValue being assembled into a TagValueList.
	protected TagValue mCurrentTagValue;
	
	protected TagValue mTagValue;
	
	// the list of tag=values properties to add to
	protected List<TagValue> mTagValueList;
	
	protected RFAppParserSAX mParser;
	
	public RFMLParseProperties(RFAppParserSAX parser, TagValue tagValue, List<TagValue> tagValueList) {
		mCurrentTagValue = tagValue;
		mTagValueList = tagValueList;
		mParser = parser;		
		mValueBuffer = new StringBuffer();
	}
	
	public List<TagValue> getTagValues() {
		return mTagValueList;
	}
	
	// returns null if the property does not match the current device or its if clause can't be parsed.
	public static TagValue parsePropertyAttributes(String prefix, Attributes atts) {
		
		TagValue value = new TagValue();
		
		if (prefix == null) 
			value.mTag = atts.getValue("name");
		else
			value.mTag = prefix + "." + atts.getValue("name");
		
		// check device
		String devSel = atts.getValue("device");
		if (TagValue.deviceMatch(devSel)) {
			
			String orientationSel = atts.getValue("orientation");
			if (orientationSel  == null ) {
				value.mtLandscape = TagValue.TriState.undefinedState;
			} else {
				if (orientationSel.equals("portrait"))
					value.mtLandscape = TagValue.TriState.falseState;
				else
					value.mtLandscape = TagValue.TriState.trueState;
			}
			
			String ifClause = atts.getValue("if");
			if (ifClause == null) {
				value.mCondition = null;
			} else {
				
				value.mCondition = ifClause;
				
				try {
					value.mConditionExpr = ShortcodeExpr.parseCondition(value.mCondition);
				} catch (RFShortcodeException rfsex) {
					Log.e(TAG, "error parsing shortcode " + value.mCondition);
					Utility.LogException(TAG, rfsex);
					return null;
				}
				
				// don't need this string anymore
				value.mCondition = null;
			}
			
		} else {
			value = null;
		}
			
		return value;
	}
	
	
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// A null TagValue (device mismatch) still consumes the element but keeps no text.
		if(mCurrentTagValue != null)
			mValueBuffer.append(ch, start, length);
	}
		
	@Override
	public void endElement(String namespaceURI, String name, String qName) {
		if (name.equals("property")) {
			
			if (mCurrentTagValue != null) {
				
				String data = mValueBuffer.toString();
				// Text that is all whitespace becomes an empty value.
				if (StringUtil.isEntirelyWhitespace(data))
					data = "";
				
				if (RFShortcode.isShortcode(data)) {
					
					try {
						// parse the short code into an expression
						mCurrentTagValue.mValueExpr = ShortcodeExpr.parseSubstitution(data);
						
					} catch (RFShortcodeException rfsex) {
						Log.e(TAG, "error parsing shortcode " + data);
						Utility.LogException(TAG, rfsex);
					}
					
					// A shortcode value is kept only as an expression, evaluated later.
					mCurrentTagValue.mValue = null;
				} else {
					// clear out the escape chars in the value unless this property is one of the no-escape tags.
					if (!mCurrentTagValue.isTag(RFConstants.NO_ESCAPE_TAGS))
						mCurrentTagValue.mValue = StringUtil.removeEscapeChars(data, '\\');
					else
						mCurrentTagValue.mValue  = data;
				}
											
				// a shortcode that failed to parse leaves neither a value nor an expression: it isn't added
				if (mTagValueList != null && (mCurrentTagValue.mValue != null || mCurrentTagValue.mValueExpr != null))
					mTagValueList.add(mCurrentTagValue);
				
				mCurrentTagValue = null;
			}
			
			// tell the parser that we're done processing the property we're on.
			mParser.popHandler();
		}
	}
}
