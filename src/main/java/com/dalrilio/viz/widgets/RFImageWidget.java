/*
 * Shows one image in an ImageView inside the widget's RFView, choosing the source from the form of
 * the image string: an HTTP URL, a device drawable, a file path, or an app asset that falls back
 * to a download. Decoded bitmaps are shared between widgets through a static table keyed by name
 * that counts users; each widget holds at most one counted name and releases it before loading
 * another image. setPropertiesInternal reads the properties and sets the scale type before
 * loading. URL images missing from the bitmap cache are downloaded, and ImageHandler shows the
 * result only if that URL is still the pending one.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrilio.viz.BackgroundHandler;
import com.dalrilio.viz.Config;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.R;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.cache.CacheInputStream;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.network.WebRequest;
import com.dalrilio.viz.network.WebService;
import com.dalrilio.viz.util.FileUtility;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.views.RFView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Shows an image from an asset, a file (docs://, cache://, file://), a device drawable (device://name)
 * or a URL, scaled by scale-type / preserve-aspect; the not_found image when it can't be had.
 */
public class RFImageWidget extends RFWidget {

	//********************************************************************************************************
	//CONSTANTS
	//********************************************************************************************************
	protected static final String TAG = "RFImageWidget";

	//********************************************************************************************************
	//MEMBER VARIABLES
	//********************************************************************************************************
	// bitmaps in use by name, with the number of their users
	protected static Hashtable<String, BitmapCount> sBitmapCounts = new Hashtable<String, BitmapCount>();

	protected ImageView mImageView;
	protected String mImage = null;			// the image property now shown
	protected String mCountedName = null;	// the name this widget's bitmap is counted under
	protected String mPendingUrl = null;	// the URL being downloaded for this widget
	/**
	 * Stays FIT_CENTER until a scale-type or preserve-aspect property says otherwise; it is
	 * applied when the view is created and on each setPropertiesInternal call.
	 */
	protected ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

