package com.google.ads;

/**
 * Stand-in for the old ad SDK's AdListener: told when an ad has been received or could not be.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);

	/**
	 * The SDK's listener also has screen and leave-application callbacks, which this stub lacks.
	 */
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
}
