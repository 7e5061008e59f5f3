package com.dalrilio.viz;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalrilio.viz.cache.BitmapCache;
import com.dalrilio.viz.cache.TextCache;
import com.dalrilio.viz.handlers.LocationServiceRunnable;
import com.dalrilio.viz.listeners.AppUserLatLonLocationListener;
import com.dalrilio.viz.services.LocationService;
import com.dalrilio.viz.shortcode.RFJavascript;
import com.dalrilio.viz.sql.RFSQLiteOpenHelper;
import com.dalrilio.viz.widgets.RFWidget;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;

/**
 * Process-wide static holder for caches, the database, the timer and the debug flags; init must
 * run before the getters return anything but null.
 */
public class Config {
	/**
	 * Compile-time constant, so code guarded by it is dropped when false.
	 */
	public final static boolean	LOG_ENABLED							= false;
	protected static final String	TAG									= "Config";
	protected static RFSQLiteOpenHelper sDB;
	protected static Timer sTimer;
	protected static TextCache		sTextCache							= null;
	protected static BitmapCache	sBitmapCache						= null;
	protected static RFJavascript	sJavascript							= null;
	protected static boolean		sEnableLayoutDebugging				= false;
	protected static boolean		sEnableTouchDebugging				= false;
	
	/**
	 *  Allowed layout orientations; both are allowed by default.
	 */
	protected static boolean		sfAllowLandscape					= true;
	protected static boolean		sfAllowPortrait						= true;

	protected static LocationService	sLocationService = null;

	public static boolean sFirstRun = false;
	
	protected static String sRecordFileName = null;
	protected static FileWriter sRecordFileWriter = null;
	
	protected static String sDebugAddress = null; 
	
	/**
	 * Set up the caches, the JavaScript processor, the database and the timer.
	 *
	 * @param a The activity that will be used for context data.
	 */
	public static void init(Activity a) {
		sTextCache = new TextCache(a);
		sBitmapCache = new BitmapCache(a);
		// The instance is discarded; all state here is static.
		new Config();
		sJavascript = new RFJavascript();
		// Raising the database version makes the helper run its upgrade path.
		sDB = new RFSQLiteOpenHelper(a, RFConstants.RF_DATABASE, null, RFConstants.RF_DATABASE_VERSION);
		sTimer = new Timer();
	}

	public static Timer getTimer() {
		// Lazily recreates the timer after killTimer, so callers never get null.
		createTimer();
		return sTimer;
	}
	/**
	 * A cancelled Timer cannot take new tasks, so the reference is cleared for createTimer to
	 * replace it.
	 */
	static public void killTimer() {
		if (sTimer != null) {
			sTimer.cancel();
			sTimer.purge();
			sTimer = null;
		}
	}
	static public void createTimer() {
		if (sTimer == null) {
			sTimer = new Timer();
		}
	}
	
	/**
	 * Return the first-run flag set by setFirstRun.
	 */
	static public boolean isFirstRun() {
		return sFirstRun;
	}

	static public void setFirstRun(boolean f) {
		sFirstRun = f;
	}

	static public String getRecordFile() {
		return sRecordFileName;
	}
	
	/**
	 * Passing null stops recording but leaves any earlier writer open; so does a failed open.
	 */
	static public void setRecordFile(String fileName) {
		sRecordFileName = fileName;
		if (sRecordFileName != null) {
			try {
				sRecordFileWriter = new FileWriter(sRecordFileName);
			}
			catch (java.io.IOException e) {
				sRecordFileName = null;
			}
		}
	}
	
	/**
	 * 
	 * Set the address and port to send debug events to, and start the debugger thread.
	 */
	static public void setDebuggerAddress(Activity activity, String addressAndPort) {
		// The address is stored before the thread starts so the thread can read it through
		// getDebuggerAddress.
		sDebugAddress = addressAndPort;
		DebuggerThread dt = new DebuggerThread(activity);
		Thread t = new Thread(dt);
		t.start();
	}
	static public String getDebuggerAddress() {
		return sDebugAddress;
	}
	
