package com.dalrilio.viz.shortcode;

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

public class ShortcodeExpr {
	public List<ShortcodeExpr> mArguments;
	public static ShortcodeExpr parseCondition(String text) throws RFShortcodeException { return null; }
	public static ShortcodeExpr parseSubstitution(String text) throws RFShortcodeException { return null; }
	public String eval(RFObject rfObject, RFSandbox sandbox) throws RFShortcodeException { return null; }
	public String getShortcodePrefixCode() { return null; }
	public String getSourceID() { return null; }
	public boolean isShortcode() { return false; }
}
