package com.dalrilio.viz.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.interfaces.RFFrameAndBounds;
import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.listeners.LayoutGestureListener;
import com.dalrilio.viz.listeners.RFPinchAndPanListener;
import com.dalrilio.viz.listeners.TouchInterceptor;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.CGPoint;
import com.dalrilio.viz.widgets.CGRect;
import com.dalrilio.viz.widgets.CGSize;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFWidget;

//////////////////////////////////////////////////////////////////////////////////
// RFLayout is a simple absolute layout holding a layout widget.                //
//////////////////////////////////////////////////////////////////////////////////
public class RFLayout extends AbsoluteLayout implements RFWidgetHolder, RFFrameAndBounds
{
	protected final String TAG = "RFLayout";
	protected final String TAG2 = "RFLayoutChild";
	protected final String TAG3 = "RFLayoutOnMeasure";

	/**
	 * This value is not used.
	 */
	protected final int MIN_SCROLL =  20;  // Min scroll to start motion
	
	public CGPoint contentOffset;	// The offset of the content in pts
	public CGSize contentSize;		// The size of content in pts
	public CGRect bounds;			// Local bounds
	public CGRect frame;				// External frame
	public boolean scrollEnabled = true;

	// The flags for enabling scroll direction
	protected boolean mfEnableVerticalScroll = true;
	protected boolean mfEnableHorizontalScroll = true;

	public boolean mfHasAppeared;		// Has the layout appeared as least once?

	// The interceptors
	protected TouchInterceptor mTouchInterceptor;
	protected LayoutGestureListener mLayoutGestureListener;		

	// Support for zoom
	protected RFPinchAndPanListener mScaleListener;			// Listen for pinch and spread

	// Whether the keyboard is currently shown
	protected static boolean sfKeyboardShown = false;
	
	//********************************************************************************
	// RFLayout - Constructor
	//  Creates a layout
	//   rfWidget - The widget holding this layout
	//   context - The current context of this layout
	//********************************************************************************
	public RFLayout(RFWidget rfWidget, Context context, boolean fFloatLayer)
	{
		// The widget passed in must be an RFLayoutWidget, because the gesture listener and
		// getOtherLayout both cast it.
		super(context);

		// Set the widget
		setTag(rfWidget);
		
		// Create the interceptors
		mTouchInterceptor = new TouchInterceptor(rfWidget, context);
		mLayoutGestureListener = new LayoutGestureListener(rfWidget.getActivity(), (RFLayoutWidget)rfWidget);
		mScaleListener = new RFPinchAndPanListener(context, this);
		
		// Create zero based content offset and size
		contentOffset = new CGPoint(0, 0);
		contentSize = new CGSize(0, 0);
		
		// Setup bounds and frame
		bounds = new CGRect(0, 0, 0, 0);
		frame = new CGRect(0, 0, 0, 0);

		// Prep for drawing
		setWillNotDraw(false);
		setScrollContainer(true);
		
		setStaticTransformationsEnabled(false);
	}
	@Override
	public RFWidget getWidget()
	{
		RFWidget rfWidget = (RFWidget)getTag();
		return (rfWidget);
	}

	public CGRect getBounds() {
		return bounds;
	}

	/**
	 * Get the frame.
	 * @return	The frame as a CGRect
	 */
	@Override
	public CGRect getFrame()
	{
		return (this.frame);
	}
	@Override
	public void setFrame(CGRect location) {
		this.frame = location;
	}

	
	public boolean isScrollable() { return (mfEnableVerticalScroll || mfEnableHorizontalScroll); }
	public boolean getEnableVerticalScroll() { return mfEnableVerticalScroll; }
	public boolean getEnableHorizontalScroll() { return mfEnableHorizontalScroll; }
	public void setEnableVerticalScroll(boolean enableVerticalScroll) { mfEnableVerticalScroll = enableVerticalScroll; }
	public void setEnableHorizontalScroll(boolean enableHorizontalScroll) {mfEnableHorizontalScroll = enableHorizontalScroll; }
	public boolean soleChild() { return (RFView.soleChild(this)); }

	public void resetZoomScale(float resetScaleFactor) { mScaleListener.resetZoomScale(resetScaleFactor); }
	public void setMinZoom(float minScaleFactor) { mScaleListener.setMinZoom(minScaleFactor); }
	public void setMaxZoom(float maxScaleFactor) { mScaleListener.setMaxZoom(maxScaleFactor); }
	public boolean isZoomedInAndCanScroll() { return (mScaleListener.getCurrentZoomScale() > 1); }

