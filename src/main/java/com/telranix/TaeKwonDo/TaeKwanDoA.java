/*
 * Hosts the app in a plain activity and passes its lifecycle, activity result, menu, dialog and
 * configuration callbacks on to a LoadView. On creation it does static LoadView setup while no
 * views are loaded, then checks whether the device has the maps library and hands LoadView the map
 * activity class only when it does. On resume, while at most one view is stacked, the cache may be
 * cleared again.
 */
package com.telranix.TaeKwonDo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.cache.TextCache;
import com.dalrilio.viz.interfaces.RFActivityInterface;

import java.io.File;

import dalvik.system.DexClassLoader;

public class TaeKwanDoA extends Activity implements RFActivityInterface {

	public LoadView mLoadView;
	public final String APP_XML_FILE = "RFAppConfig.xml";
	String APP_XML_ROOT = "";
	String APP_CODE = "4E90-15202";
	public boolean fClearCache = false;

	final public String TAG = "TaeKwanDoA";
	
	@Override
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

		mLoadView = new LoadView();
		// Static setup depends on LoadView holding no views rather than on a flag, so it runs
		// again whenever the view stack has been emptied.
		if (LoadView.isEmpty()) {
			if (fClearCache) {
				final int CACHE_REMOVE = 5 * 1024 * 1024;
				TextCache tcache = new TextCache(this);
				tcache.clearCache(this,  0, 0, CACHE_REMOVE);
				LoadView.setAllowCaching(false);
			}
			LoadView.setAppCode(APP_CODE);
		}
		// Stays null when the maps library cannot be loaded, and LoadView is then given no map
		// activity class.
		Class<MapTaeKwanDoA> mapActivityClass = null;
		
		// The map activity is only offered when the Google Maps library is present on the device
		ClassLoader parentClloader = this.getClassLoader(); 
		File cacheFilePath = this.getFilesDir(); 
		String jarEntryPath = "/system/framework/com.google.android.maps.jar";
		// The system maps jar is opened with the app's files directory as the output directory for
		// optimized code; a ClassNotFoundException leaves mapActivityClass null.
		DexClassLoader dexClloader = new DexClassLoader(jarEntryPath,
				cacheFilePath.getAbsolutePath(),
				null,
				parentClloader);
		try {
			Class<?> cls = dexClloader.loadClass("com.google.android.maps.MapActivity");
			if (null != cls) {
				mapActivityClass = MapTaeKwanDoA.class;
			}
		} catch (ClassNotFoundException e){
		}
		mLoadView.onCreate(this, TaeKwanDoA.class, mapActivityClass, savedInstanceState, APP_XML_FILE, APP_XML_ROOT);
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
		// Clearing happens only at the bottom of the view stack, so views reached by navigating
		// deeper keep their cached content.
		if (LoadView.viewStackDepth() <= 1) {
			if (fClearCache) {
				final int CACHE_REMOVE = 5 * 1024 * 1024;
				TextCache tcache = new TextCache(this);
				tcache.clearCache(this,  0, 0, CACHE_REMOVE);
				LoadView.setAllowCaching(false);
			}
		}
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from activities this one started are passed on to LoadView after the framework
		// has handled them.
		mLoadView.onActivityResult(this, requestCode, resultCode, data);
	}
	
    /**
     * Creates the menu items
     * @param menu The options menu to fill
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
		// Dialogs are built from static LoadView state by id, the same as in the map activity.
		return LoadView.onCreateDialog(this, id);
	}
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mLoadView.onConfigurationChanged(this, newConfig);
	}
}
