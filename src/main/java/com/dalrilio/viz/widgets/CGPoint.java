package com.dalrilio.viz.widgets;

/**
 * A point in points of the virtual display, with its conversion to device pixels.
 */
public class CGPoint {
	public float x;
	public float y;

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static float xToDevice(float x) {
		// The scale comes from CGSize, so results follow its current scale: x 10 at scale 1.5
		// gives 15.
		return x * CGSize.getScaleX();
	}

	public static float yToDevice(float y) {
		return y * CGSize.getScaleY();
	}

	/**
	 * The point converted to device pixels.
	 */
	public CGPoint sizeToDevice() {
		return new CGPoint(xToDevice(x), yToDevice(y));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CGPoint)) {
			return false;
		}
		CGPoint that = (CGPoint) o;
		// Exact float comparison: values that differ only by rounding are not equal.
		return (x == that.x && y == that.y);
	}

	@Override
	public int hashCode() {
		return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
	}

	@Override
	public String toString() {
		return "{" + x + ", " + y + "}";
	}
}
