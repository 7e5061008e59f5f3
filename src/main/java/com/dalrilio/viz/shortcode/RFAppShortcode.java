/*
 * Picks a value by the source name given to execute. The two location values are read from static
 * volatile fields that setLocation writes, so a location reported on another thread is seen by the
 * next evaluation. The app's name and version come from Android's package manager, and its code
 * and key from LoadView. Any other source name throws RFShortcodeException.
 */
package com.dalrilio.viz.shortcode;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.R;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.util.Utility;

/**
 * Resolves an "app" shortcode: the device's last location and the app's name, version, code and
 * key.
 */
public class RFAppShortcode extends RFShortcode {

	protected final static String TAG = "RFAppShortcode";

	// last location reported by the location listener
	protected static volatile float sLatitude = 0f;
	protected static volatile float sLongitude = 0f;

	public static float getLatitude() {
		return sLatitude;
	}

	public static float getLongitude() {
		return sLongitude;
	}

	/**
	 * Latitude is written before longitude, each as its own volatile write.
	 */
	public static void setLocation(float latitude, float longitude) {
		sLatitude = latitude;
		sLongitude = longitude;
	}

	/**
	 * Asking for the location starts the location service when it isn't running yet; until a
	 * location arrives the value is 0.
	 */
	@Override
	public String execute(String source, String argument, RFObject rfObject, RFSandbox sandbox) throws RFShortcodeException {
		Activity activity = rfObject.getActivity();
		String value;
		// Each coordinate answers to two source names, the plain word and the RFConstants one.
		if (source.equals("latitude") || source.equals(RFConstants.USER_LAT)) {
			Config.enableLocationService(activity);
			// Before any location has been set this is "0.0", since that is how Float.toString
			// renders 0f.
			value = Float.toString(sLatitude);
		} else if (source.equals("longitude") || source.equals(RFConstants.USER_LON)) {
			Config.enableLocationService(activity);
			value = Float.toString(sLongitude);
		} else if (source.equals(RFConstants.USER_APP_NAME)) {
			value = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		} else if (source.equals(RFConstants.USER_APP_VERSION)) {
			try {
				// versionName can be null when the package declares no version name, so the value
				// may be null here.
				value = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException ex) {
				Utility.LogException(TAG, ex);
				// When the package can't be found, the version is the localized text from the
				// version_not_found string resource.
				value = activity.getString(R.string.version_not_found);
			}
		} else if (source.equals(RFConstants.USER_APP_CODE)) {
			value = LoadView.getAppCode();
		} else if (source.equals(RFConstants.USER_APP_KEY)) {
			value = LoadView.getAppKey();
		} else {
			// The message keeps the unknown source name so that the failing shortcode can be
			// identified in the log.
			throw new RFShortcodeException("app shortcode source = " + source + " not supported");
		}
		return value;
	}
}
