package com.dalrilio.viz.actions;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.interfaces.RFWidgetContainer;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.CGPoint;
import com.dalrilio.viz.widgets.CGRect;
import com.dalrilio.viz.widgets.CGSize;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pairs a widget with the animation that moves it from its previous frame to its new one.
 */
public class RFAnimation
{
    protected static final String TAG = "RFAnimation";
    public RFWidget mRFWidget;
    public Animation mAnimation;

    public RFAnimation(RFWidget rfWidget, Animation animation)
    {
        mRFWidget = rfWidget;
        mAnimation = animation;
    }

    public static Animation createAlphaAnimation(RFWidget rfWidget, TagValue alphaEndValue)
    {
        AlphaAnimation alphaAnimation = null;

        // Returns null when the widget can't take alpha directly or no end value is given, so
        // callers must handle null. The start value comes from the widget's current alpha
        // property.
        if (rfWidget.supportsDirectAlpha() && alphaEndValue != null) {
            // get the current alpha value
            List<TagValue> tagValueList = new ArrayList<TagValue>(1);
            TagValue alphaTagValue = new TagValue("alpha", null);
            tagValueList.add(alphaTagValue);
       		rfWidget.getProperties(tagValueList);

            float startAlpha = Utility.parseFloat(alphaTagValue.mValue);
            float endAlpha = Utility.parseFloat(alphaEndValue.mValue);

            // create the animation
            alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        }
        return(alphaAnimation);
    }

    public static Animation createTranslateScaleAnimation(Context context, RFWidget rfWidget, CGRect startRect, CGRect endRect)
    {
        List<Animation> animationList = new ArrayList<Animation>();

        // see if a size change is needed
        if (!endRect.size.equals(startRect.size)) {
            // The scale factor is the ratio of device sizes. For example, a width going from 100
            // to 150 gives xscale 1.5. A start width or height of zero gives an infinite or NaN
            // scale.
            float xscale = CGSize.widthToDevice(endRect.size.width) / CGSize.widthToDevice(startRect.size.width);
            float yscale = CGSize.heightToDevice(endRect.size.height) / CGSize.heightToDevice(startRect.size.height);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, xscale, 1f, yscale);
            scaleAnimation.setFillBefore(true);
            scaleAnimation.setFillEnabled(true);
            animationList.add(scaleAnimation);
        }

