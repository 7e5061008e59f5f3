package com.dalrilio.viz.util;

import android.graphics.Color;
import android.util.Log;

import com.dalrilio.viz.RFConstants;

/**
 * Static helpers for values as RFML writes them: booleans, colours, numbers and paths.
 */
public class Utility {
	protected static final String TAG = "Utility";

	public static void LogException(String tag, Throwable t) {
		// String.valueOf turns a missing message into "null", so every throwable is logged with
		// its stack trace.
		Log.e(tag, String.valueOf(t.getMessage()), t);
	}

	/**
	 * Joins a root (asset folder or URL) and a path relative to it. An empty root or an absolute URL
	 * path gives the path itself.
	 */
	public static String combinePath(String root, String path) {
		if (root == null || root.length() == 0 || path.contains("://")) {
			return path;
		}
		if (root.endsWith("/")) {
			// Exactly one '/' joins them: "a/" and "/b", or "a" and "b", both give "a/b".
			return path.startsWith("/") ? root + path.substring(1) : root + path;
		}
		return path.startsWith("/") ? root + path : root + "/" + path;
	}

	// the colour with its red, green and blue made darker (a pressed button)
	public static int darken(int color) {
		// Each colour channel is cut to three quarters and alpha is kept: 200 gives 150.
		return Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
	}

	// YES, true and 1 (any case) are true; everything else, null included, is false
	public static boolean getBoolean(String value) {
		if (value == null) {
			return false;
		}
		String s = value.trim();
		return s.equalsIgnoreCase(RFConstants.YES) || s.equalsIgnoreCase("true") || s.equals("1");
	}

	/**
	 * Reads #RGB, #RRGGBB or #RRGGBBAA (alpha last, as RFConstants.BLACK) into an ARGB int. A value
	 * that is none of these gives 0, transparent.
	 */
	public static int getColorHexValue(String value) {
		if (value == null) {
			return 0;
		}
		String hex = value.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		try {
			if (hex.length() == 3) {
				// Each of the three digits is doubled: "f80" becomes "ff8800".
				hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
			}
			if (hex.length() == 6) {
				// Six digits get full alpha: "ff8800" gives 0xffff8800.
				return 0xff000000 | Integer.parseInt(hex, 16);
			}
			if (hex.length() == 8) {
				// Eight hex digits can exceed int, so this parses as long; alpha moves from the
				// low byte to the top: "ff880080" gives 0x80ff8800.
				long rgba = Long.parseLong(hex, 16);
				return (int) ((rgba >>> 8) | ((rgba & 0xff) << 24));
			}
		} catch (NumberFormatException ex) {
			Utility.LogException(TAG, ex);
		}
		// Reached on a parse error and on any length other than 3, 6 or 8.
		Log.e(TAG, "not a colour: " + value);
		return 0;
	}

	// the asset name of a device:// resource
	public static String getDeviceResourceName(String name) {
		// name must start with the device prefix; only its length is cut, so test with
		// isDeviceResource first.
		return name.substring(RFConstants.DEVICE_PREFIX.length());
	}

	public static String getRootPath(String url) {
		return StringUtil.getRootPath(url);
	}

	public static boolean isDeviceResource(String name) {
		return name != null && name.startsWith(RFConstants.DEVICE_PREFIX);
	}

	public static boolean isFileResource(String name) {
		return name != null && name.startsWith(RFConstants.FILE_PREFIX);
	}

	// a number as text; what doesn't read as one gives 0
	public static float parseFloat(String value) {
		if (value == null) {
			return 0f;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException ex) {
			Log.e(TAG, "not a number: " + value);
			return 0f;
		}
	}

	public static String toYesNo(boolean f) {
		return f ? RFConstants.YES : RFConstants.NO;
	}
}
