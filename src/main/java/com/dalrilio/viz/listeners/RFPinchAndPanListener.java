package com.dalrilio.viz.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.dalrilio.viz.views.RFLayout;
import com.dalrilio.viz.widgets.CGPoint;

/**
 * Pinch zoom and pan for an RFLayout: a pinch scales its content about the pinch's focus, between
 * the minimum and maximum zoom; a one-finger drag pans the content while it is zoomed in. RFLayout
 * draws with the scale, pivot and translation kept here.
 */
public class RFPinchAndPanListener {
	protected static final String TAG = "RFPinchAndPanListener";
	protected static final float DEFAULT_MIN_ZOOM = 1f;
	protected static final float DEFAULT_MAX_ZOOM = 3f;

	protected RFLayout mLayout;
	protected ScaleGestureDetector mScaleDetector;
	protected float mZoomScale = 1f;
	protected float mMinZoom = DEFAULT_MIN_ZOOM;
	protected float mMaxZoom = DEFAULT_MAX_ZOOM;
	protected CGPoint mPivotPoint = new CGPoint(0, 0);
	/**
	 * null means no pan, whenever the zoom is 1 or less.
	 */
	protected CGPoint mTranslation = null;
	protected float mLastX;
	protected float mLastY;

	public RFPinchAndPanListener(Context context, RFLayout layout) {
		mLayout = layout;
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The pivot is taken only when a pinch starts unzoomed. While zoomed it stays
				// fixed, so the content doesn't jump to the new focus.
				if (mZoomScale <= 1f) {
					mPivotPoint = new CGPoint(detector.getFocusX(), detector.getFocusY());
				}
				// Scale factors multiply and are clamped, e.g. 2 × 1.8 = 3.6 gives the maximum 3.
				setZoomScale(mZoomScale * detector.getScaleFactor());
				return true;
			}
		});
	}

	/**
	 * Handles a pinch, or a drag while zoomed in; true when the event was used.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// The detector is fed every event, including the ones used for panning, so it can tell
		// when a pinch starts.
		mScaleDetector.onTouchEvent(event);
		boolean fHandled = mScaleDetector.isInProgress();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A pan needs one finger, no pinch in progress, and a zoom above 1.
			if (!fHandled && mZoomScale > 1f && event.getPointerCount() == 1) {
				// The screen delta is turned into unscaled pixels: at zoom 2, a 100 px drag moves
				// the translation by 50.
				float dx = (event.getX() - mLastX) / mZoomScale;
				float dy = (event.getY() - mLastY) / mZoomScale;
				CGPoint translation = (mTranslation != null) ? mTranslation : new CGPoint(0, 0);
				mTranslation = new CGPoint(clampTranslation(translation.x + dx, mPivotPoint.x, mLayout.getWidth()),
						clampTranslation(translation.y + dy, mPivotPoint.y, mLayout.getHeight()));
				mLayout.invalidate();
				fHandled = true;
			}
			// The last position is updated on every move, used or not, so a pan that starts later
			// doesn't jump.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		return fHandled;
	}

	// Keeps the zoomed content over the whole layout: the pan can't show past its edges
	protected float clampTranslation(float translation, float pivot, float size) {
		// Example at zoom 2, pivot 100 and size 400: max = 100·1/2 = 50 and min = -300·1/2 = -150.
		// At zoom 1 both are 0.
		float max = pivot * (mZoomScale - 1) / mZoomScale;
		float min = -(size - pivot) * (mZoomScale - 1) / mZoomScale;
		return Math.max(min, Math.min(max, translation));
	}

	protected void setZoomScale(float scale) {
		// If the minimum exceeds the maximum, the minimum wins.
		mZoomScale = Math.max(mMinZoom, Math.min(mMaxZoom, scale));
		if (mZoomScale <= 1f) {
			mTranslation = null;
		} else if (mTranslation != null) {
			// Zooming out shrinks the allowed range, so an existing pan is clamped again.
			mTranslation = new CGPoint(clampTranslation(mTranslation.x, mPivotPoint.x, mLayout.getWidth()),
					clampTranslation(mTranslation.y, mPivotPoint.y, mLayout.getHeight()));
		}
		mLayout.invalidate();
	}

	public float getCurrentZoomScale() {
		return mZoomScale;
	}

	public CGPoint getPivotPoint() {
		return mPivotPoint;
	}

	/**
	 * The pan while zoomed in, in unscaled pixels; null when there is none.
	 */
	public CGPoint getScaledTranslationPoint() {
		return mTranslation;
	}

	public void resetZoomScale(float scaleFactor) {
		// The pan is dropped before the new scale is applied.
		mTranslation = null;
		setZoomScale(scaleFactor);
	}

	public void setMinZoom(float scaleFactor) {
		mMinZoom = scaleFactor;
		// The current zoom is re-applied so it falls inside the new limits at once.
		setZoomScale(mZoomScale);
	}

	public void setMaxZoom(float scaleFactor) {
		mMaxZoom = scaleFactor;
		setZoomScale(mZoomScale);
	}
}
