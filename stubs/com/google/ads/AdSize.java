package com.google.ads;

/**
 * Stand-in for the old ad SDK's AdSize: the banner sizes, in density-independent pixels.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_BANNER = new AdSize(468, 60);
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);

	/**
	 * The SDK exposes these through getWidth and getHeight; here they are package-only.
	 */
	final int mWidth;
	final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
}