	//********************************************************************************************************
	//CONSTRUCTORS
	//********************************************************************************************************
	public RFImageWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
		super(activity, widgetName);
		if (fAssignTagValues)
			createView(activity);
	}

	/**
	 * Runs from the constructor only when fAssignTagValues is true; setPropertiesInternal and
	 * setImage use mImageView and mView, so this must run before either of them.
	 */
	public void createView(Context context) {
		mView = new RFView(this, context);
		mImageView = new ImageView(context);
		mImageView.setScaleType(mScaleType);
		((RFView)mView).addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// a new view shows nothing yet
		mImage = null;
	}

	//********************************************************************************************************
	//BITMAP REFERENCE COUNT
	//********************************************************************************************************
	protected static class BitmapCount {
		public Bitmap mBitmap;
		/**
		 * Starts at 1 because an entry is created for its first user.
		 */
		public int mCount = 1;

		public BitmapCount(Bitmap bitmap) {
			mBitmap = bitmap;
		}
	}

	/**
	 * Counts one more user of a bitmap known by name; another bitmap under the same name replaces it.
	 */
	public static synchronized void addBitmapToCount(Bitmap bitmap, String name) {
		BitmapCount bitmapCount = sBitmapCounts.get(name);
		// A different bitmap object under the same name replaces the old entry and drops its
		// count, so the new entry starts again at one user.
		if (bitmapCount == null || bitmapCount.mBitmap != bitmap)
			sBitmapCounts.put(name, new BitmapCount(bitmap));
		else
			bitmapCount.mCount++;
	}

	// the bitmap in use under name, counting one more user; null when there is none
	protected static synchronized Bitmap getCountedBitmap(String name) {
		BitmapCount bitmapCount = sBitmapCounts.get(name);
		// A recycled bitmap counts as absent so the caller decodes a fresh one; the stale entry
		// stays until addBitmapToCount replaces it with the new bitmap.
		if (bitmapCount == null || bitmapCount.mBitmap.isRecycled())
			return null;
		bitmapCount.mCount++;
		return bitmapCount.mBitmap;
	}

	protected static synchronized void releaseBitmap(String name) {
		BitmapCount bitmapCount = sBitmapCounts.get(name);
		// The entry leaves the table once its count reaches zero, and names not in the table are
		// ignored; this code only forgets the bitmap and does not recycle it.
		if (bitmapCount != null && --bitmapCount.mCount <= 0)
			sBitmapCounts.remove(name);
	}

	public static boolean isValidImageExtension(String text) {
		if (text == null)
			return false;
		// Takes the text after the last dot, or the whole text when there is no dot, because
		// lastIndexOf then gives -1; "a/b.Jpg" yields "jpg".
		String extension = text.substring(text.lastIndexOf('.') + 1).toLowerCase();
		return extension.equals(RFConstants.JPEG) || extension.equals(RFConstants.JPG) ||
				extension.equals(RFConstants.PNG) || extension.equals(RFConstants.GIF);
	}

	//********************************************************************************************************
	//APPLICATION LOGIC
	//********************************************************************************************************

	protected void setImage(String image) {
		// The image must not be null. If it equals what is already shown, nothing happens, so
		// setting the same property again neither reloads nor counts another user.
		if (image.equals(mImage))
			return;
		mImage = image;
		// Clearing this makes ImageHandler ignore any reply still coming for an earlier URL.
		mPendingUrl = null;

		// The previous bitmap is released before loading; showBitmap records a new counted name
		// only when it actually shows a bitmap.
		if (mCountedName != null) {
			releaseBitmap(mCountedName);
			mCountedName = null;
		}

		try {
			if (image.startsWith(RFConstants.HTTP)) {
				setImageFromUrl(image);
			}
			else if (Utility.isDeviceResource(image)) {
				Context context = mView.getContext();
				int id = context.getResources().getIdentifier(Utility.getDeviceResourceName(image), "drawable", context.getPackageName());
				// getIdentifier returns 0 when no drawable has that name, and the not_found image
				// is shown instead.
				mImageView.setImageResource(id != 0 ? id : R.drawable.not_found);
			}
			else if (image.startsWith(RFConstants.DOC_PREFIX) || image.startsWith(RFConstants.CACHE_PREFIX) || Utility.isFileResource(image)) {
				String path = Utility.isFileResource(image) ? image.substring(RFConstants.FILE_PREFIX.length()) :
					FileUtility.getFilePath(image, mActivity) + FileUtility.getFileName(image);
				Bitmap bitmap = getCountedBitmap(path);
				// A bitmap already in use is reused with one more user; otherwise the file is
				// decoded and counted once, unless decodeFile returns null.
				if (bitmap == null && (bitmap = BitmapFactory.decodeFile(path)) != null)
					addBitmapToCount(bitmap, path);
				showBitmap(bitmap, path);
			}
			else {
				setImageFromAsset(image);
			}
		} catch (Exception ex) {
			// Any exception is logged and the not_found image is shown.
			Utility.LogException(TAG, ex);
			showBitmap(null, null);
		}
	}

	// an asset of the view's app, else the same path from the app's download location
	protected void setImageFromAsset(String image) throws Exception {
		Bitmap bitmap = getCountedBitmap(image);
		if (bitmap == null) {
			InputStream is = null;
			try {
				is = openAsset(image);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception ex) {
				// When opening or decoding the asset throws, LoadView may supply a download URL;
				// if that URL is HTTP, setImageFromUrl shows or fetches it and this method returns
				// without showing anything itself.
				String url = LoadView.getDownloadUrl(this, image);
				if (url != null && url.startsWith(RFConstants.HTTP)) {
					setImageFromUrl(url);
					return;
				}
				Log.e(TAG, "image " + image + " not found");
			} finally {
				if (is != null)
					is.close();
			}
			// A null bitmap is not counted, and showBitmap then shows not_found.
			if (bitmap != null)
				addBitmapToCount(bitmap, image);
		}
		showBitmap(bitmap, image);
	}

	// from the bitmap cache, else downloaded through it
	protected void setImageFromUrl(String url) {
		// Bitmaps already in use are checked first, then the bitmap cache; a bitmap found in the
		// cache is counted under the URL.
		Bitmap bitmap = getCountedBitmap(url);
		if (bitmap == null && (bitmap = Config.getBitmapCache().getBitmap(mActivity, this, url, null)) != null)
			addBitmapToCount(bitmap, url);
		if (bitmap != null)
			showBitmap(bitmap, url);
		else {
			// Only the most recent requested URL is kept; ImageHandler compares its own URL
			// against it when the reply arrives.
			mPendingUrl = url;
			WebService.makeRequest(url, new BackgroundHandler(new ImageHandler(url)));
		}
	}

	protected void showBitmap(Bitmap bitmap, String countedName) {
		// Showing not_found leaves mCountedName unchanged, and setImage has already set it to
		// null.
		if (bitmap == null) {
			mImageView.setImageResource(R.drawable.not_found);
		} else {
			mImageView.setImageBitmap(bitmap);
			// setImage releases the name recorded here before it loads the next image.
			mCountedName = countedName;
		}
	}

	//********************************************************************************************************
	//OVERRIDES
	//********************************************************************************************************
	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		List<TagValue> unprocessedTagValues;
		// Only the tags that the superclass leaves unhandled are examined here.
		tagValues = super.setPropertiesInternal(tagValues, sandbox);

		String image = null;
		TagValue tagValue;
		unprocessedTagValues = new ArrayList<TagValue>();
		// The last image tag wins. scale-type and preserve-aspect both write mScaleType, so
		// whichever comes later in the list decides.
		for (int iProp = 0; iProp < tagValues.size(); iProp++) {
			tagValue = tagValues.get(iProp);
			if (tagValue.mTag.equals(RFConstants.IMAGE)) {
				image = tagValue.mValue;
			}
			else if (tagValue.mTag.equals(RFConstants.SCALE_TYPE)) {
				// "none" centers the image without scaling, the stretch value fills both axes, and
				// any other value fits the image inside with its aspect kept.
				if (tagValue.mValue.equals("none"))
					mScaleType = ImageView.ScaleType.CENTER;
				else if (tagValue.mValue.equals(RFConstants.STRETCH))
					mScaleType = ImageView.ScaleType.FIT_XY;
				else
					mScaleType = ImageView.ScaleType.FIT_CENTER;
			}
			else if (tagValue.mTag.equals(RFConstants.PRESERVE_ASPECT)) {
				mScaleType = Utility.getBoolean(tagValue.mValue) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY;
			}
			else
				unprocessedTagValues.add(tagValue);
		}

		// Set before setImage so the new image is drawn with it; it is applied even when no image
		// tag was given.
		mImageView.setScaleType(mScaleType);
		if (image != null)
			setImage(image);

		return unprocessedTagValues;
	}

	//********************************************************************************************************
	//INTERNAL CLASS ImageHandler
	//********************************************************************************************************

	// decodes a downloaded image into the bitmap cache and shows it, unless another image was set meanwhile
	protected class ImageHandler extends Handler {
		protected String mUrl;

		public ImageHandler(String url) {
			mUrl = url;
		}

		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = null;
			// Only a message with what == 0 is decoded; any other message leaves the bitmap null,
			// so not_found is shown if the URL is still pending.
			if (msg.what == 0) {
				CacheInputStream cis = null;
				OutputStream fos = null;
				try {
					WebRequest webRequest = (WebRequest)msg.obj;
					// fos is the bitmap cache's output stream for mUrl; both streams are closed
					// below whether decoding succeeds or throws.
					fos = Config.getBitmapCache().addStream(mUrl);
					cis = new CacheInputStream(webRequest.getInputStream(), fos);
					bitmap = BitmapFactory.decodeStream(cis);
				} catch (Exception ex) {
					Utility.LogException(TAG, ex);
				} finally {
					try {
						if (cis != null)
							cis.close();
						if (fos != null)
							fos.close();
					} catch (Exception ex) {
						Utility.LogException(TAG, ex);
					}
				}
			}

			// A reply for a URL that is no longer pending, because the image changed or another
			// download started, is dropped and its bitmap is not counted.
			if (!mUrl.equals(mPendingUrl))
				return;
			// Cleared so a second reply for the same URL is ignored.
			mPendingUrl = null;
			if (bitmap != null)
				addBitmapToCount(bitmap, mUrl);
			showBitmap(bitmap, mUrl);
			// The widget is marked for layout and LoadView is asked to refresh, so the newly sized
			// image gets laid out.
			setLayoutFlag(true);
			getLoadView().initRefresh("Image Loaded " + getId());
		}
	}
}
