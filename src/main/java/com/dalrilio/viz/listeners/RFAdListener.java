/*
 * Turns an ad widget's load outcome into a refresh and actions. Each callback asks the widget's
 * LoadView for a refresh, labelled with the outcome and the widget's id. It then runs the widget's
 * actions for the matching event, and the failure path also logs the error code under TAG.
 */
package com.dalrilio.viz.listeners;

import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.widgets.RFAdWidget;

/**
 * Runs an ad widget's ad-loaded / ad-failed-load actions; an interstitial is shown as soon as it
 * has been received.
 */
public class RFAdListener implements AdListener {
	protected static final String TAG = "RFAdListener";
	protected RFAdWidget mAdWidget;

	public RFAdListener(RFAdWidget adWidget) {
		mAdWidget = adWidget;
	}

	public void onReceiveAd(Ad ad) {
		if (ad instanceof InterstitialAd) {
			((InterstitialAd)ad).show();
		}
		mAdWidget.getLoadView().initRefresh("Ad loaded " + mAdWidget.getId());
		mAdWidget.executeMatchingActions(RFConstants.AD_LOADED);
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		// The error code is only logged; the actions receive no detail of the cause.
		Log.e(TAG, "no ad for " + mAdWidget.getId() + ": " + error);
		mAdWidget.getLoadView().initRefresh("Ad failed " + mAdWidget.getId());
		mAdWidget.executeMatchingActions(RFConstants.AD_FAILED_LOAD);
	}
}
