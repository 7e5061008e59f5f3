/*
 * Wraps a map view so that property tags and a data provider drive it: createView builds the map,
 * caches its controller and adds a pushpin item overlay; setPropertiesInternal applies centre,
 * zoom, map type, user-location and item-field tags; execute and createItems fetch the sandbox
 * data provider, rebuild the overlay items and optionally zoom to fit them. mIndex is shared
 * state, set to each row index just before the overlay adds that row's item. createView must run
 * before the other methods, since they all use mView, mMapController and mMapOverlay. An inner
 * overlay draws the user's location and follows it while it stays near the map centre.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.dalrilio.viz.R;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.maps.RFMapItem;
import com.dalrilio.viz.maps.RFMapOverlay;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.views.RFMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Map widget, entry point to map capability for the framework.
 */
public class RFMapWidget extends RFDataWidget {
	
	/**
	 * Set by the createItems loop; afterwards it holds the last row index, or is unchanged when
	 * there are no rows.
	 */
	protected int mIndex;								// index for nth item of the current dataset
	protected RFMapOverlay<RFMapItem> mMapOverlay;		// Map overlay reference
	/**
	 * Minimum zoom-to-fit span in microdegrees, 0.025 degrees, so one item, whose extent is zero,
	 * still gets a usable span.
	 */
	protected int MIN_SPAN_1E6 = (int)25E3;
	protected MapController mMapController = null;
	protected boolean mZoomToFit = true;
	protected RFMyLocationOverlay mMyLocationOverlay = null;
	protected boolean mfSatellite = false;
	
	/**
	 * Construct a new map widget.
	 * @param hostActivity
	 * @param fAssignTagValues
	 * @param widgetName
	 * 
	 */
	public RFMapWidget ( Activity hostActivity, boolean fAssignTagValues, String widgetName) {
		// fAssignTagValues is not used, so this constructor never creates the view.
		super(hostActivity, widgetName);
	}
	
