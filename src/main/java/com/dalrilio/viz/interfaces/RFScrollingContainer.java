/*
 * Contract for a container whose contents scroll, possibly by pages. It reports its paging state
 * and content size, exposes a touch interceptor and re-applies its bounds with snapping flags.
 */
package com.dalrilio.viz.interfaces;

import com.dalrilio.viz.listeners.TouchInterceptor;

public interface RFScrollingContainer {
	boolean canScroll();
	boolean isPageScrolling();
	int getCurrentPageIndex();
	int getPageSize();
	public TouchInterceptor getTouchInterceptor();
	public void handleBounds(boolean recalcPage, boolean paging, boolean snapToPage, boolean snapToHorizontalBounds);
	public int getScrollOrientation();
	public boolean willScroll(int delX, int delY);
	public int getContentsWidth();
	public int getContentsHeight();
}