	//********************************************************************************
	// onLayout
	//  On the top-level layout, detect the keyboard being shown or hidden
	//********************************************************************************
	@Override
	protected void onLayout(boolean flChanged, int left, int top, int right, int bottom)
	{
		RFLayoutWidget widget = (RFLayoutWidget)getWidget();
		
		// Keyboard detection runs only on the top-level layout, which is the one whose widget has
		// no parent.
		if (widget.getParent() == null)
		{
			Configuration c = widget.getActivity().getResources().getConfiguration();
			
			// The visible display frame shrinks when the keyboard covers the window. It is
			// compared below against this layout's bottom edge.
			Rect r = new Rect();
			//r will be populated with the coordinates of your view that area still visible.
			widget.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			
			// A hack to check for keyboard
			LoadView loadView = ((RFActivityInterface)widget.getActivity()).getLoadView();
			try
			{
				// If more than 100 pixels of the layout lie below the visible area, the keyboard
				// counts as shown. For example, a bottom of 1800 with a visible bottom of 1200
				// gives a gap of 600, which counts as shown.
				if (bottom-r.bottom > 100)
				{
					if (!sfKeyboardShown)
					{
						loadView.executeAllActions(loadView.getMainWidget(),   "keyboard-shown");
						sfKeyboardShown = true;
					}
				}
				else
				{
					if (sfKeyboardShown)
					{
						loadView.executeAllActions(loadView.getMainWidget(),   "keyboard-hidden");
						sfKeyboardShown = false;
					}
				}
			}
			catch (Exception e)
			{
				// Exceptions from the actions are logged and swallowed, so layout continues. In
				// that case the flag is left unchanged.
				Utility.LogException(TAG, e);
			}
		}
	}

	private boolean canScroll() { return (mfEnableVerticalScroll || mfEnableHorizontalScroll); }
	private boolean zoomEnabled() { return getWidget().getBooleanProperty("enable-zoom", false); }

	/**
	 * This returns the widget's scrolling layout, which may be this same instance.
	 */
	RFLayout getOtherLayout()
	{
		RFLayoutWidget rfLayoutWidget = (RFLayoutWidget)getWidget();
		RFLayout rfLayout = rfLayoutWidget.getScrollingLayout();
		return (rfLayout);
	}

	//********************************************************************************
	// onTouchEvent
	//  Process the incoming touch events.
	//********************************************************************************
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean fEventHandled;

		if (this.isEnabled())
		{
			// When zoom is enabled, the pinch-and-pan listener replaces the layout gesture
			// listener, and the touch interceptor gets the event only when it declines it.
			// Otherwise the interceptor sees every event, ending its drag before a fling starts.
			if (zoomEnabled())
				// We're doing zoom features?  Then send to zoom processor and pass along if not handled
				fEventHandled = (mScaleListener.onTouchEvent(event) || mTouchInterceptor.onTouchEvent(event));
			else
				// Allow the interceptor to follow the drag, then the layout gesture to fling
				fEventHandled = (mTouchInterceptor.onTouchEvent(event) | mLayoutGestureListener.onTouchEvent(event, this));
		}
		else
		{
			// Disabled layouts don't handle touch events
			fEventHandled = false;
		}

		return fEventHandled;
	}

	//********************************************************************************
	// onInterceptTouchEvent
	//  Let the gesture listener see the down event, then let the zoom processor
	//   or the touch interceptor decide whether to intercept
	//********************************************************************************
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Intercept the tap
		boolean fEventHandled;
		
		if (isEnabled())
		{
			// The gesture listener must see ACTION_DOWN even if a child later consumes the
			// gesture, so it is fed here. Its result is ignored.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				mLayoutGestureListener.onTouchEvent(event, this);
			
			// Zoom handling runs first. The && short-circuits, so the scale listener sees the
			// event only when zoom is enabled.
			fEventHandled = ((zoomEnabled() && mScaleListener.onTouchEvent(event)) || mTouchInterceptor.onInterceptTouchEvent(event));
		}
		else
			fEventHandled = false;
		
		return (fEventHandled);
	}
	
	public TouchInterceptor getTouchInterceptor()
	{
		return (mTouchInterceptor);
	}
	
	//********************************************************************************
	// onDraw
	//  Draws the backgrounds and foreground
	//********************************************************************************
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		float scaleFactor = mScaleListener.getCurrentZoomScale();
		CGPoint pivotPoint = mScaleListener.getPivotPoint();

		// Scale the content about the center when zoomed out
		if (scaleFactor <= 1.0f)
			canvas.scale(scaleFactor, scaleFactor, getMeasuredWidth()/2, getMeasuredHeight()/2);
		else
		{
			// Scale the content about the pivot point
			canvas.scale(scaleFactor, scaleFactor, pivotPoint.x, pivotPoint.y);
			
			// Now translate based on the pivot point
			CGPoint scaledTranslationPoint = mScaleListener.getScaledTranslationPoint();
			if (scaledTranslationPoint != null)
				canvas.translate(scaledTranslationPoint.x, scaledTranslationPoint.y);
		}
		
		// The widget draws after the canvas transform, so it is zoomed along with the content.
		RFWidget rfWidget = getWidget();

		rfWidget.draw(canvas);
	}
	
	public void setContentSize(CGSize contentSize) {
		this.contentSize = contentSize;
	}

	public CGSize getContentSize() {
		return contentSize;
	}

	//********************************************************************************
	// onMeasure
	//  Honor the request to go whatever size we have
	//********************************************************************************
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The layout takes the spec sizes as given whatever the spec mode is, and the children are
		// not measured here.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
}
