package com.dalrilio.viz.interfaces;

import com.dalrilio.viz.LoadView;

/**
 * Implemented by the activities that host an RFML app; gives the engine the activity's LoadView.
 */
public interface RFActivityInterface {
	/**
	 * RFNavigateAction casts its activity to this type to reach navigation.
	 */
	LoadView getLoadView();
}