	/**
	 * Appends one comma-separated line per event and flushes at once, so lines survive a crash;
	 * write errors are ignored.
	 */
	static public void RecordMotionEvent(RFWidget w, MotionEvent ev)
	{
		if (sRecordFileName != null) {
			try {
				StringBuffer sb = new StringBuffer();
				sb.append("SendMotionEvent");
				// No separator follows the command name, so the widget name is joined straight
				// onto it.
				sb.append(w.getUniqueName());
				sb.append(',');
				sb.append(ev.getAction());
				sb.append(',');
				// Computed but not written; the raw event time is recorded.
				long timeOffset = ev.getEventTime() - SystemClock.uptimeMillis();
				sb.append(ev.getEventTime());
				sb.append(',');
				sb.append(ev.getX());
				sb.append(',');
				sb.append(ev.getY());
				sb.append(',');
				sb.append(Float.toString(w.getFrame().origin.x));
				sb.append(',');
				sb.append(Float.toString(w.getFrame().origin.y));
				sb.append(',');
				sb.append(Float.toString(w.getFrame().size.width));
				sb.append(',');
				sb.append(Float.toString(w.getFrame().size.height));
				sb.append('\n');
				sRecordFileWriter.write(sb.toString());
				sRecordFileWriter.flush();
			}
			catch (java.io.IOException e) {
				
			}
		}
	}
	public static RFSQLiteOpenHelper getDatabase() {
		return sDB;
	}
	public static RFJavascript getJavascriptProcessor() {
		return sJavascript;
	}
	public static TextCache getTextCache() {
		return sTextCache;
	}
	public static BitmapCache getBitmapCache() {
		return sBitmapCache;
	}
	public static boolean isWebPage(String path) {
		// Any http or https path counts as a page unless it ends in "xml"; a null path throws.
		return path.startsWith("http") && !path.endsWith("xml");
	}

	/**
	 * setLayoutDebugging() - turn layout debugging on or off.
	 */
	public static void setLayoutDebugging(boolean enableDebugging) {
		sEnableLayoutDebugging = enableDebugging;
	}

	/**
	 * getLayoutDebugging() - returns the state of layout debugging
	 */
	public static boolean getLayoutDebugging() {
		return sEnableLayoutDebugging;
	}

	/**
	 * setTouchDebugging() - turn touch debugging on or off.
	 * 
	 */
	public static void setTouchDebugging(boolean enableDebugging) {
		sEnableTouchDebugging = enableDebugging;
	}

	/**
	 * getTouchDebugging() - returns the state of touch debugging
	 */
	public static boolean getTouchDebugging() {
		return sEnableTouchDebugging;
	}

	/**
	 * getAllowLandscape() - Returns whether landscape layout is allowed.
	 */
	public static boolean getAllowLandscape() {
		return sfAllowLandscape;
	}
	/**
	 * getAllowPortrait() - Returns whether portrait layout is allowed.
	 */
	public static boolean getAllowPortrait() {
		return sfAllowPortrait;
	}

	/**
	 * setAllowLandscape() - Allow or disallow landscape layout.
	 */
	public static void setAllowLandscape(boolean f) {
		sfAllowLandscape = f;
	}
	/**
	 * setAllowPortrait() - Allow or disallow portrait layout.
	 */
	public static void setAllowPortrait(boolean f) {
		sfAllowPortrait = f;
	}

	/**
	 * enableLocationService - create a location service on the UI thread
	 * if none exists yet.
	 */
	 static public void enableLocationService(Activity a) {
		 // Creation runs on the UI thread, presumably by the runnable calling setLocationService;
		 // until it runs, repeated calls can queue more than one.
		 if (sLocationService == null) {
			 a.runOnUiThread(new LocationServiceRunnable(
					 a,
					 new AppUserLatLonLocationListener()
					 ));
		 }
	 }
	 /**
	  * getLocationService - returns the LocationService if one has been set.
	  */
	 static public LocationService getLocationService() {
		 return sLocationService;
	 }

	 /**
	  * setLocationService - sets the LocationService to be returned by getLocationService
	  */
	 static public void setLocationService(LocationService ls) {
		 sLocationService = ls;
	 }
}
