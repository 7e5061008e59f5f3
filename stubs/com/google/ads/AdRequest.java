package com.google.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the old ad SDK's AdRequest. Nothing is fetched: a request is answered on the main
 * thread, with an ad received when the device has a network connection and a network error when
 * it has none, as the SDK answers.
 */
public class AdRequest {
	/**
	 * The SDK also has INVALID_REQUEST, NO_FILL and INTERNAL_ERROR; this stub only ever reports
	 * NETWORK_ERROR.
	 */
	public enum ErrorCode { NETWORK_ERROR }

	protected final Set<String> mTestDevices = new HashSet<String>();

	public AdRequest addTestDevice(String deviceId) {
		mTestDevices.add(deviceId);
		return this;
	}

	/**
	 * Answers the request for the given ad on the main thread: when an ad is received, runs
	 * onLoaded and then tells the listener (if any); otherwise tells the listener it failed.
	 */
	void answer(final Context context, final Ad ad, final AdListener listener, final Runnable onLoaded) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = (cm == null) ? null : cm.getActiveNetworkInfo();
				if (network != null && network.isConnected()) {
					onLoaded.run();
					if (listener != null) {
						listener.onReceiveAd(ad);
					}
				} else if (listener != null) {
					listener.onFailedToReceiveAd(ad, ErrorCode.NETWORK_ERROR);
				}
			}
		});
	}
}
