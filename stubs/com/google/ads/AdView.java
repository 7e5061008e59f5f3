package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the old ad SDK's banner AdView. It fetches nothing: once loadAd is answered (see
 * AdRequest) it shows a plain grey placeholder box labelled "Ad" ("Test Ad" for a request naming
 * test devices). Unless its parent sets an exact size, it measures to its AdSize.
 */
public class AdView extends RelativeLayout implements Ad {
	protected final AdSize mAdSize;
	protected final TextView mLabel;
	protected AdListener mListener = null;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		mAdSize = adSize;
		mLabel = new TextView(activity);
		mLabel.setGravity(Gravity.CENTER);
		mLabel.setTextColor(Color.DKGRAY);
		mLabel.setBackgroundColor(Color.LTGRAY);
		mLabel.setVisibility(INVISIBLE);
		addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(final AdRequest request) {
		request.answer(getContext(), this, mListener, new Runnable() {
			public void run() {
				mLabel.setText(request.mTestDevices.isEmpty() ? "Ad" : "Test Ad");
				mLabel.setVisibility(VISIBLE);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int)(mAdSize.mWidth * density), widthMeasureSpec);
		int height = resolveSize((int)(mAdSize.mHeight * density), heightMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