        // see if a position change is needed
        if (!endRect.origin.equals(startRect.origin)) {
            float xdelta = CGPoint.xToDevice(endRect.origin.x) - CGPoint.xToDevice(startRect.origin.x);
            float ydelta = CGPoint.yToDevice(endRect.origin.y) - CGPoint.yToDevice(startRect.origin.y);
            // ABSOLUTE deltas are offsets from the current position. For example, moving x from 10
            // to 40 device units translates from 0 to 30.
            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f,
                                                                           TranslateAnimation.ABSOLUTE, xdelta,
                                                                           TranslateAnimation.ABSOLUTE, 0.0f,
                                                                           TranslateAnimation.ABSOLUTE, ydelta);
            translateAnimation.setFillBefore(true);
            translateAnimation.setFillEnabled(true);
            animationList.add(translateAnimation);
        }

        // set up the return animation
        Animation animation;
        // Returns null when neither size nor origin changed. One change returns that animation
        // alone, and two are combined in a set sharing one interpolator.
        if (animationList.size() == 0) {
            animation = null;
        }
        else if (animationList.size() == 1) {
            animation = animationList.get(0);
        }
        else {
            AnimationSet animationSet = new AnimationSet(true);
            for (Iterator iter = animationList.iterator(); iter.hasNext(); ) {
                Animation childAnimation = (Animation)iter.next();
                animationSet.addAnimation(childAnimation);
            }
            animation = animationSet;
        }
        return(animation);
    }

    // recursive routine to get animations for each widget
    public static void getAnimations(RFWidget widget, List<RFAnimation> animationSet)
    {
        // Relies on savePreviousFrame() having run beforehand, so the previous and current frames
        // differ only by the new layout.
        Animation animation = createTranslateScaleAnimation(widget.getActivity(), widget, widget.getPreviousFrame(), widget.getFrame());
        if (animation != null) {
            animationSet.add(new RFAnimation(widget, animation));
        }

        // recursively process the subwidgets of this widget if it has any
        if (widget instanceof RFWidgetContainer) {
            RFWidgetContainer container = (RFWidgetContainer)widget;
            RFWidget[] childList = container.getSubwidgets();
            for (RFWidget child : childList) {
                getAnimations(child, animationSet);
            }
        }
    }

    // return true if any containers are being resized (therefore we need a transition to hide the changes)
    public static boolean anyContainersBeingResized(List<RFAnimation> layoutAnimationSet)
    {
        // Returns true as soon as any container in the list is animated, whether or not it scales.
        // The scale checks never change the outcome.
        for (Iterator iter = layoutAnimationSet.iterator(); iter.hasNext(); ) {
            RFAnimation rfAnimation = (RFAnimation)iter.next();
            if (rfAnimation.mRFWidget instanceof RFWidgetContainer) {
                // see if this is a scale animation or the animation set contains a scale animation
                if (rfAnimation.mAnimation instanceof ScaleAnimation) {
                    return(true);
                }
                if (rfAnimation.mAnimation instanceof AnimationSet) {
                    for (Animation childAnimation : ((AnimationSet)rfAnimation.mAnimation).getAnimations()) {
                        if (childAnimation instanceof ScaleAnimation) {
                            return(true);
                        }
                    }
                }
                // any animated container counts
                return(true);
            }
        }
        return(false);
    }

    // create an entire animation set for relayout of a widget, where properties have changed
    public static List<RFAnimation> createAnimationSet(RFWidget rootWidget, RFWidget targetWidget,
                                                       List<TagValue> tagValueList, RFSandbox sandbox)
    {
        // compute the layout set rect
        CGRect rect = CGRect.CGRectIntegral(
                RFLayoutWidget.getInternalLayoutRectForWidget(rootWidget, new CGRect(rootWidget.getFrame()))
            );
        // Order matters. Previous frames must be saved before the layout pass, and animations are
        // built afterward by comparing the two frames.
        targetWidget.setLayoutFlagResize(true, tagValueList);
        
        // save previous frames and layout widgets recursively
        rootWidget.savePreviousFrame();
        rootWidget.setChildLayoutFlag();
        rootWidget.layoutWidgetContentsInRect(rect);

        // create animations for each widget that has changed
        List<RFAnimation> animationSet = new ArrayList<RFAnimation>();
        getAnimations(rootWidget, animationSet);

        // put it back the way it was - don't actually perform the layout
        rootWidget.setLayoutFlag(false);

        return(animationSet);
    }

    // create an entire animation set for relayout of a specific widget
    public static List<RFAnimation> createAnimationSetNotCalled(RFLayoutWidget parentWidget, RFWidget targetWidget, List<TagValue> tagValueList, RFSandbox sandbox)
    {
        // Returns null when the widget is hidden or its frame is unchanged. Unlike
        // createAnimationSet, this leaves the widget's frame set to the new layout.
        List<RFAnimation> animationSet = null;

        // set the properties for the widget
        targetWidget.setProperties(tagValueList, sandbox);
        targetWidget.mergeTagValues(tagValueList);

        // see if this child has any visible data
        if (!targetWidget.isHidden()) {
            // initialize a rectangle for it
            CGRect absoluteLayoutSize = new CGRect(parentWidget.getBounds());

            // set the flags for the layout to indicate a resize
            targetWidget.fNeedsLayout = true;
            // Only this widget is laid out, not its children, and its flag is cleared right after
            // computing the frame.
            targetWidget.fChildrenNeedLayout = false;

            // call the routine to get the rect we want to animate to by passing an offset of 0,0
            RFLayoutWidget.RFFrameWithOffset rfFrameWithOffset = parentWidget.getWidgetFrame(targetWidget, absoluteLayoutSize, 0f, 0f, false, true);
            targetWidget.fNeedsLayout = false;	// turn off the flag
            if (!rfFrameWithOffset.frame.equals(targetWidget.getFrame())) {
                // save the existing frame and switch it to the new frame (so it looks as if the layout was done)
                CGRect priorFrame = targetWidget.getFrame();
                targetWidget.setFrame(rfFrameWithOffset.frame);

                // compute the transition to go back to where we started
                Animation animation = createTranslateScaleAnimation(targetWidget.getActivity(), targetWidget, priorFrame, rfFrameWithOffset.frame);
                RFAnimation rfAnimation = new RFAnimation(targetWidget, animation);
                animationSet = new ArrayList<RFAnimation>();
                animationSet.add(rfAnimation);
            }
        }
        return(animationSet);
    }

    public static TransitionDrawable backgroundColorTransitionDrawable(Context context, RFWidget rfWidget, List<TagValue> endValues)
    {
        // see if this is a background-color or alpha animation
        TagValue bgColorEndTagValue = TagValue.find("background-color", endValues);


        // get the current background-color
        List<TagValue> tagValueList = new ArrayList<TagValue>(1);
        TagValue bgColorStartTagValue = new TagValue("background-color", null);
        tagValueList.add(bgColorStartTagValue);
        rfWidget.getProperties(tagValueList);
        // The end layer defaults to the start color. If background-color is absent from endValues,
        // alpha must be present there, or find() returns null and .mValue throws.
        int startColor = Utility.getColorHexValue(bgColorStartTagValue.mValue);


        Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(startColor);

        if (bgColorEndTagValue == null) {
            // get the final alpha
            TagValue alphaEndTagValue = TagValue.find("alpha", endValues);
            float endAlpha = Utility.parseFloat(alphaEndTagValue.mValue);
            int endColor = Utility.getColorHexValue(bgColorStartTagValue.mValue);
            layers[1] = new ColorDrawable(endColor);
            // Alpha 0..1 maps to 0..255. For example, 0.5 becomes 127 after truncation.
            int endAlphaPixels = (int)(255 * endAlpha);
            layers[1].setAlpha(endAlphaPixels);
        }
        else {
            // background-color ending value
            int endColor = Utility.getColorHexValue(bgColorEndTagValue.mValue);
            layers[1] = new ColorDrawable(endColor);
        }
        return(new TransitionDrawable(layers));
    }
}
