package com.dalrilio.viz.interfaces;

import com.dalrilio.viz.RFObject;

/**
 * Work applied to each object of a tree by LoadView.applyMethodToObjects.
 */
public interface RFObjectMethod {
	/**
	 * Returns nothing, so one target can't signal the walk to stop.
	 */
	void run(RFObject target);
}
