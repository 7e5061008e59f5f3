package com.dalrilio.viz;

import android.app.*;
import android.content.*;
import android.content.res.Configuration;
import android.database.sqlite.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.location.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.util.*;
import org.apache.http.*;
import org.apache.http.client.methods.*;
import org.xml.sax.*;
import org.xml.sax.helpers.DefaultHandler;
import com.dalrilio.viz.*;
import com.dalrilio.viz.actions.*;
import com.dalrilio.viz.cache.*;
import com.dalrilio.viz.dataproviders.*;
import com.dalrilio.viz.exceptions.*;
import com.dalrilio.viz.interfaces.*;
import com.dalrilio.viz.listeners.*;
import com.dalrilio.viz.network.*;
import com.dalrilio.viz.parser.*;
import com.dalrilio.viz.shortcode.*;
import com.dalrilio.viz.util.*;
import com.dalrilio.viz.views.*;
import com.dalrilio.viz.widgets.*;
import com.dalrilio.viz.xpath.*;
import com.google.android.maps.*;
import com.google.ads.*;

public class TagValue {
	public String mTag;
	public String mValue;
	public String mCondition;
	public ShortcodeExpr mConditionExpr;
	public ShortcodeExpr mValueExpr;
	public TagValue.TriState mtLandscape;
	public TagValue() {  }
	public TagValue(String tag, String value) {  }
	public TagValue(TagValue that) {  }
	public static void clear(List<TagValue> tagValues) {  }
	public static List<TagValue> copy(List<TagValue> tagValues) { return null; }
	public static boolean deviceMatch(String deviceSelector) { return false; }
	public static List<TagValue> evaluateList(RFObject rfObject, List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException { return null; }
	public static TagValue find(String tag, List<TagValue> tagValues) { return null; }
	public static TagValue findAny(String[] tags, List<TagValue> tagValues) { return null; }
	public static String findString(String tag, List<TagValue> tagValues) { return null; }
	public String getRawValue() { return null; }
	public String getValuePropName() { return null; }
	public boolean isInterpolatableTag() { return false; }
	public boolean isTag(String tag) { return false; }
	public boolean isTag(String[] tags) { return false; }
	public boolean isValueTag() { return false; }
	public String toXML(boolean fEvalShortcodes) { return null; }
	public boolean tryEvaluate(RFObject rfObject, RFSandbox sandbox) throws RFShortcodeException { return false; }
	public static enum TriState {
		undefinedState, falseState, trueState;
	}
}
