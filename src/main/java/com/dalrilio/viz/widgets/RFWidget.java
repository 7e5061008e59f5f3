package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.MeasureSpec;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.actions.RFAction;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.interfaces.RFWidgetContainer;
import com.dalrilio.viz.listeners.WidgetOnTouchListener;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.views.RFView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The base of every widget ("Widget" in RFML, shown as an RFView): the properties common to all
 * widgets, the frame in points of the virtual display, the Android view laid out at that frame,
 * and the widget's actions.
 */
public class RFWidget extends RFObject {
	protected static final String TAG = "RFWidget";

	public RFWidget.LayoutInfo layoutInfo = new LayoutInfo();
	protected View mView;
	protected CGRect mFrame = new CGRect(0, 0, 0, 0);
	protected CGRect mPreviousFrame = null;
	public boolean fNeedsLayout;
	public boolean fChildrenNeedLayout;
	protected boolean mVisible = true;
	protected boolean mfEnabled = true;
	protected boolean mfIncludeInParentAutoSize = true;
	protected float mAlpha = 1f;
	// White tints a button's drawable to itself; the view's background is only set by the property
	protected int mBackgroundColor = Color.WHITE;
	protected int mBorderColor = Color.BLACK;
	protected int mBorderWidth = 0;
	protected int mBorderRadius = 0;
	protected List<TagValue> mDefaultTagValues;
	protected RFWidget mParent = null;
	protected boolean mfUserWidget = false;

	//********************************************************************************
	// Constructors
	//********************************************************************************
	public RFWidget(Activity activity, String widgetName) {
		super(activity, widgetName);
	}

