/*
 * Hosts the app inside a map-capable activity and passes every lifecycle, menu, dialog and
 * configuration callback on to a LoadView. On creation it does one-time static setup of LoadView,
 * then hands LoadView this configuration file and root together with both activity classes, the
 * plain one and this map one.
 */
package com.telranix.TaeKwonDo;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.maps.MapActivity;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.cache.TextCache;
import com.dalrilio.viz.interfaces.RFActivityInterface;

public class MapTaeKwanDoA extends MapActivity implements RFActivityInterface {

	public LoadView mLoadView;
	public final String APP_XML_FILE = "RFAppConfig.xml";
	String APP_XML_ROOT = "";
	String APP_CODE = "4E90-15202";
	static boolean first = true;
	public boolean fClearCache = false;

	final public String TAG = "MapTaeKwanDoA";
	
	public LoadView getLoadView() {
		return mLoadView;
	}
	@Override
	public void onBackPressed() {
		mLoadView.onBackPressed(this);
	}
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mLoadView.onRestoreInstanceState(this, savedInstanceState);
	}
	@Override
	public void onUserLeaveHint() {
		mLoadView.onUserLeaveHint(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// first is static, so it persists across instances in the same process; it is cleared only
		// inside the cache-clearing branch, so otherwise setAppCode runs on every onCreate.
		if (first) {
			if (fClearCache) {
				// 5 * 1024 * 1024 = 5242880 is the last argument to clearCache.
				final int CACHE_REMOVE = 5 * 1024 * 1024;
				TextCache tcache = new TextCache(this);
				tcache.clearCache(this,  0, 0, CACHE_REMOVE);
				first = false;
				LoadView.setAllowCaching(false);
			}
			LoadView.setAppCode(APP_CODE);
		}
		// The LoadView is created only after the static setup above, so its onCreate sees the app
		// code already set.
		mLoadView = new LoadView();
		mLoadView.onCreate(this, TaeKwanDoA.class, MapTaeKwanDoA.class, savedInstanceState, APP_XML_FILE, APP_XML_ROOT);
	}
	@Override
	protected void onPause() {
		super.onPause();
		mLoadView.onPause(this);
	}
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		mLoadView.onSaveInstanceState(this, savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mLoadView.onResume(this);
	}
	@Override
	public void onRestart() {
		super.onRestart();
		mLoadView.onRestart(this);
	}
    @Override
	public void onStop() {
		super.onStop();
		mLoadView.onStop(this);
    }
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
    /**
     * Creates the menu items
     * @param menu The options menu to fill
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu comes from static LoadView state, so it does not depend on which activity
		// instance asks for it.
		return LoadView.createMenu(menu);
	}
	
	/**
	 * Handle selection of RFMLMenu item 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return LoadView.onOptionsItemSelected(this, item);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		return LoadView.onCreateDialog(this, id);
	}
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mLoadView.onConfigurationChanged(this, newConfig);
	}
}
