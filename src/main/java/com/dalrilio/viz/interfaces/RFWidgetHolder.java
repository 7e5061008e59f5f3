package com.dalrilio.viz.interfaces;

import com.dalrilio.viz.widgets.RFWidget;

/**
 * An Android view that shows a widget; the touch listeners reach the widget through it.
 */
public interface RFWidgetHolder {
	RFWidget getWidget();
}