	/**
	 * fAssignTagValues: make the Android view now (the factory passes false: realizeView makes it).
	 */
	public RFWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
		super(activity, widgetName);
		if (fAssignTagValues) {
			createView(activity);
		}
	}

	//********************************************************************************
	// View
	//********************************************************************************
	public void createView(Context context) {
		mView = new RFView(this, context);
		// Otherwise Android skips the view's own drawing, where an RFView draws its border.
		mView.setWillNotDraw(false);
	}

	public View getView() {
		return mView;
	}

	/**
	 * Makes the Android view, registers the widget in its scope, applies its properties and
	 * installs its touch listener.
	 */
	public void realizeView(Context context) {
		// The view is made first: registering and the properties below act on mView, and the touch
		// listener goes on the new view.
		createView(context);
		RFSandbox sandbox = getSandbox(false);
		if (sandbox != null) {
			sandbox.addWidget(this);
		}
		setProperties(getTagValues(), sandbox);
		setOnTouchListener();
	}

	public void setOnTouchListener() {
		// Each view gets a new listener.
		setOnTouchListener(new WidgetOnTouchListener());
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
		if (mView != null) {
			mView.setOnTouchListener(listener);
		}
	}

	public RFWidget getParent() {
		return mParent;
	}

	public void setUserWidget(boolean f) {
		mfUserWidget = f;
	}

	//********************************************************************************
	// Properties
	//********************************************************************************
	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		List<TagValue> rest = super.setPropertiesInternal(tagValues, sandbox);
		List<TagValue> unprocessedTagValues = new ArrayList<TagValue>();
		for (TagValue tagValue : rest) {
			if (!setCommonProperty(tagValue.mTag, tagValue.mValue)
					|| tagValue.mTag.equals(RFConstants.INCLUDE_IN_PARENT_AUTOSIZE)) {
				// include-in-parent-autosize is also read from the property table
				unprocessedTagValues.add(tagValue);
			}
		}
		return unprocessedTagValues;
	}

	/**
	 * Applies one of the properties every widget has; false when the tag is not one of them.
	 */
	protected boolean setCommonProperty(String tag, String value) {
		LayoutInfo li = layoutInfo;
		// Both tags set the same value; the later one in the list wins.
		if (tag.equals(RFConstants.TOP_POSITION) || tag.equals(RFConstants.TOP)) {
			li.top = parsePoints(value);
		} else if (tag.equals(RFConstants.LEFT_POSITION) || tag.equals(RFConstants.LEFT)) {
			li.left = parsePoints(value);
		} else if (tag.equals(RFConstants.WIDTH)) {
			li.width = parsePoints(value);
		} else if (tag.equals(RFConstants.HEIGHT)) {
			li.height = parsePoints(value);
		} else if (tag.equals(RFConstants.MAX_WIDTH)) {
			li.maxWidth = parsePoints(value);
		} else if (tag.equals(RFConstants.MAX_HEIGHT)) {
			li.maxHeight = parsePoints(value);
		} else if (tag.equals(RFConstants.MARGIN)) {
			// Sets all four sides. In one list, a side tag after margin overrides that side;
			// margin after it overrides the side tag.
			float margin = Utility.parseFloat(value);
			li.topMargin = li.leftMargin = li.bottomMargin = li.rightMargin = margin;
		} else if (tag.equals(RFConstants.TOP_MARGIN)) {
			li.topMargin = Utility.parseFloat(value);
		} else if (tag.equals(RFConstants.LEFT_MARGIN)) {
			li.leftMargin = Utility.parseFloat(value);
		} else if (tag.equals(RFConstants.BOTTOM_MARGIN)) {
			li.bottomMargin = Utility.parseFloat(value);
		} else if (tag.equals(RFConstants.RIGHT_MARGIN)) {
			li.rightMargin = Utility.parseFloat(value);
		} else if (tag.equals(RFConstants.PADDING)) {
			// Padding is kept in whole points: 2.5 gives 3.
			int padding = Math.round(Utility.parseFloat(value));
			li.topPadding = li.leftPadding = li.bottomPadding = li.rightPadding = padding;
		} else if (tag.equals(RFConstants.TOP_PADDING)) {
			li.topPadding = Math.round(Utility.parseFloat(value));
		} else if (tag.equals(RFConstants.LEFT_PADDING)) {
			li.leftPadding = Math.round(Utility.parseFloat(value));
		} else if (tag.equals(RFConstants.BOTTOM_PADDING)) {
			li.bottomPadding = Math.round(Utility.parseFloat(value));
		} else if (tag.equals(RFConstants.RIGHT_PADDING)) {
			li.rightPadding = Math.round(Utility.parseFloat(value));
		} else if (tag.equals(RFConstants.HORIZONTAL_ALIGNMENT)) {
			// A null alignment resets to left (or top, below).
			li.horizontalAlignment = (value == null) ? RFConstants.LEFT : value.trim();
		} else if (tag.equals(RFConstants.VERTICAL_ALIGNMENT)) {
			li.verticalAlignment = (value == null) ? RFConstants.TOP : value.trim();
		} else if (tag.equals(RFConstants.POSITION)) {
			// Any position other than LAYOUT_FLOAT clears float.
			li.fFloat = RFConstants.LAYOUT_FLOAT.equals(value);
		} else if (tag.equals(RFConstants.INCLUDE_IN_PARENT_AUTOSIZE)) {
			mfIncludeInParentAutoSize = Utility.getBoolean(value);
		} else if (tag.equals(RFConstants.VISIBLE)) {
			mVisible = Utility.getBoolean(value);
			if (mView != null) {
				// Hidden is GONE, so the view takes no room in the Android layout.
				mView.setVisibility(mVisible ? View.VISIBLE : View.GONE);
			}
		} else if (tag.equals(RFConstants.ENABLED)) {
			mfEnabled = Utility.getBoolean(value);
			if (mView != null) {
				mView.setEnabled(mfEnabled);
			}
		} else if (tag.equals(RFConstants.ALPHA)) {
			mAlpha = Utility.parseFloat(value);
			// Shown through the view's background (see applyAlphaToView).
			applyAlphaToView(mAlpha);
		} else if (tag.equals(RFConstants.BACKGROUND_COLOR)) {
			mBackgroundColor = Utility.getColorHexValue(value);
			applyBackgroundColor(mBackgroundColor);
		} else if (tag.equals(RFConstants.BORDER_COLOR)) {
			mBorderColor = Utility.getColorHexValue(value);
			invalidate();
		} else if (tag.equals(RFConstants.BORDER_WIDTH)) {
			mBorderWidth = Math.round(Utility.parseFloat(value));
			invalidate();
		} else if (tag.equals(RFConstants.BORDER_RADIUS)) {
			mBorderRadius = Math.round(Utility.parseFloat(value));
			invalidate();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * A position or size in points; no value (or [null]) leaves it unspecified.
	 */
	protected static float parsePoints(String value) {
		// Blank means unspecified, so getCommonProperty reports the frame instead.
		if (value == null || value.trim().length() == 0) {
			return RFConstants.LAYOUT_UNSPECIFIED;
		}
		return Utility.parseFloat(value);
	}

	protected static boolean isSpecified(float value) {
		return value != RFConstants.LAYOUT_UNSPECIFIED;
	}

	/**
	 * Numbers as RFML writes them: 40 rather than 40.0.
	 */
	protected static String formatNumber(float value) {
		// Whole values within int range are written as ints: 40f gives "40", 40.5f gives "40.5",
		// and 1e10f gives "1.0E10".
		if (value == Math.rint(value) && Math.abs(value) < Integer.MAX_VALUE) {
			return Integer.toString((int) value);
		}
		return Float.toString(value);
	}

	/**
	 * An ARGB colour as #RRGGBBAA, the form Utility.getColorHexValue reads.
	 */
	protected static String formatColor(int color) {
		// Alpha goes last: opaque red gives "#FF0000FF".
		return String.format("#%02X%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
	}

	@Override
	public List<TagValue> getPropertiesInternal(List<TagValue> tagValues) {
		List<TagValue> rest = super.getPropertiesInternal(tagValues);
		List<TagValue> unprocessedTagValues = new ArrayList<TagValue>();
		for (TagValue tagValue : rest) {
			// null marks a tag that is not a common property.
			String value = getCommonProperty(tagValue.mTag);
			if (value != null) {
				tagValue.mValue = value;
			} else {
				unprocessedTagValues.add(tagValue);
			}
		}
		return unprocessedTagValues;
	}

	/**
	 * The live value of one of the common properties; null when the tag is not one of them.
	 */
	protected String getCommonProperty(String tag) {
		LayoutInfo li = layoutInfo;
		if (tag.equals(RFConstants.TOP_POSITION) || tag.equals(RFConstants.TOP)) {
			// An unspecified position or size reports the laid-out frame. The actual- tags always
			// report the frame.
			return formatNumber(isSpecified(li.top) ? li.top : mFrame.origin.y);
		} else if (tag.equals(RFConstants.LEFT_POSITION) || tag.equals(RFConstants.LEFT)) {
			return formatNumber(isSpecified(li.left) ? li.left : mFrame.origin.x);
		} else if (tag.equals(RFConstants.WIDTH)) {
			return formatNumber(isSpecified(li.width) ? li.width : mFrame.size.width);
		} else if (tag.equals(RFConstants.HEIGHT)) {
			return formatNumber(isSpecified(li.height) ? li.height : mFrame.size.height);
		} else if (tag.equals(RFConstants.ACTUAL_TOP_POSITION)) {
			return formatNumber(mFrame.origin.y);
		} else if (tag.equals(RFConstants.ACTUAL_LEFT_POSITION)) {
			return formatNumber(mFrame.origin.x);
		} else if (tag.equals(RFConstants.ACTUAL_WIDTH)) {
			return formatNumber(mFrame.size.width);
		} else if (tag.equals(RFConstants.ACTUAL_HEIGHT)) {
			return formatNumber(mFrame.size.height);
		} else if (tag.equals(RFConstants.TOP_MARGIN)) {
			return formatNumber(li.topMargin);
		} else if (tag.equals(RFConstants.LEFT_MARGIN)) {
			return formatNumber(li.leftMargin);
		} else if (tag.equals(RFConstants.BOTTOM_MARGIN)) {
			return formatNumber(li.bottomMargin);
		} else if (tag.equals(RFConstants.RIGHT_MARGIN)) {
			return formatNumber(li.rightMargin);
		} else if (tag.equals(RFConstants.TOP_PADDING)) {
			return Integer.toString(li.topPadding);
		} else if (tag.equals(RFConstants.LEFT_PADDING)) {
			return Integer.toString(li.leftPadding);
		} else if (tag.equals(RFConstants.BOTTOM_PADDING)) {
			return Integer.toString(li.bottomPadding);
		} else if (tag.equals(RFConstants.RIGHT_PADDING)) {
			return Integer.toString(li.rightPadding);
		} else if (tag.equals(RFConstants.HORIZONTAL_ALIGNMENT)) {
			return li.horizontalAlignment;
		} else if (tag.equals(RFConstants.VERTICAL_ALIGNMENT)) {
			return li.verticalAlignment;
		} else if (tag.equals(RFConstants.VISIBLE)) {
			return Utility.toYesNo(mVisible);
		} else if (tag.equals(RFConstants.ENABLED)) {
			return Utility.toYesNo(mfEnabled);
		} else if (tag.equals(RFConstants.ALPHA)) {
			return formatNumber(mAlpha);
		} else if (tag.equals(RFConstants.BACKGROUND_COLOR)) {
			return formatColor(mBackgroundColor);
		} else if (tag.equals(RFConstants.BORDER_COLOR)) {
			return formatColor(mBorderColor);
		} else if (tag.equals(RFConstants.BORDER_WIDTH)) {
			return Integer.toString(mBorderWidth);
		} else if (tag.equals(RFConstants.BORDER_RADIUS)) {
			return Integer.toString(mBorderRadius);
		}
		return null;
	}

	/**
	 * Replaces the tag value of the same name, or adds it, so a later update() keeps it.
	 */
	public void addTagValue(TagValue tagValue) {
		if (mTagValues == null) {
			mTagValues = new ArrayList<TagValue>();
		}
		// The first tag of the same name is replaced in place, keeping its order; later duplicates
		// are left as they are.
		for (int i = 0; i < mTagValues.size(); i++) {
			if (mTagValues.get(i).mTag.equals(tagValue.mTag)) {
				mTagValues.set(i, tagValue);
				return;
			}
		}
		mTagValues.add(tagValue);
	}

	//********************************************************************************
	// Form values
	//********************************************************************************
	/**
	 * The value a form keeps for this widget: its text.
	 */
	public String getFormValue() {
		// null when there is no text property.
		return getStringProperty(RFConstants.TEXT, null);
	}

	/**
	 * Puts a kept form value back.
	 */
	public void setFormValue(String value) {
		List<TagValue> tagValues = new ArrayList<TagValue>();
		tagValues.add(new TagValue(RFConstants.TEXT, value));
		// Goes through setProperties like any tag, so each subclass handles text its own way.
		setProperties(tagValues, getSandbox(false));
	}

	/**
	 * Keeps the form value in the widget's own tag values, so it survives an update.
	 */
	public void retainValue() {
		String value = getFormValue();
		// A null value isn't kept, leaving any earlier text tag in place.
		if (value != null) {
			addTagValue(new TagValue(RFConstants.TEXT, value));
		}
	}

	//********************************************************************************
	// Colours, alpha and drawing
	//********************************************************************************
	public void applyBackgroundColor(int backgroundColor) {
		if (mView != null) {
			mView.setBackgroundColor(backgroundColor);
			// setBackgroundColor gives the view a new background, so the widget's alpha is applied
			// again.
			applyAlphaToView(mView, mAlpha);
		}
	}

	/**
	 * Applies alpha (0..1) to the view's background.
	 */
	public static void applyAlphaToView(View view, float alpha) {
		Drawable background = view.getBackground();
		if (background != null) {
			// mutate keeps the alpha off other views that share the drawable. Alpha 0.5 gives 127
			// (truncated).
			background.mutate().setAlpha((int) (alpha * 255));
			view.invalidate();
		}
	}

	/**
	 * Applies the widget's alpha to its view; returns it as 0..255.
	 */
	public int applyAlphaToView(float alpha) {
		if (mView != null) {
			RFWidget.applyAlphaToView(mView, alpha);
		}
		// Truncated: 0.5 gives 127, 1 gives 255.
		return (int) (alpha * 255);
	}

	/**
	 * Whether the view takes alpha as a whole (an alpha animation on it); otherwise alpha changes
	 * are shown through its background.
	 */
	public boolean supportsDirectAlpha() {
		return false;
	}

	public float getAlpha() {
		return mAlpha;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public int getBorderColor() {
		return mBorderColor;
	}

	public int getBorderWidth() {
		return mBorderWidth;
	}

	public int getBorderRadius() {
		return mBorderRadius;
	}

	public boolean shouldDrawBorder() {
		return mBorderWidth > 0;
	}

	protected void invalidate() {
		if (mView != null) {
			mView.invalidate();
		}
	}

	/**
	 * Draws over the view: the border (an RFView draws its own) and, with layout debugging on, the
	 * outline of the frame and of the padded content.
	 */
	public void draw(Canvas canvas) {
		if (mView == null) {
			return;
		}
		// An RFView draws its own border, so only other views get one here.
		if (shouldDrawBorder() && !(mView instanceof RFView)) {
			RFView.drawBorder(mView, canvas, mBorderWidth, mBorderColor, mBorderRadius);
		}
		if (Config.getLayoutDebugging()) {
			// The -1 keeps the right and bottom edges inside the view.
			RFView.drawRect(canvas, Color.RED, 0, 0, mView.getWidth() - 1, mView.getHeight() - 1);
			RFView.drawPaddding(mView, canvas, Color.BLUE);
		}
	}

	//********************************************************************************
	// State
	//********************************************************************************
	public boolean isEnabled() {
		return mfEnabled;
	}

	public boolean isHidden() {
		return !mVisible;
	}

	public boolean isFloatPositioned() {
		return layoutInfo.fFloat;
	}

	public boolean isIncludeParentAutoSize() {
		return mfIncludeInParentAutoSize;
	}

	public int getScrollX() {
		return (mView != null) ? mView.getScrollX() : 0;
	}

	public int getScrollY() {
		return (mView != null) ? mView.getScrollY() : 0;
	}

	/**
	 * Whether a drag by (delX, delY) would scroll this widget's content; a plain widget doesn't
	 * scroll.
	 */
	public boolean willScroll(int delX, int delY) {
		return false;
	}

	/**
	 * A unique path of the widget in the view: the ids (or type and index) from the root down, a
	 * user widget (which opens a scope of its own ids) in brackets.
	 */
	public String getUniqueName() {
		String name = getId();
		if (name == null) {
			// Without an id the name is type#index among the parent's subwidgets, for example
			// "Text#2". A parent that is not a container gives index 0.
			int index = (mParent instanceof RFWidgetContainer) ? Arrays.asList(((RFWidgetContainer) mParent).getSubwidgets()).indexOf(this) : 0;
			name = getName() + "#" + index;
		}
		if (mfUserWidget) {
			name = "[" + name + "]";
		}
		// Example: "main/[card]/Text#0".
		return (mParent == null) ? name : mParent.getUniqueName() + "/" + name;
	}

	//********************************************************************************
	// Assets
	//********************************************************************************
	/**
	 * The asset folder of the current view, that relative paths start from.
	 */
	public String getAssetPrefix() {
		RFMLView view = LoadView.getCurrentView();
		String root = (view != null) ? view.getRootPath() : null;
		return (root != null) ? root : "";
	}

	/**
	 * The asset path of a file named relative to the current view; a leading '/' means from the
	 * asset root.
	 */
	public String getAssetPath(String file) {
		if (file.startsWith("/")) {
			// "/img/a.png" gives "img/a.png".
			return file.substring(1);
		}
		return Utility.combinePath(getAssetPrefix(), file);
	}

	/**
	 * The URL that paths of the current view are downloaded from.
	 */
	public String getDownloadPrefix() {
		return LoadView.getDownloadUrl(this, "");
	}

	//********************************************************************************
	// Actions
	//********************************************************************************
	/**
	 * The widget's actions for an event.
	 */
	public List<RFAction> getActions(String eventName) {
		List<RFAction> actions = new ArrayList<RFAction>();
		if (getActions() != null) {
			for (RFAction action : getActions()) {
				if (eventName.equals(action.getOnOperation())) {
					actions.add(action);
				}
			}
		}
		return actions;
	}

	/**
	 * The nearest widget, this one or an ancestor, with actions for the event; null if none.
	 */
	public RFWidget getWidgetInHierarchyWithActions(String eventName) {
		// Goes up by getParent, so a widget in a list row reaches the list's actions.
		for (RFWidget widget = this; widget != null; widget = widget.getParent()) {
			if (!widget.getActions(eventName).isEmpty()) {
				return widget;
			}
		}
		return null;
	}

	public List<RFAction> getActionsInHierarchy(String eventName) {
		RFWidget widget = getWidgetInHierarchyWithActions(eventName);
		// Only the nearest widget's actions, not merged with its ancestors'. null, not an empty
		// list, when there are none.
		return (widget != null) ? widget.getActions(eventName) : null;
	}

	public boolean hasActionsInHierarchy(String eventName) {
		return getWidgetInHierarchyWithActions(eventName) != null;
	}

	/**
	 * The count of actions still pending in the view; touches wait for it to be 0.
	 */
	public int getActionWaitCount() {
		// Outside an RFActivityInterface activity nothing counts as pending.
		return (getActivity() instanceof RFActivityInterface) ? getLoadView().getActionRefreshCount() : 0;
	}

	/**
	 * Whether the view handles touches itself, so the widget listeners leave them alone.
	 */
	public boolean handlesEvents() {
		return false;
	}

	//********************************************************************************
	// Copy
	//********************************************************************************
	/**
	 * A new widget of the same class with the id, tag values and actions of this one; it has no
	 * view until realizeView.
	 */
	public RFWidget copy() throws RFShortcodeException {
		RFWidget that;
		try {
			// Every subclass needs a public (Activity, boolean, String) constructor. false gives a
			// copy with no view.
			that = getClass().getConstructor(Activity.class, boolean.class, String.class).newInstance(getActivity(), false, getName());
		} catch (ReflectiveOperationException ex) {
			Utility.LogException(TAG, ex);
			throw new RFShortcodeException("cannot copy " + getName() + " " + getId());
		}
		that.setId(getId());
		if (mTagValues != null) {
			that.setTagValues(TagValue.copy(mTagValues));
		}
		if (mDefaultTagValues != null) {
			that.mDefaultTagValues = TagValue.copy(mDefaultTagValues);
		}
		if (getActions() != null) {
			// The action objects themselves are shared with this widget.
			that.getActions().addAll(getActions());
		}
		return that;
	}

	//********************************************************************************
	// Layout
	//********************************************************************************
	public CGRect getFrame() {
		return mFrame;
	}

	public void setFrame(CGRect frame) {
		// The frame is copied, so the caller may reuse its rect.
		mFrame = new CGRect(frame);
		fNeedsLayout = true;
		setPaddingFromFrame(mFrame, RFLayoutWidget.getInternalLayoutRectForWidget(this, mFrame));
	}

	/**
	 * Sets the view's padding, in device pixels, from the widget's padding in points.
	 */
	protected void setPaddingFromFrame(CGRect frame, CGRect contentBounds) {
		if (mView != null) {
			// The four paddings are carried in a CGRect (left, top in origin; right, bottom in
			// size) only to scale them to the device.
			CGRect padding = new CGRect(layoutInfo.leftPadding, layoutInfo.topPadding, layoutInfo.rightPadding, layoutInfo.bottomPadding).sizeToDevice();
			mView.setPadding(Math.round(padding.origin.x), Math.round(padding.origin.y), Math.round(padding.size.width), Math.round(padding.size.height));
		}
	}

	public void savePreviousFrame() {
		mPreviousFrame = new CGRect(mFrame);
	}

	public CGRect getPreviousFrame() {
		// Until savePreviousFrame, the current frame counts as the previous one, so
		// frameResizedLarger is false.
		return (mPreviousFrame != null) ? mPreviousFrame : mFrame;
	}

	public boolean frameResizedLarger() {
		CGRect previous = getPreviousFrame();
		return (mFrame.size.width > previous.size.width || mFrame.size.height > previous.size.height);
	}

	public void setLayoutFlag(boolean f) {
		fNeedsLayout = f;
		fChildrenNeedLayout = f;
	}

	public void setChildLayoutFlag() {
		fChildrenNeedLayout = true;
	}

	/**
	 * Marks the widget for layout; when its changed tags can change its size, its ancestors up to
	 * the one whose size doesn't follow its children are marked as well.
	 */
	public void setLayoutFlagResize(boolean f, List<TagValue> tagValues) {
		setLayoutFlag(f);
		if (!f) {
			return;
		}
		// null tags means anything may have changed. Otherwise any tag outside NON_RESIZING_TAGS
		// can change the size.
		boolean fResize = (tagValues == null);
		if (tagValues != null) {
			for (TagValue tagValue : tagValues) {
				fResize |= !tagValue.isTag(RFConstants.NON_RESIZING_TAGS);
			}
		}
		if (fResize) {
			RFWidget sizedAncestor = getSizedAncestor();
			// Marks from the parent up to and including the sized ancestor.
			for (RFWidget widget = mParent; widget != null; widget = widget.getParent()) {
				widget.fNeedsLayout = true;
				widget.fChildrenNeedLayout = true;
				if (widget == sizedAncestor) {
					break;
				}
			}
		}
	}

	/**
	 * The nearest layout above the widget whose size doesn't depend on its children (width and
	 * height given, or the root): the one to lay out again when this widget changes size.
	 */
	public RFWidget getSizedAncestor() {
		// Starts at the parent; a widget with no parent returns itself. Stops at the root even
		// when the root has no size given.
		RFWidget widget = (mParent != null) ? mParent : this;
		while (widget.getParent() != null && (!(widget instanceof RFLayoutWidget)
				|| !isSpecified(widget.layoutInfo.width) || !isSpecified(widget.layoutInfo.height))) {
			widget = widget.getParent();
		}
		return widget;
	}

	/**
	 * The size the widget wants within the given size (points): what its view measures to when it
	 * may take at most that much; a plain widget takes it all.
	 */
	public CGSize getPreferredSizeForLayoutSize(CGSize size) {
		// No view yet, or a plain RFView, takes the whole size offered.
		if (mView == null || mView instanceof RFView) {
			return new CGSize(size.width, size.height);
		}
		CGSize deviceSize = size.sizeToDevice();
		// A negative size is clamped to 0 for the measure spec.
		mView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, Math.round(deviceSize.width)), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(Math.max(0, Math.round(deviceSize.height)), MeasureSpec.AT_MOST));
		return new CGSize(mView.getMeasuredWidth(), mView.getMeasuredHeight()).sizeFromDevice();
	}

	/**
	 * Lays out the widget's contents in rect (the widget's own coordinates). The view's main widget
	 * fills the virtual display.
	 */
	public void layoutWidgetContentsInRect(CGRect rect) {
		if (mParent == null && isMainWidget()) {
			// The main widget's frame is the virtual display, whatever rect is.
			mFrame = new CGRect(0, 0, RFConstants.VIRTUAL_DEVICE_WIDTH, RFConstants.VIRTUAL_DEVICE_HEIGHT);
		}
	}

	protected boolean isMainWidget() {
		return (getActivity() instanceof RFActivityInterface) && getLoadView().getMainWidget() == this;
	}

	/**
	 * Measures and places the view at the frame, in device pixels.
	 */
	public void applyLayout() {
		// A hidden widget's view keeps its last placement.
		if (mView != null && mVisible) {
			CGRect deviceFrame = mFrame.sizeToDevice();
			int left = Math.round(deviceFrame.origin.x);
			int top = Math.round(deviceFrame.origin.y);
			// Edges are rounded separately (right = round(x + w), not round(x) + round(w)), so
			// frames that touch in points touch in pixels.
			int right = Math.round(deviceFrame.origin.x + deviceFrame.size.width);
			int bottom = Math.round(deviceFrame.origin.y + deviceFrame.size.height);
			if (getParent() == null && mView.getParent() instanceof View) {
				// the top of the view also fills the screen around the virtual display
				View container = (View) mView.getParent();
				right = Math.max(right, container.getWidth());
				bottom = Math.max(bottom, container.getHeight());
			}
			mView.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			mView.layout(left, top, right, bottom);
		}
		// Cleared also for a hidden widget or one without a view.
		fNeedsLayout = false;
	}

	//********************************************************************************
	// LayoutInfo
	//  How the widget is placed in its parent: position and size in points
	//  (RFConstants.LAYOUT_UNSPECIFIED when not given), margins, padding, alignment
	//********************************************************************************
	public static class LayoutInfo {
		public float left = RFConstants.LAYOUT_UNSPECIFIED;
		public float top = RFConstants.LAYOUT_UNSPECIFIED;
		public float width = RFConstants.LAYOUT_UNSPECIFIED;
		public float height = RFConstants.LAYOUT_UNSPECIFIED;
		public float maxWidth = RFConstants.LAYOUT_UNSPECIFIED;
		public float maxHeight = RFConstants.LAYOUT_UNSPECIFIED;
		public float leftMargin;
		public float topMargin;
		public float rightMargin;
		public float bottomMargin;
		public int leftPadding;
		public int topPadding;
		public int rightPadding;
		public int bottomPadding;
		public String horizontalAlignment = RFConstants.LEFT;
		public String verticalAlignment = RFConstants.TOP;
		public boolean fFloat;
		// The height follows the content even when a height is given (text's auto-height)
		public boolean fAutoHeight;

		/**
		 * The bottom margin in device pixels.
		 */
		public int getBottomMargin() {
			// Margins are kept in points; these give them in device pixels.
			return Math.round(CGSize.heightToDevice(bottomMargin));
		}

		/**
		 * The right margin in device pixels.
		 */
		public int getRightMargin() {
			return Math.round(CGSize.widthToDevice(rightMargin));
		}
	}
}
