package com.dalrilio.viz.widgets;

import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFMLView;

/**
 * A size in points of the virtual display (RFConstants.VIRTUAL_DEVICE_WIDTH x HEIGHT). setDisplay
 * gives the device area the virtual display is scaled to and how; every conversion to or from
 * device pixels goes through it.
 */
public class CGSize {
	public float width;
	public float height;

	// The device area in pixels (none given: the virtual display itself) and the scale type
	protected static float sDeviceWidth = 0;
	protected static float sDeviceHeight = 0;
	protected static int sScaleType = RFMLView.SCALE_PRESERVE_ASPECT;

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Sets the device area, in pixels, that the virtual display fills, and the scale type
	 * (RFMLView.SCALE_NONE, SCALE_STRETCH or SCALE_PRESERVE_ASPECT).
	 */
	public static void setDisplay(float deviceWidth, float deviceHeight, int scaleType) {
		// These are static, so one display serves every size; conversions made before and after a
		// call give different results.
		sDeviceWidth = deviceWidth;
		sDeviceHeight = deviceHeight;
		sScaleType = scaleType;
	}

	/**
	 * Device pixels per point along x: 1 with no scaling, the area's own factor when stretched, and
	 * the smaller of the two factors when the aspect is preserved.
	 */
	static float getScaleX() {
		// With no device area given (zero or negative), or with SCALE_NONE, a point is one pixel.
		if (sDeviceWidth <= 0 || sDeviceHeight <= 0 || sScaleType == RFMLView.SCALE_NONE) {
			return 1f;
		}
		float scaleX = sDeviceWidth / RFConstants.VIRTUAL_DEVICE_WIDTH;
		if (sScaleType == RFMLView.SCALE_STRETCH) {
			return scaleX;
		}
		// Preserving the aspect uses the smaller factor on both axes so the whole virtual display
		// fits. A device twice as wide and one and a half times as high as the virtual display
		// gives 1.5 on both axes.
		return Math.min(scaleX, sDeviceHeight / RFConstants.VIRTUAL_DEVICE_HEIGHT);
	}

	static float getScaleY() {
		if (sDeviceWidth <= 0 || sDeviceHeight <= 0 || sScaleType == RFMLView.SCALE_NONE) {
			return 1f;
		}
		float scaleY = sDeviceHeight / RFConstants.VIRTUAL_DEVICE_HEIGHT;
		if (sScaleType == RFMLView.SCALE_STRETCH) {
			return scaleY;
		}
		return Math.min(scaleY, sDeviceWidth / RFConstants.VIRTUAL_DEVICE_WIDTH);
	}

	public static float widthToDevice(float width) {
		return width * getScaleX();
	}

	public static float heightToDevice(float height) {
		return height * getScaleY();
	}

	public CGSize sizeToDevice() {
		return new CGSize(widthToDevice(width), heightToDevice(height));
	}

	public CGSize sizeFromDevice() {
		// This divides by the factors that widthToDevice and heightToDevice multiply by. A round
		// trip under the same display gives the size back, up to float rounding.
		return new CGSize(width / getScaleX(), height / getScaleY());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CGSize)) {
			return false;
		}
		CGSize that = (CGSize) o;
		return (width == that.width && height == that.height);
	}

	@Override
	public int hashCode() {
		return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
	}

	@Override
	public String toString() {
		return "{" + width + ", " + height + "}";
	}
}
