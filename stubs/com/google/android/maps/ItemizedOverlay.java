package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay: a list of items, taken from the
 * subclass (size, createItem) when it calls populate, each drawn with its marker (or the default
 * marker) at its projected point. Markers are drawn within their bounds around that point, so
 * boundCenterBottom puts the point at the bottom centre of the marker. Touches go to
 * onTouchEvent, which a subclass overrides to hit-test its items.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	protected Drawable mDefaultMarker;
	protected List<Item> mPopulatedItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * Sets the marker's bounds so that its bottom centre is at (0, 0), the item's point; returns the
	 * same drawable.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items from the subclass; call after adding or removing items.
	 */
	protected void populate() {
		List<Item> items = new ArrayList<Item>();
		int count = size();
		for (int i = 0; i < count; i++) {
			items.add(createItem(i));
		}
		mPopulatedItems = items;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// The add-on also draws a marker shadow on the shadow pass; this stub draws nothing then.
		if (!shadow) {
			Point point = new Point();
			for (Item item : mPopulatedItems) {
				Drawable marker = item.getMarker(0);
				if (marker == null) {
					marker = mDefaultMarker;
				}
				mapView.getProjection().toPixels(item.getPoint(), point);
				canvas.save();
				canvas.translate(point.x, point.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
		return false;
	}
}
