package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the old ad SDK's InterstitialAd. It fetches nothing: loadAd is answered as AdRequest
 * says, and show then covers the screen with a plain placeholder labelled "Ad" that a touch
 * closes.
 */
public class InterstitialAd implements Ad {
	protected final Activity mActivity;
	protected AdListener mListener = null;
	protected boolean mfReady = false;

	public InterstitialAd(Activity activity, String adUnitId) {
		mActivity = activity;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mfReady = false;
		request.answer(mActivity, this, mListener, new Runnable() {
			public void run() {
				mfReady = true;
			}
		});
	}

	/**
	 * Shows a received ad once; does nothing before one is received.
	 */
	public void show() {
		if (mfReady) {
			mfReady = false;
			final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			TextView label = new TextView(mActivity);
			label.setText("Ad");
			label.setGravity(Gravity.CENTER);
			label.setTextColor(Color.DKGRAY);
			label.setBackgroundColor(Color.LTGRAY);
			label.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(label);
			dialog.show();
		}
	}
}
