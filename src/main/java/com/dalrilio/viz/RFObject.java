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

public abstract class RFObject extends RFPropertiesImpl {
	protected Activity mActivity;
	protected List<RFAction> mActionList;
	protected List<RFObject> mNotifyChildList;
	protected RFObject mUpdateParent;
	protected List<TagValue> mTagValues;
	public RFObject(Activity activity, String elementName) { super(); }
	public void addUpdateChild(RFObject child) {  }
	public boolean applyFunction(String functionName, RFPropertiesImpl argProperties) throws Exception { return false; }
	public boolean autoExecute(List<TagValue> tagValues) { return false; }
	public boolean execute(RFObject callerObject) throws Exception { return false; }
	public void executeMatchingActions(String eventName) {  }
	public boolean executeOnLoad() { return false; }
	public RFUserWidget findParentUserWidget(boolean fCallerScope) { return null; }
	public RFLayoutWidget findParentUserWidgetOrRoot(boolean fCallerScope) { return null; }
	public void get(List<TagValue> tagValues) {  }
	public List<RFAction> getActions() { return null; }
	public Activity getActivity() { return null; }
	public String getId() { return null; }
	public LoadView getLoadView() { return null; }
	public String getName() { return null; }
	public void getProperties(List<TagValue> tagValues) {  }
	public List<TagValue> getPropertiesInternal(List<TagValue> tagValues) { return null; }
	public RFSandbox getSandbox(boolean fCallerScope) { return null; }
	public List<TagValue> getTagValues() { return null; }
	public void mergeTagValues(List<TagValue> tagValues) {  }
	public InputStream openAsset(String path) throws IOException { return null; }
	public void removeUpdateChild(RFObject child) {  }
	public void set(List<TagValue> tagValues) {  }
	public void setId(String id) {  }
	public List<TagValue> setProperties(List<TagValue> tagValues, RFSandbox sandbox) { return null; }
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException { return null; }
	public void setProperty(String name, String value) {  }
	public void setTagValues(List<TagValue> tagValues) {  }
	public void update() {  }
	public void updateDependentTargets() throws Exception {  }
}
