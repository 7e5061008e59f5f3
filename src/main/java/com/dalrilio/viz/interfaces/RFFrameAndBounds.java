package com.dalrilio.viz.interfaces;

import com.dalrilio.viz.widgets.CGRect;

/**
 * A view placed by a frame in its parent's points, with bounds in its own.
 */
public interface RFFrameAndBounds {
	/**
	 * Bounds have no setter here; only the frame places the view.
	 */
	CGRect getBounds();
	CGRect getFrame();
	void setFrame(CGRect frame);
}