	@Override
	public void createView ( Context context ) {
		mView = new RFMapView(this, context);
		
		((RFMapView)mView).setBuiltInZoomControls(true);
		((RFMapView)mView).setClickable(true);
		((RFMapView)mView).setEnabled(true);
		
		// Cached controller used by the centre and zoom tags, by zoom-to-fit and by the location
		// overlay.
		mMapController = ((RFMapView)mView).getController();
		
		// Get MapOverlay and add it to the mapView overlay list
		Drawable pushpinDrawable = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.pushpin));
		
		mMapOverlay = new RFMapOverlay<RFMapItem>(pushpinDrawable, ((RFMapView)mView) );
		((RFMapView)mView).getOverlays().add(mMapOverlay);
	}
	
	/**
	 * Implement changes to the tagValues
	 * @param tagValues a list of TagValue objects to be set
	 * @return	tagValues which could not be processed
	 * @throws RFShortcodeException 
	 * 
	* Tag					Description
	* center-lat			Map center latitude
	* center-lon			Map center longitude
	* item-latitude			Map item latitude
	* item-longitude		Map item longitude
	* item-icon				Map item icon
	* item-subtitle			Map item subtitle
	* item-title			Map item title
	* map-type              Map Type
	* show-user-location    Show the user's location
	* zoom-level            Map zoom level 
	* zoom-to-fit           zoom to all Map items 
	*		
	 */
	@Override
	public List<TagValue>setPropertiesInternal( List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		// The loop below walks the full tagValues, not the parent's leftovers; a tag is returned
		// as unprocessed only if the parent left it and no branch here matched it.
		List<TagValue> parentUnprocessedTagValues = super.setPropertiesInternal(tagValues, sandbox);
		
		boolean fMapCenterSet = false;
		RFMapView mapView = (RFMapView)mView;
		// Starting from the current centre lets a lone center-lat keep the current longitude, e.g.
		// centre (10.5, 20.25) plus center-lat=12 gives (12, 20.25).
		GeoPoint center = mapView.getMapCenter();
		double latitude = center.getLatitudeE6() / 1E6, longitude = center.getLongitudeE6() / 1E6;
		
		ArrayList<TagValue> unprocessedTagValues = new ArrayList<TagValue>();
		for(int iProp=0;iProp<tagValues.size();iProp++) {
			TagValue tagValue = tagValues.get(iProp);
			if ( tagValue.mTag.equals("center-lat") ) {
				latitude = Double.parseDouble(tagValue.mValue); fMapCenterSet = true;
			}
			else if ( tagValue.mTag.equals("center-lon") ) {
				longitude = Double.parseDouble(tagValue.mValue); fMapCenterSet = true;
			}
			else if ( tagValue.mTag.equals("item-latitude") ) {
				mMapOverlay.setItemLatitude(tagValue);
			}
			else if ( tagValue.mTag.equals("item-longitude") ) {
				mMapOverlay.setItemLongitude(tagValue);
			}
			else if ( tagValue.mTag.equals("item-title") ) {
				mMapOverlay.setItemTitle(tagValue);
			}
			else if ( tagValue.mTag.equals("item-icon") ) {
				mMapOverlay.setItemIcon(tagValue);
			}
			else if ( tagValue.mTag.equals("item-subtitle") ) {
				mMapOverlay.setItemSubtitle(tagValue);
			}
			else if ( tagValue.mTag.equals("map-type") ) {
				// Values other than standard or satellite leave the current mode.
				if ( tagValue.mValue != null ) {
					if ( tagValue.mValue.equals("standard") ) {
						mapView.setSatellite(false);
					} else if ( tagValue.mValue.equals("satellite") ) {
						mapView.setSatellite(true);
					}
				}
			}
			else if (tagValue.mTag.equals("show-user-location")) {
				if (tagValue.mValue != null) {
					boolean fShowUserLocation = Utility.getBoolean(tagValue.mValue);
					// Repeating true while an overlay exists adds nothing; false disables and
					// drops it, so a later true builds a fresh overlay.
					if (fShowUserLocation && mMyLocationOverlay == null) {
						mMyLocationOverlay = new RFMyLocationOverlay(mActivity, mapView);
						mapView.getOverlays().add(mMyLocationOverlay);
						mMyLocationOverlay.enableMyLocation();
					} else if (!fShowUserLocation && mMyLocationOverlay != null) {
						mMyLocationOverlay.disableMyLocation();
						mapView.getOverlays().remove(mMyLocationOverlay);
						mMyLocationOverlay = null;
					}
				}
			}
			else if ( tagValue.mTag.equals("zoom-level") ) {
				if ( tagValue.mValue != null ) {
					// The value goes straight to the controller.
					int zoomLevel = Integer.parseInt(tagValue.mValue);
					mMapController.setZoom(zoomLevel);
				}
			}
			else if ( tagValue.mTag.equals("zoom-to-fit") ) {
				if ( tagValue.mValue != null ) {
					mZoomToFit = Utility.getBoolean(tagValue.mValue);
				}
			}
			else if (parentUnprocessedTagValues.contains(tagValue)) {
				unprocessedTagValues.add(tagValue);
			}
		}
		// Applied once after the loop, so center-lat and center-lon from the same list form one
		// point, e.g. 48.2 becomes 48200000 microdegrees.
		if (fMapCenterSet){
			mMapController.setCenter(new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6)));
		}
		return unprocessedTagValues;
	}
	
	/**
	 * The index of the current item.
	 */
	public int getCurrentIndex ( ) { return mIndex; }
	public void setCurrentIndex ( int index ) { mIndex = index; }
	
	public RFDataProvider getDataProvider ( ) {
		RFDataProvider rfDataProvider = mMapOverlay.getDataProvider();
		if (rfDataProvider == null) {
			// Looked up only when the overlay has none, then cached on the overlay for later
			// calls.
			rfDataProvider = getSandbox(false).getDataProviderById(mRowDataId);
			mMapOverlay.setDataProvider(rfDataProvider);
		}
		return rfDataProvider;
	}
	
	@Override
	public boolean execute(RFObject callerObject) throws Exception {
		// Always re-fetches the provider, replacing any cached one, before rebuilding.
		RFDataProvider dataProvider = getSandbox(false).getDataProviderById(mRowDataId);
		mMapOverlay.setDataProvider(dataProvider);
		createItems();
		return true;
	}
	
	/**
     * Rebuild the map items from the data provider.
     * 
     * @throws Exception 
     */
    public void createItems() throws Exception {
    	// Clear current overlays
    	mMapOverlay.clearItems();
    	
    	// Get dataProvider
		RFDataProvider dataProvider = getSandbox(false).getDataProviderById(mRowDataId);
		
		// Create overlays from dataProvider
		int length = dataProvider.getLengthValue(mRowDataPath);
		// mIndex is updated before each addItem call, so getCurrentIndex returns the row being
		// added during that call.
		for (int iItem = 0; iItem < length; iItem++) {
			mIndex = iItem;
			mMapOverlay.addItem(this, getSandbox(false));
		}
		
		// Finish populating the overlay
		mMapOverlay.finishPopulate();
		
		// Example: latitudes 40.0 and 40.01 give centre 40.005, i.e. 40005000, and span 10000,
		// raised to 25000.
		if (mZoomToFit){
			RFMapOverlay<RFMapItem>.Extents extents = mMapOverlay.getItemExtents();
			GeoPoint center = new GeoPoint((int)((extents.maxLatitude + extents.minLatitude)/2.0*1E6), 
					(int)((extents.maxLongitude + extents.minLongitude)/2.0*1E6));
			int latSpan = (int)((extents.maxLatitude - extents.minLatitude)*1E6);
			if (latSpan < MIN_SPAN_1E6) latSpan = MIN_SPAN_1E6;
			int lonSpan = (int)((extents.maxLongitude - extents.minLongitude)*1E6);
			if (lonSpan < MIN_SPAN_1E6) lonSpan = MIN_SPAN_1E6;
			
			mMapController.setCenter(center);
			mMapController.zoomToSpan(latSpan, lonSpan);
		}
    }

	@Override
	public void setOnTouchListener (  ) {
		// Passing null clears any touch listener, leaving touches to the map view.
		mView.setOnTouchListener(null);
	}	

	@Override
	public void setFrame(CGRect rect){
		super.setFrame(rect);
	}

	@Override
	public void applyLayout() {
		super.applyLayout();
	}
	
    protected class RFMyLocationOverlay extends MyLocationOverlay {
    	protected Location myCurrentLocation;
    	/**
    	 * Example: a visible latitude span of 2000000 gives a limit of 100000, so the map follows
    	 * the location only while it is under 0.1 degree from the centre on that axis, and
    	 * likewise on longitude.
    	 */
    	protected final int MAP_ANIMATE_THRESHOLD = 20; // map follows the location while it is within 1/20 of the visible span from the center
    	
    	protected BitmapDrawable mLocationBitmap = null;
    	
    	public RFMyLocationOverlay (Context context, MapView mapView) {
    		super(context, mapView);
    		
    		mLocationBitmap = (BitmapDrawable)context.getResources().getDrawable(R.drawable.location);
    	}
    	
    	@Override
    	public synchronized void onLocationChanged (Location location) {
    		MapView mapView = (MapView)getView();
    		// True only for the first fix after creation once the controller exists; the redraw
    		// then shows the location bitmap straight away.
    		boolean isInitLocation = (myCurrentLocation == null && location != null && mMapController != null);
    		myCurrentLocation = location;
    		if (isInitLocation) {
    			mView.postInvalidate();
    		}
    		
    		// Does not handle locations that wrap around the globe.
    		try {
	    		// Microdegree coordinates, the integer unit GeoPoint takes.
	    		GeoPoint myLocation = 
	    			new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));

	    		GeoPoint currentCenter = mapView.getMapCenter();
	    		int latitudeSpan = Math.abs(myLocation.getLatitudeE6() - currentCenter.getLatitudeE6());
	    		int longitudeSpan = Math.abs(myLocation.getLongitudeE6() - currentCenter.getLongitudeE6());
	    		
	    		// If current location is close to the center of the current view
	    		if ((latitudeSpan < (mapView.getLatitudeSpan()/MAP_ANIMATE_THRESHOLD) 
	    				&& longitudeSpan < (mapView.getLongitudeSpan()/MAP_ANIMATE_THRESHOLD))) {
	    				mMapController.animateTo(myLocation);
	    		}
	    		
    		} catch (Exception ex) {
    			Log.e("RFDataWidget", ex.getMessage());
    		}
    	}
    	
    	@Override
    	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
    		// super.draw is not called, so only this bitmap marks the location.
    		if (myCurrentLocation != null) {
	    		Paint paint = new Paint();
	    		paint.setARGB(255,255,255,255);

	    		Point myPoint = new Point();
	    		mapView.getProjection().toPixels(new GeoPoint((int)(myCurrentLocation.getLatitude()*1E6), 
	    				(int)(myCurrentLocation.getLongitude()*1E6)), myPoint);
	    		
	    		// Subtracting half the intrinsic width and height centres the bitmap on the
	    		// projected point.
	    		canvas.drawBitmap(mLocationBitmap.getBitmap(), myPoint.x - mLocationBitmap.getIntrinsicWidth()/2, 
        				myPoint.y - mLocationBitmap.getIntrinsicHeight()/2, paint);
    		}
    		
    		return false;
    	}    	

    }    
}
