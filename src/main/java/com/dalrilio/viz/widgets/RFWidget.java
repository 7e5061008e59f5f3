package com.dalrilio.viz.widgets;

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

public class RFWidget extends RFObject {
	public RFWidget.LayoutInfo layoutInfo;
	protected View mView;
	protected CGRect mFrame;
	public boolean fNeedsLayout;
	public boolean fChildrenNeedLayout;
	protected boolean mVisible;
	protected int mBackgroundColor;
	protected List<TagValue> mDefaultTagValues;
	public RFWidget(Activity activity, String widgetName) { super(activity, widgetName); }
	public RFWidget(Activity activity, boolean fAssignTagValues, String widgetName) { super(activity, widgetName); }
	public static void applyAlphaToView(View view, float alpha) {  }
	public void addTagValue(TagValue tagValue) {  }
	public int applyAlphaToView(float alpha) { return 0; }
	public void applyLayout() {  }
	public RFWidget copy() throws RFShortcodeException { return null; }
	public void createView(Context context) {  }
	public void draw(Canvas canvas) {  }
	public void executeActions(List<RFAction> actions) {  }
	public boolean frameResizedLarger() { return false; }
	public int getActionWaitCount() { return 0; }
	public List<RFAction> getActions(String eventName) { return null; }
	public List<RFAction> getActionsInHierarchy(String eventName) { return null; }
	public float getAlpha() { return 0f; }
	public String getAssetPath(String file) { return null; }
	public String getAssetPrefix() { return null; }
	public int getBackgroundColor() { return 0; }
	public int getBorderColor() { return 0; }
	public int getBorderRadius() { return 0; }
	public int getBorderWidth() { return 0; }
	public String getDownloadPrefix() { return null; }
	public String getFormValue() { return null; }
	public CGRect getFrame() { return null; }
	public RFWidget getParent() { return null; }
	public CGSize getPreferredSizeForLayoutSize(CGSize size) { return null; }
	public CGRect getPreviousFrame() { return null; }
	public int getScrollX() { return 0; }
	public int getScrollY() { return 0; }
	public RFWidget getSizedAncestor() { return null; }
	public String getUniqueName() { return null; }
	public View getView() { return null; }
	public RFWidget getWidgetInHierarchyWithActions(String eventName) { return null; }
	public boolean handlesEvents() { return false; }
	public boolean hasActionsInHierarchy(String eventName) { return false; }
	public boolean isEnabled() { return false; }
	public boolean isFloatPositioned() { return false; }
	public boolean isHidden() { return false; }
	public boolean isIncludeParentAutoSize() { return false; }
	public void layoutWidgetContentsInRect(CGRect rect) {  }
	public void realizeView(Context context) {  }
	public void retainValue() {  }
	public void savePreviousFrame() {  }
	public void setChildLayoutFlag() {  }
	public void setFrame(CGRect frame) {  }
	public void setLayoutFlag(boolean f) {  }
	public void setLayoutFlagResize(boolean f, List<TagValue> tagValues) {  }
	public void setOnTouchListener() {  }
	public void setOnTouchListener(View.OnTouchListener listener) {  }
	protected void setPaddingFromFrame(CGRect frame, CGRect contentBounds) {  }
	public void setUserWidget(boolean f) {  }
	public boolean shouldDrawBorder() { return false; }
	public boolean supportsDirectAlpha() { return false; }
	public boolean willScroll(int delX, int delY) { return false; }
	public static class LayoutInfo {
		public int leftPadding;
		public int topPadding;
		public int rightPadding;
		public int bottomPadding;
		public int getBottomMargin() { return 0; }
		public int getRightMargin() { return 0; }
	}
	public void setFormValue(String value) {  }
}
