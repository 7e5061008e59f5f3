package com.dalrilio.viz.interfaces;

import android.app.Activity;

import com.dalrilio.viz.RFMLMenu;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.widgets.RFWidget;

import java.util.List;

/**
 * What the sub-parsers of an RFML document fill: the app's and the view's properties, data
 * sources, menu and root widget.
 */
public interface RFParserInterface {
	void addMenu(String title, String iconName);
	Activity getActivity();
	List<RFDataProvider> getAppDataProviders();
	RFMLMenu getMenu();
	/**
	 * App properties and view properties are separate lists, as are the app and view data sources
	 * below.
	 */
	List<TagValue> getProperties();
	RFWidget getRootWidget();
	List<RFDataProvider> getViewDataProviders();
	List<TagValue> getViewProperties();
	void setRootWidget(RFWidget rootWidget);
	void setViewProperties(List<TagValue> properties);
}
