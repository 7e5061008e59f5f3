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

public class LoadView {
	public static final String TAG_TIME = "LoadView";
	public LoadView() {  }
	public static void applyMethodToObjects(RFObject root, RFObjectMethod method) {  }
	public static boolean createMenu(Menu menu) { return false; }
	public static void executeDeferredActions(RFWidget widget) throws Exception {  }
	public static Object getActionWaitObject() { return null; }
	public static String getAppCode() { return null; }
	public static String getAppKey() { return null; }
	public static String getCurrentViewName() { return null; }
	public static String getDownloadUrl(RFObject rfObject, String path) { return null; }
	public static Object getParseWaitObject() { return null; }
	public static String getPassword() { return null; }
	public static String getUsername() { return null; }
	public static boolean inParseView() { return false; }
	public static boolean isEmpty() { return false; }
	public static boolean isPageLoaded() { return false; }
	public static boolean isRootView() { return false; }
	public static boolean isTablet() { return false; }
	public static void layoutImmediate(RFWidget widget) throws Exception {  }
	public static Dialog onCreateDialog(Activity activity, int id) { return null; }
	public static boolean onOptionsItemSelected(Activity activity, MenuItem item) { return false; }
	public static void removeDialog(Activity activity, int id) {  }
	public static void setAllowCaching(boolean f) {  }
	public static void setAppCode(String appCode) {  }
	public static void setAppKey(String appKey) {  }
	public static void setInParseView(boolean f) {  }
	public static boolean shouldRestartMapActivity(Activity activity, String rfml) { return false; }
	public static void showDialog(Activity activity, int id) {  }
	public static void startMapActivity(Activity activity) {  }
	public static int viewStackDepth() { return 0; }
	public void buildRFML(Activity activity, InputStream is, RFMLView view) throws Exception {  }
	public void decrementActionRefreshCount(String id, String key) {  }
	public void executeAllActions(RFWidget root, String eventName) throws Exception {  }
	public int getActionRefreshCount() { return 0; }
	public RFWidget getMainWidget() { return null; }
	public void incrementActionRefreshCount(String id, String key) {  }
	public void initRefresh(String reason) {  }
	public void oldScreenStuff(Activity activity) {  }
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {  }
	public void onBackPressed(Activity activity) {  }
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {  }
	public void onCreate(Activity activity, Class<? extends Activity> activityClass, Class<? extends Activity> mapActivityClass, Bundle savedInstanceState, String appXmlFile, String appXmlRoot) {  }
	public void onPause(Activity activity) {  }
	public void onRestart(Activity activity) {  }
	public void onRestoreInstanceState(Activity activity, Bundle bundle) {  }
	public void onResume(Activity activity) {  }
	public void onSaveInstanceState(Activity activity, Bundle bundle) {  }
	public void onStop(Activity activity) {  }
	public void onUserLeaveHint(Activity activity) {  }
	public void parseRFMLFromString(Activity activity, String rfml, RFMLView view) throws Exception {  }
	public void setTopLevelRefreshWidget(RFWidget widget, List<TagValue> tagValues) {  }
	public RFSandbox getSandbox() { return null; }
	public static RFMLView getCurrentView() { return null; }
	public void navigate(Activity activity, RFMLView view, String stackType) {  }
}
