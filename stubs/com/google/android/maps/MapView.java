package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's MapView. It shows no tiles and fetches nothing: a plain
 * light background (a greener one for satellite) with its overlays drawn on it. It keeps a center
 * and a zoom level; as on the real map, zoom level z shows 360 degrees of longitude in 256 * 2^z
 * pixels, and the stand-in maps latitude with the same scale, linearly around the center. Touches
 * are offered to the overlays, top first. Built-in zoom controls are Android's ZoomControls at the
 * bottom centre.
 */
public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	static final int STANDARD_COLOR = 0xFFEEEAE2;
	static final int SATELLITE_COLOR = 0xFFB8C4A8;

	protected GeoPoint mCenter = new GeoPoint(0, 0);
	protected int mZoom = MIN_ZOOM;
	protected final List<Overlay> mOverlays = new ArrayList<Overlay>();
	protected final MapController mController = new MapController(this);
	protected ZoomControls mZoomControls = null;
	// A span asked for before the view has a size, applied once it has one.
	protected int mPendingLatSpanE6 = 0;
	protected int mPendingLonSpanE6 = 0;

	protected final Projection mProjection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double microDegreesPerPixel = microDegreesPerPixel(mZoom);
			out.x = (int)Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - mCenter.getLongitudeE6()) / microDegreesPerPixel);
			out.y = (int)Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - mCenter.getLatitudeE6()) / microDegreesPerPixel);
			return out;
		}
	};

	public MapView(Context context, String apiKey) {
		super(context);
		setBackgroundColor(STANDARD_COLOR);
	}

	static double microDegreesPerPixel(int zoom) {
		return 360E6 / (256.0 * (1 << zoom));
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getLatitudeSpan() {
		return (int)(getHeight() * microDegreesPerPixel(mZoom));
	}

	public int getLongitudeSpan() {
		return (int)(getWidth() * microDegreesPerPixel(mZoom));
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public void setSatellite(boolean on) {
		setBackgroundColor(on ? SATELLITE_COLOR : STANDARD_COLOR);
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && mZoomControls == null) {
			mZoomControls = new ZoomControls(getContext());
			mZoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					mController.setZoom(mZoom + 1);
				}
			});
			mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					mController.setZoom(mZoom - 1);
				}
			});
			addView(mZoomControls);
		} else if (!on && mZoomControls != null) {
			removeView(mZoomControls);
			mZoomControls = null;
		}
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		invalidate();
	}

	void setZoom(int zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mPendingLatSpanE6 = mPendingLonSpanE6 = 0;
		invalidate();
	}

	/**
	 * The largest zoom level that shows both spans; kept for later when the view has no size yet.
	 */
	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (getWidth() == 0 || getHeight() == 0) {
			mPendingLatSpanE6 = latSpanE6;
			mPendingLonSpanE6 = lonSpanE6;
			return;
		}
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM && (getHeight() * microDegreesPerPixel(zoom) < latSpanE6 || getWidth() * microDegreesPerPixel(zoom) < lonSpanE6)) {
			zoom--;
		}
		setZoom(zoom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mPendingLatSpanE6 != 0 || mPendingLonSpanE6 != 0) {
			zoomToSpan(mPendingLatSpanE6, mPendingLonSpanE6);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mZoomControls != null) {
			int width = mZoomControls.getMeasuredWidth();
			int height = mZoomControls.getMeasuredHeight();
			int left = (r - l - width) / 2;
			mZoomControls.layout(left, b - t - height, left + width, b - t);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			// The add-on draws each overlay twice, the shadow pass first; this stub makes only the
			// non-shadow pass and ignores the return value.
			overlay.draw(canvas, this, false, when);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean fHandled = false;
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0 && !fHandled; i--) {
			fHandled = overlays.get(i).onTouchEvent(event, this);
		}
		// Unlike the add-on's MapView, a drag does not pan the map here; only the overlays act on
		// a touch.
		return super.onTouchEvent(event) || fHandled;
	}
}
