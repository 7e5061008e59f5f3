/*
 * A rectangle stored as an origin point and a size. It can be built from numbers, from a point and
 * a size, or as a copy of another rectangle; it can be snapped outward to whole-number edges,
 * shifted in place, and converted to or from device pixels using the display scale that CGSize
 * keeps statically.
 */
package com.dalrilio.viz.widgets;

/**
 * A rectangle in points of the virtual display: its origin and its size.
 */
public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public CGRect(float x, float y, float width, float height) {
		origin = new CGPoint(x, y);
		size = new CGSize(width, height);
	}

	public CGRect(CGPoint origin, CGSize size) {
		this(origin.x, origin.y, size.width, size.height);
	}

	public CGRect(CGRect rect) {
		this(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
	}

	/**
	 * The smallest rectangle with whole-number edges that holds the given one.
	 */
	public static CGRect CGRectIntegral(CGRect rect) {
		// Near edges are floored and far edges ceiled, so the result can only grow: x 1.5 with
		// width 2.2 gives left 1 and right ceil(3.7) = 4, so the width becomes 3.
		float left = (float) Math.floor(rect.origin.x);
		float top = (float) Math.floor(rect.origin.y);
		float right = (float) Math.ceil(rect.origin.x + rect.size.width);
		float bottom = (float) Math.ceil(rect.origin.y + rect.size.height);
		return new CGRect(left, top, right - left, bottom - top);
	}

	/**
	 * Changes this object's origin rather than returning a new rectangle; the size stays the same.
	 */
	public void offset(float dx, float dy) {
		origin.x += dx;
		origin.y += dy;
	}

	public CGRect sizeToDevice() {
		return new CGRect(CGPoint.xToDevice(origin.x), CGPoint.yToDevice(origin.y),
				CGSize.widthToDevice(size.width), CGSize.heightToDevice(size.height));
	}

	public CGRect sizeFromDevice() {
		// Divides by the same per-axis factors that CGSize.widthToDevice and heightToDevice
		// multiply by; with no display set, or with SCALE_NONE, both factors are 1 and the values
		// come back unchanged.
		return new CGRect(origin.x / CGSize.getScaleX(), origin.y / CGSize.getScaleY(),
				size.width / CGSize.getScaleX(), size.height / CGSize.getScaleY());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CGRect)) {
			return false;
		}
		CGRect that = (CGRect) o;
		return origin.equals(that.origin) && size.equals(that.size);
	}

	@Override
	public int hashCode() {
		return 31 * origin.hashCode() + size.hashCode();
	}

	@Override
	public String toString() {
		return "{" + origin + ", " + size + "}";
	}
}
