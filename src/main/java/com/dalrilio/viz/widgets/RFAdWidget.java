/*
 * Places a banner or interstitial ad from the ad library according to widget properties.
 * setPropertiesInternal first evaluates coded values, then reads the ad type, banner size and unit
 * id. Once a non-empty unit id is known, it creates and loads the ad once. A banner becomes the
 * widget's view and is added to the parent's view group; any other type loads an interstitial
 * whose events go to an RFAdListener. execute reloads an existing banner, and the layout overrides
 * give the banner the fixed size chosen by propertyToAdSize instead of measuring content.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.InterstitialAd;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.listeners.RFAdListener;
import com.dalrilio.viz.views.RFAdView;

import java.util.ArrayList;
import java.util.List;

public class RFAdWidget extends RFWidget {
	//********************************************************************************************************
	//CONSTANTS
	//********************************************************************************************************
	protected static final String TAG = "RFAdWidget";
	//********************************************************************************************************
	//MEMBER VARIABLES
	//********************************************************************************************************
	protected int mAdWidth = 320;
	/**
	 * mAdWidth and this height hold the banner size in layout units, kept in step with mAdSize by
	 * propertyToAdSize.
	 */
	protected int mAdHeight = 50;
    protected AdSize mAdSize = AdSize.BANNER;
    /**
     * Any value other than "banner" is treated as an interstitial in setPropertiesInternal.
     */
    protected String mAdType = "banner";
    
    private InterstitialAd mInterstitial;
    //********************************************************************************************************
	//CONSTRUCTORS
	//********************************************************************************************************
    public RFAdWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
        super(activity, widgetName);
	}

	public void createView(Context context) {
		mView = null;
	}
	
	//********************************************************************************************************
	//APPLICATION LOGIC
	//********************************************************************************************************
	public AdSize propertyToAdSize(String sizeProperty) {
        // Maps a "WxH" string to the library's size constant and stores the matching width and
        // height as a side effect; for example, "728x90" sets 728 by 90 and returns
        // IAB_LEADERBOARD. Any other string, such as "320X50" with a capital X, logs an error and
        // falls back to a 320x50 BANNER.
        AdSize adSize;
		if (sizeProperty.equals("320x50"))	{
			mAdWidth = 320;
			mAdHeight = 50;
			adSize = AdSize.BANNER;
		}
		else if (sizeProperty.equals("468x60")) {
			mAdWidth = 468;
			mAdHeight = 60;
			adSize = AdSize.IAB_BANNER;
		}
		else if (sizeProperty.equals("728x90")) {
			mAdWidth = 728;
			mAdHeight = 90;
			adSize = AdSize.IAB_LEADERBOARD;
		}
		else if (sizeProperty.equals("300x250")) {
			mAdWidth = 300;
			mAdHeight = 250;
			adSize = AdSize.IAB_MRECT;
		}
		else {
			Log.e(TAG, "incorrect ad size specified " + sizeProperty + " using default of 320x50");
			mAdWidth = 320;
			mAdHeight = 50;
			adSize = AdSize.BANNER;
		}
		return adSize;
	}
    
	//********************************************************************************************************
	//OVERRIDES
	//********************************************************************************************************
	//process properties, specific ones first, then anything else is processed by the generic methods in the superclass(s)
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		
		TagValue tagValue;
		List<TagValue> unprocessedTagValues;
        // Only the last admob-unit-id in the list counts; null or empty means no ad is created in
        // this pass.
        String adUnitId = null;

		//evaluate coded values in properties so we can work directly with values instead of code
		tagValues = TagValue.evaluateList(this, tagValues, sandbox);
		
		unprocessedTagValues = new ArrayList<TagValue>();
		for (int iProp = 0; iProp < tagValues.size(); iProp++) {
			tagValue = tagValues.get(iProp);
			// auto-collapse and network are consumed so they never reach the superclass, but they
			// have no effect.
			if (tagValue.mTag.equals("auto-collapse"))	{
				//do nothing
			}
			else if (tagValue.mTag.equals("network")) {
				//do nothing
			}
			else if (tagValue.mTag.equals("type")) {
                mAdType = tagValue.mValue;
			}
			else if (tagValue.mTag.equals("admob-banner-size")) {
				// The ad is created only after the loop, so type and size in the same list apply
				// whatever their order; in a later pass they no longer change a banner that
				// already exists.
				mAdSize = propertyToAdSize(tagValue.mValue);
			}
			else if (tagValue.mTag.equals("admob-unit-id")) {
				adUnitId = tagValue.mValue;
			}
			else
				unprocessedTagValues.add(tagValue);
		}
		
		// The null checks on mView and mInterstitial make creation happen at most once for each
		// kind, so repeated property passes leave an existing ad alone.
		if(adUnitId != null && !adUnitId.equals("")) {
            if(mAdType.equals("banner"))
            {
                if(mView == null)
                {
                    //add the view after creating for banner ads
					RFAdView adView = new RFAdView(this, getActivity(),mAdSize, adUnitId);
                    mView = adView;

                    //add adview to container so that its sized properly
                    ViewGroup container = (ViewGroup)getParent().getView();
                    // Requires a parent whose view is a ViewGroup; otherwise the cast throws
                    // ClassCastException.
                    container.addView(mView);

                    AdRequest adRequest = new AdRequest();

                    adView.loadAd(adRequest);
                }
            }
            else
            {
                if(mInterstitial == null)
                {
                    mInterstitial = new InterstitialAd(getActivity(), adUnitId);
                    mInterstitial.setAdListener(new RFAdListener(this));
                    AdRequest adRequest = new AdRequest();
                    mInterstitial.loadAd(adRequest);
                }
            }
		}

		//pass remaining props up to superclasses
		return super.setPropertiesInternal(unprocessedTagValues, sandbox);
	}
	
    @Override
	public boolean executeOnLoad() {
        // Ad widgets report that they run on load and auto-execute regardless of their tag values.
        return true;
    }

    @Override
    public boolean autoExecute(List<TagValue> tagValues) { return true;}

    @Override
	public boolean execute(RFObject callerObject) throws Exception {
        //reload the banner ad if there is one
        if(mView != null)
        {
            // The banner is reloaded with a fresh request that names a test device; interstitials
            // are not reloaded here, and with no banner the call returns false.
            RFAdView adView = (RFAdView) this.getView();
            AdRequest adRequest = new AdRequest();

            adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");

            adView.loadAd(adRequest);
            return true;
        }
		return false;
	}
	
	
    public CGSize getPreferredSizeForLayoutSize(CGSize rfSize) {
        //we already know what our preferred size is, so measure the view to exactly that size
        int width = (int)CGSize.widthToDevice(mAdWidth);
        // Converts the stored layout size to device pixels; OR-ing EXACTLY into each value builds
        // a MeasureSpec that forces the view to that exact size. The returned size stays in layout
        // units, e.g. 320x50 for the default banner.
        int height = (int)CGSize.heightToDevice(mAdHeight);
        width |= View.MeasureSpec.EXACTLY;
        height |= View.MeasureSpec.EXACTLY;
        mView.measure(width, height);
        return new CGSize(mAdWidth, mAdHeight);
    }
    
    @Override
    public void applyLayout() {
        // Lays out only when a view exists and a layout is pending; right and bottom are origin
        // plus size in device pixels, truncated to int.
        if (getView() != null && fNeedsLayout) {
           CGRect frameDevice = mFrame.sizeToDevice();
           Log.d(TAG, "applyLayout virtual " + this.getId() + " " + mFrame.toString());
            Log.d(TAG, "applyLayout device " + this.getId() + " " + frameDevice.toString());
            int right = (int)(frameDevice.origin.x + frameDevice.size.width);
            int bottom = (int)(frameDevice.origin.y + frameDevice.size.height);
            getView().layout((int)frameDevice.origin.x, (int) frameDevice.origin.y, right, bottom);
        }
    }

}
