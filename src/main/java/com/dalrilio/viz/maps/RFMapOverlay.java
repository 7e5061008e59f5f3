/*
 * Builds a Google Maps itemized overlay whose markers come from TagValue expressions evaluated
 * against a map widget and sandbox. Callers clear the items, add each one with addItem, then call
 * finishPopulate so ItemizedOverlay rebuilds its list through size and createItem. Each item's
 * marker comes from one of three places: an embedded asset, the bitmap cache, or an asynchronous
 * web request whose SetItemImageHandler decodes the response and sets the marker later. The shared
 * mItems vector also drives the extent calculation and touch hit testing, where an up event on a
 * marker sets the widget's current index and fires its touch actions.
 */
package com.dalrilio.viz.maps;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.dalrilio.viz.BackgroundHandler;
import com.dalrilio.viz.Config;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.cache.CacheInputStream;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.network.WebRequest;
import com.dalrilio.viz.network.WebService;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.views.RFMapView;
import com.dalrilio.viz.widgets.RFImageWidget;
import com.dalrilio.viz.widgets.RFMapWidget;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

public class RFMapOverlay<Item extends OverlayItem> 
extends ItemizedOverlay<OverlayItem>
{
	protected static final float DEFAULT_ZOOM_MEDIAN = 10.0F;
	protected static String TAG = "RFMapOverlay";
	protected RFDataProvider mDataProvider = null;
	protected TagValue mItemTitle = null;
	protected TagValue mItemSubtitle = null;
	protected TagValue mItemLatitude = null;
	protected TagValue mItemLongitude = null;
	protected TagValue mItemIcon = null;
	/**
	 * Insertion order matters: the position in this vector is the index passed to createItem and
	 * the index reported by hit testing.
	 */
	protected Vector<RFMapItem> mItems = null;
	protected RFMapView mRFMapView = null;
	protected Drawable mDefaultMarker = null;
	
	/**
	 * A bounding box in decimal degrees; every field stays 0.0 when the overlay has no items.
	 */
	public class Extents
	{
		public double minLatitude = 0.0;
		public double minLongitude = 0.0;
		public double maxLatitude = 0.0;
		public double maxLongitude = 0.0;
	}
	
	/**
	 * The marker is bounded so that its bottom centre sits on the item's point, which is what
	 * hitTest assumes when it measures offsets.
	 */
	public RFMapOverlay(Drawable defaultMarker,RFMapView rfMapView)
	{
		super(boundCenterBottom(defaultMarker));
		mItems = new Vector<RFMapItem>();
		mRFMapView = rfMapView;
		mDefaultMarker = defaultMarker;
	}
	
	
	public void setDataProvider(RFDataProvider dataProvider)
	{
		mDataProvider = dataProvider;
	}
	
	public Vector<RFMapItem> getItems()
	{
		return mItems;
	}
	
	public Drawable getDefaultMarker()
	{
		return mDefaultMarker;
	}
	
	public RFDataProvider getDataProvider()
	{
		return mDataProvider;
	}
	
	public void setItemTitle(TagValue title)
	{
		mItemTitle = title;
	}
	
	public void setItemSubtitle(TagValue subtitle)
	{
		mItemSubtitle = subtitle;
	}
	
	public void setItemLatitude(TagValue latitude)
	{
		mItemLatitude = latitude;
	}
	
	public void setItemLongitude(TagValue longitude)
	{
		mItemLongitude = longitude;
	}
	
	public void setItemIcon(TagValue tagValue)
	{
		mItemIcon = tagValue;
	}
	
	public void clearItems()
	{
		mItems.clear();
	}
	
	public void addItem(RFMapWidget mapWidget,RFSandbox sandbox)
	throws RFShortcodeException
	{
		// Latitude and longitude have no literal fallback, so both expressions must be set; a null
		// or non-numeric result makes parseDouble throw.
		double latitude = Double.parseDouble(mItemLatitude.mValueExpr.eval(mapWidget,sandbox));
		double longitude = Double.parseDouble(mItemLongitude.mValueExpr.eval(mapWidget,sandbox));
		String title = null;
		if (mItemTitle != null)
		{
			if (mItemTitle.mValueExpr != null)
				title = mItemTitle.mValueExpr.eval(mapWidget,sandbox);
			else
				title = mItemTitle.mValue;
		}
		String subtitle = null;
		if (mItemSubtitle != null)
		{
			if (mItemSubtitle.mValueExpr != null)
				subtitle = mItemSubtitle.mValueExpr.eval(mapWidget,sandbox);
			else
				subtitle = mItemSubtitle.mValue;
		}
		// GeoPoint takes microdegrees, and the int cast truncates toward zero: 37.4220 becomes
		// 37422000 and -122.0840009 becomes -122084000.
		GeoPoint pt = new GeoPoint((int)(latitude*1000000.0),(int)(longitude*1000000.0));
		RFMapItem item = new RFMapItem(pt,title,subtitle);
		// With an icon, the marker may stay unset if no source yields a bitmap, or until a
		// download arrives; hitTest falls back to the default marker's bounds in that case.
		if (mItemIcon != null)
		{
			String iconName = mItemIcon.mValueExpr.eval(mapWidget,sandbox);
			grabItemBitmap(mapWidget.getActivity(),mapWidget,item,iconName);
		}
		else
		{
			item.setMarker(this.getDefaultMarker());
		}
		
		// The new item is not visible to the overlay until finishPopulate runs.
		mItems.add(item);
	}
	
	
	/**
	 * Device resources are tried only as embedded assets. Absolute http or https names go to the
	 * cache and then to a download. Any other name is tried as an asset first, then resolved to a
	 * download URL, checked in the cache, and fetched if missing.
	 */
	protected void grabItemBitmap(Activity activity,RFMapWidget rfMapWidget,RFMapItem item,String bitmapName)
	{
		if (Utility.isDeviceResource(bitmapName))
		{
			String imageFileName = Utility.getDeviceResourceName(bitmapName);
			if (!getItemImageFromEmbeddedAsset(activity,item,imageFileName))
				Log.e(TAG,"failed to get image from embedded asset " + imageFileName);
		}
		else if ((bitmapName != null) && 
			(bitmapName.startsWith("http://") || 
			 (bitmapName.startsWith("https://"))))
		{
			Bitmap bm = Config.getBitmapCache().getBitmap(activity,rfMapWidget,bitmapName,null);
			if (bm != null)
			{
				RFImageWidget.addBitmapToCount(bm,bitmapName);
				item.setMarker(boundCenterBottom(new BitmapDrawable(bm)));
			}
			else
			{
				SetItemImageHandler itemImageHandler = new SetItemImageHandler(activity,this, item, bitmapName);
				BackgroundHandler imageHandler = new BackgroundHandler(itemImageHandler);
				// The marker is set later by the handler; until then this item has no marker of
				// its own.
				WebService.makeRequest(bitmapName, false, imageHandler);
			}
		}
		else
		{
			if (!getItemImageFromEmbeddedAsset(activity, item, bitmapName))
			{
				String imagePath = LoadView.getDownloadUrl(rfMapWidget, bitmapName);
				if (imagePath == null)
					Log.e(TAG, "grabImageBitmap bitmapName is null");
				else
				{
	
					Bitmap bm = Config.getBitmapCache().getBitmap(activity, rfMapWidget, imagePath, null);
					if (bm != null)
					{
						RFImageWidget.addBitmapToCount(bm, imagePath);
						item.setMarker(boundCenterBottom(new BitmapDrawable(bm)));
					}
					else
					{
						// The handler gets the unresolved name only for logging; caching uses the
						// request's own URL.
						SetItemImageHandler itemImageHandler = new SetItemImageHandler(activity, this, item, bitmapName);
						BackgroundHandler imageHandler = new BackgroundHandler(itemImageHandler);
						WebService.makeRequest(imagePath, imageHandler);
					}
				}
			}
		}
	}
	
	/**
	 * Receives a web response on the looper it was bound to, and turns it into the item's marker.
	 */
	protected class SetItemImageHandler extends Handler
	{
		protected Activity mActivity = null;
		protected RFMapOverlay<Item> mMapOverlay = null;
		protected RFMapItem mItem = null;
		protected String mBitmapName = null;
		protected boolean mfCancel = false;
		
		/**
		 * Runs handleMessage on the given looper rather than on the thread that constructs it.
		 */
		public SetItemImageHandler(Looper looper,Activity activity,RFMapItem item,String bitmapName)
		{
			super(looper);
			Log.d(TAG,"initiating request for " + bitmapName);
			mActivity = activity;
			mItem = item;
			mBitmapName = bitmapName;
			mfCancel = false;
		}
		
		/**
		 * Uses the implicit Handler constructor, so it binds to the looper of the thread that
		 * constructs it, which is the thread calling grabItemBitmap.
		 */
		public SetItemImageHandler(Activity activity,RFMapOverlay<Item> mapOverlay,RFMapItem item,String bitmapName)
		{
			Log.d(TAG,"initiating request for " + bitmapName);
			mActivity = activity;
			mMapOverlay = mapOverlay;
			mItem = item;
			mBitmapName = bitmapName;
		}
		
		public void setCancel(boolean f)
		{
			Log.d(TAG,"cancel request for " + mBitmapName);
			mfCancel = true;
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			// Only messages with what equal to 0 are handled; any other value leaves the item's
			// marker unchanged.
			if (msg.what == 0)
			{
				Bitmap image = null;
				WebRequest webRequest = (WebRequest)msg.obj;
				CacheInputStream cis = null;
				FileOutputStream fos = null;
				InputStream is = null;
				try
				{
					// the decoded stream is also written to the bitmap cache
					is = webRequest.getInputStream();
					fos = Config.getBitmapCache().addStream(webRequest.getURL());
					cis = new CacheInputStream(is,fos);
					image = BitmapFactory.decodeStream(cis);
				}
				catch (Exception ex)
				{
					Utility.LogException(TAG,ex);
				}
				finally
				{
					try
					{
						// the response stream is closed through cis when the wrapper was built,
						// and the cache stream whenever addStream opened it
						if (cis != null)
							cis.close();
						else if (is != null)
							is.close();
						if (fos != null)
							fos.close();
					}
					catch (Exception ex) {}
					
				}
				
				// A decode failure or any exception leaves image null, and the item then falls
				// back to the default marker so it still draws.
				if (image != null)
				{
					RFImageWidget.addBitmapToCount(image, webRequest.getURL());
					if (mItem != null)
						mItem.setMarker(boundCenterBottom(new BitmapDrawable(image)));
				}
				else
				{
					Log.e(TAG,"null image for " +  webRequest.getURL());
					if (mItem != null)
						mItem.setMarker(mMapOverlay.getDefaultMarker());
				}
			}
		}
	}
	
	/**
	 * Applies a bitmap as the item's marker when run, bounding it the same way as every other
	 * marker.
	 */
	public class SetItemImageRunnable implements Runnable
	{
		protected RFMapItem mMapItem = null;
		protected Bitmap mBitmap = null;
		
		public SetItemImageRunnable(RFMapItem mapItem,Bitmap bitmap)
		{
			mMapItem = mapItem;
			mBitmap = bitmap;
		}
		
		public void run()
		{
			mMapItem.setMarker(boundCenterBottom(new BitmapDrawable(mBitmap)));
		}
	}
	
	/**
	 * Returns true only when a bitmap was decoded and set. It returns false for a null or empty
	 * name, a missing asset (the open call throws and is caught), a stream that decodes to null,
	 * or an out-of-memory error.
	 */
	public boolean getItemImageFromEmbeddedAsset(Activity activity, RFMapItem item, String imageFileName) 
	{
		boolean f = true;
		AssetManager assetManager = activity.getApplicationContext().getAssets();
		InputStream is = null;
		try
		{
			if ((imageFileName == null) || imageFileName.equals(""))
				f = false;
			else
			{
				// Asset paths are relative, so "/img/pin.png" is opened as "img/pin.png".
				if (imageFileName.charAt(0) == '/')
					imageFileName = imageFileName.substring(1);
				is = assetManager.open(imageFileName);
				Bitmap bitmap = null;

				try
				{
					bitmap = BitmapFactory.decodeStream(is);
				} 
				catch(OutOfMemoryError oomex)
				{
					Utility.LogException(TAG, oomex);
				}
				if (bitmap == null)
					f = false;
				else
				{
					item.setMarker(boundCenterBottom(new BitmapDrawable(bitmap)));
					RFImageWidget.addBitmapToCount(bitmap, imageFileName);
				}
			}
		}
		catch (Exception ex)
		{
			f = false;
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
			} 
			catch (Exception ex1)
			{
			}
		}
		
		return f;
	}
	
	/**
	 * The first item seeds all four bounds. For example, points (10, 20) then (5, 30) give a
	 * minimum latitude of 5, a minimum longitude of 20, a maximum latitude of 10 and a maximum
	 * longitude of 30.
	 */
	public Extents getItemExtents()
	{
		boolean first = true;
		Extents extents = new Extents();
		Iterator<RFMapItem> iter = mItems.iterator();
		RFMapItem item = null;
		while (iter.hasNext())
		{
			item = iter.next();
			GeoPoint pt = item.getPoint();
			// The cast happens before the division, so 37422000 becomes 37.422 rather than an
			// integer 37.
			double latitude = (double)pt.getLatitudeE6()/1000000;
			double longitude = (double)pt.getLongitudeE6()/1000000;
			if (first)
			{
				extents.minLatitude = latitude;
				extents.minLongitude = longitude;
				extents.maxLatitude = latitude;
				extents.maxLongitude = longitude;
				first = false;
			}
			else
			{
				if (latitude < extents.minLatitude)
					extents.minLatitude = latitude;
				if (longitude < extents.minLongitude)
					extents.minLongitude = longitude;
				if (latitude > extents.maxLatitude)
					extents.maxLatitude = latitude;
				if (longitude > extents.maxLongitude)
					extents.maxLongitude = longitude;
			}
		}
		return extents;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{
		
		boolean f = false;
		// It consumes every up event, even one that hits no item.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			f = true;
			int index = getHitTestIndex((int)event.getX(),(int)event.getY());
			if (index != -1)
			{
				RFMapWidget rfMapWidget = (RFMapWidget)mRFMapView.getWidget();
				rfMapWidget.setCurrentIndex(index);
				rfMapWidget.getLoadView().initRefresh("Widget Touch " + rfMapWidget.getId());
				rfMapWidget.executeMatchingActions("touch");
			}
		}
		
		return f;
	}

	/**
	 * Every item is tested and the last match wins, so with overlapping markers the later-added
	 * item is chosen. For example, if items 0 and 2 both contain the touch, the result is 2; if
	 * none do, it is -1.
	 */
	public int getHitTestIndex(int hitX,int hitY)
	{
		int foundIndex = -1;
		int index = 0;
		Iterator<RFMapItem> iterItem = getItems().iterator();
		while (iterItem.hasNext())
		{
			RFMapItem item = iterItem.next();
			if (hitTest(item,item.getMarker(0),hitX,hitY))
			{
				foundIndex = index;
			}
			++index;
		}
		return foundIndex;
	}
	
	/**
	 * Marker bounds are relative to the anchor point, so the touch is converted to an offset from
	 * the item's screen pixel. For example, a 20x30 marker has bounds (-10,-30,10,0); with the
	 * item at (100,200), a touch at (105,185) gives (5,-15), which is inside.
	 */
	protected boolean hitTest(OverlayItem item, Drawable marker,int x,int y)
	{
		Rect bounds = (marker == null) ? mDefaultMarker.getBounds() : marker.getBounds();
		Point itemScreenPt = new Point();
		Projection projection = mRFMapView.getProjection();
		projection.toPixels(item.getPoint(),itemScreenPt);
		int relX = x - itemScreenPt.x;
		int relY = y - itemScreenPt.y;
		return bounds.contains(relX,relY);
	}
	
	

	/**
	 * ItemizedOverlay calls size and createItem during populate; both read mItems while holding
	 * its monitor.
	 */
	@Override
	public int size() 
	{
		synchronized(mItems)
		{
			return mItems.size();
		}
	}

	@Override
	protected Item createItem(int i)
	{
		synchronized(mItems)
		{
			// With generic erasure, this cast is unchecked and cannot fail here; each element is
			// an RFMapItem.
			return (Item)mItems.get(i);
		}
	}
	
	/**
	 * ItemizedOverlay's populate is protected, so this exposes it. Call it after any change to
	 * mItems so the overlay re-reads the size and every item.
	 */
	public void finishPopulate()
	{
		populate();
	}

}
