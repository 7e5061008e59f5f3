/*
 * Applies a set of property values to target objects, either at once, after a delay or as an
 * animation. execute resolves the targets: data providers receive the values and are executed, and
 * widgets are updated immediately, through a Timer task after the delay, or through
 * executeAnimation when a duration is given. executeAnimation splits the values into
 * interpolatable and fixed ones. runAnimation then builds layout, alpha and background transitions
 * for the interpolatable values, and the fixed ones are applied when the animation finishes. The
 * LoadView's action refresh count ties these together: timer tasks and the one layout animation
 * with a listener raise it and lower it when done, and a new animation started while it is above
 * zero is handed to a background thread that waits for a notify.
 */
package com.dalrilio.viz.actions;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.interfaces.RFWidgetContainer;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.RFLayoutWidget;
import com.dalrilio.viz.widgets.RFWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

public class RFModifyAction extends RFAction
{
	protected long					ANIMATION_INTERVAL_MSEC = 30;
	
	protected TimerTask             mTimerTask;
	
	public RFModifyAction(String onOperation, String conditional) throws RFActionException
	{
		super(onOperation, conditional);
	}
	
	public String getName()
	{
		return "modify";
	}

	public boolean execute(RFObject rfObject, RFSandbox sandbox) throws RFActionException, RFShortcodeException, Exception
	{		
		if (super.execute(rfObject, sandbox))
		{
			boolean fSuccess = true;
			// A null target list makes execute return false, while an empty one returns true.
			List<RFObject> targetList = getTargetList(rfObject, rfObject, sandbox, getProperties());
			if (targetList != null)
			{
				Iterator<RFObject> targetIter = targetList.iterator();
				while(targetIter.hasNext())
				{
					RFObject target = targetIter.next();
					List<TagValue> tagValues = mValues.toTagValues();
					
					if (target instanceof RFDataProvider)
					{
						target.setProperties(tagValues, sandbox);
						target.mergeTagValues(tagValues);
						
						// fSuccess is ANDed, so one provider returning false makes the whole
						// action return false, while the remaining targets still run.
						fSuccess &= target.execute(rfObject);
					}
					else if (target instanceof RFWidget)
					{						
						RFWidget targetWidget = (RFWidget) target;
						// delay and duration are in seconds: 0.5 becomes 500 ms. They are compared
						// to the literal 0 as text, so 0.0 counts as non-zero and takes the timed
						// path with 0 ms.
						String delayString = getProperties().getStringProperty("delay", "0");
						String durationString = getProperties().getStringProperty("duration", "0");
						
						if (!durationString.equals("0"))
						{
							long durationMsec = (long) (1000 * Float.parseFloat(durationString));
							long delayMsec = (long) (1000 * Float.parseFloat(delayString));
							Activity activity = targetWidget.getActivity();
							RFActivityInterface rfActivityInterface = (RFActivityInterface) activity;
							LoadView loadView = rfActivityInterface.getLoadView();
							// The animation is rooted at the main widget of the activity's
							// LoadView, and the activity must implement RFActivityInterface or
							// this cast throws.
							RFWidget rootWidget = loadView.getMainWidget();
							
							executeAnimation(rootWidget, targetWidget, tagValues, rfObject, sandbox, delayMsec, durationMsec);
						}
						else if (!delayString.equals("0"))
						{
							long delayMsec = (long) (1000 * Float.parseFloat(delayString));
							ModifyActionTimerTask timerTask = new ModifyActionTimerTask(targetWidget,tagValues, sandbox);
							// The values are applied on the shared Config timer after the delay.
							// The task's constructor has already raised the refresh count, which
							// defers animations started before the task runs.
							Config.getTimer().schedule(timerTask, delayMsec);
						}
						else
						{
							// Immediate path: merge the values, refresh the widget, run it if
							// autoExecute accepts these values, then refresh the widgets that
							// depend on it.
							targetWidget.mergeTagValues(tagValues);
							targetWidget.update();
							if (targetWidget.autoExecute(tagValues))
							{
								targetWidget.execute(rfObject);
							}
							targetWidget.updateDependentTargets();
						}
					}
					else
					{
						// Throwing stops the loop, so targets after an unsupported one are left
						// unchanged while earlier ones keep their new values.
						throw new RFActionException("RFModifyAction cannot be applied to class " + target.getClass());
					}
				}				
				
				return fSuccess;
			}
		}
		
		return false;
	}
	
	/**
	 * Applies values to a widget from a Timer thread. Its construction and its completion bracket
	 * one unit of the LoadView's action refresh count, under a key built from the widget id and
	 * hash code.
	 */
	private class ModifyActionTimerTask extends TimerTask
	{
		protected RFWidget    mTarget;
		protected List<TagValue>    mTagValues;
		protected RFSandbox         mRFSandbox;
		
		public ModifyActionTimerTask(RFWidget target, List<TagValue> tagValues, RFSandbox sandbox)
		{
			target.getLoadView().incrementActionRefreshCount(target.getId(), "ModifyActionTimerTask" + target.hashCode());
			mTarget = target;
			mTagValues = tagValues;
			mRFSandbox = sandbox;
		}
		
		@Override
		public void run()
		{
			// Timer threads must not touch views, so all the work is posted to the UI thread.
			mTarget.getActivity().runOnUiThread(new Runnable(){
				public void run()
				{
					mTarget.setProperties(mTagValues, mRFSandbox);
					mTarget.mergeTagValues(mTagValues);
					
					// A failing dependent update is only logged, so the refresh count below is
					// still decremented.
					try
					{
						mTarget.updateDependentTargets();
					}
					catch (Exception ex)
					{
						Utility.LogException("RFAction", ex);
					}
					
					mTarget.getLoadView().setTopLevelRefreshWidget(mTarget, null);
					
					mTarget.getLoadView().decrementActionRefreshCount(mTarget.getId(),  "ModifyActionTimerTask" + mTarget.hashCode());
				}
			});
		}
	}
	
	/**
	 * Completion handler for the single layout animation that runAnimation gives a listener. It
	 * applies the fixed values and releases the refresh count that runAnimation took, using the
	 * same key built from the action's hash code.
	 */
	protected class AnimationCompleteListener implements Animation.AnimationListener
	{
		
		protected RFWidget 			mRootWidget;
		protected RFWidget        	mTargetWidget;
		protected List<TagValue>	mNonInterpolatedValues;
		protected List<TagValue>	mInterpolatedValues;
		protected RFSandbox         mRFSandbox;

		public AnimationCompleteListener(RFWidget rootWidget, RFWidget targetWidget, List<TagValue> nonInterpolatedValues, List<TagValue> interpolatedValues, RFSandbox sandbox)
		{
			mRootWidget = rootWidget;
			mTargetWidget = targetWidget;
			mNonInterpolatedValues = nonInterpolatedValues;
			mInterpolatedValues = interpolatedValues;
			mRFSandbox = sandbox;
		}
		
		public void onAnimationEnd(Animation animation)
		{
			mTargetWidget.setProperties(mNonInterpolatedValues, mRFSandbox);
			mTargetWidget.mergeTagValues(mNonInterpolatedValues);
			
			try
			{
				mTargetWidget.updateDependentTargets();
			}
			catch (Exception ex)
			{
				Utility.LogException("RFAction", ex);
			}
			
			mTargetWidget.getLoadView().setTopLevelRefreshWidget(mTargetWidget, null);
			mTargetWidget.getLoadView().decrementActionRefreshCount(mTargetWidget.getId(), "layout animation" + RFModifyAction.this.hashCode());
			
		}

		public void onAnimationRepeat(Animation animation) {}

		public void onAnimationStart(Animation animation) {}
	}
	
	/**
	 * Moves an animation to a background thread while other actions hold the refresh count, then
	 * runs it on the UI thread.
	 */
	class AnimationRunnable implements Runnable
	{		
		RFWidget 		mRootWidget;
		RFWidget 		mTarget;
		List<TagValue>  mFinalValues;
		List<TagValue>  mNonInterpolatedValues;
		RFSandbox		mSandbox;
		long            mDurationMsec;
		long            mDelayMsec;
		
        public AnimationRunnable(RFWidget rootWidget, RFWidget target, List<TagValue> finalValues, List<TagValue> nonInterpolatedValues, RFSandbox sandbox, long durationMsec, long delayMsec)
        {
        	mRootWidget = rootWidget;
        	mTarget = target;
        	mFinalValues = finalValues;
        	mNonInterpolatedValues = nonInterpolatedValues;
        	mSandbox = sandbox;
        	mDurationMsec = durationMsec;
        	mDelayMsec = delayMsec;
        }
        
        public void run() 
        {      
        	// wait on the action refresh count object; the count is read under the lock its
        	// notify is sent under, so a count that drops to zero meanwhile can't be missed
        	synchronized(LoadView.getActionWaitObject())
        	{
	        	// The count is checked only once: a single notify, or an interrupt, lets the
	        	// animation go ahead without checking again.
	        	if (mRootWidget.getLoadView().getActionRefreshCount() > 0)
	        	{
	        		try
				    {
	        			LoadView.getActionWaitObject().wait();				        			
				    }
	        		catch (InterruptedException ex)
				    {
						
					}
	        	}
        	}	        	
        	
        	// do the animation on the UI thread
			mTarget.getActivity().runOnUiThread(new Runnable(){
				public void run()
				{
					try
					{
						runAnimation(mRootWidget, mTarget, mFinalValues, mNonInterpolatedValues, mSandbox, mDurationMsec, mDelayMsec);
					}
				    catch (Exception ex)
				    {
						Utility.LogException("RFAction", ex);
					}
				}
			});	        	        	
        }
    }
	
	public void executeAnimation(RFWidget rootWidget, RFWidget targetWidget, List<TagValue> tagValues, RFObject callerObject, RFSandbox sandbox, long delayMsec, long durationMsec) throws Exception
	{						
		// All values, including the ones about to be animated, are set on the widget first, so its
		// properties hold the end state before any animation starts.
		targetWidget.setProperties(tagValues, sandbox);
		targetWidget.mergeTagValues(tagValues);

		List<TagValue> interpolatedValues = new ArrayList<TagValue>();
		List<TagValue> fixedValues = new ArrayList<TagValue>();
		Iterator<TagValue> iter = tagValues.iterator();
		while(iter.hasNext())
		{
			TagValue tagValue = iter.next();
			// Each interpolatable value gets a new TagValue built from it, while the rest are used
			// as they are.
			if (tagValue.isInterpolatableTag())
			{
				interpolatedValues.add(new TagValue(tagValue));
			}
			else
			{
				fixedValues.add(tagValue);
			}				
		}
		
		// With only fixed values there is nothing to animate, so a timer task applies them after
		// the delay and the duration is ignored.
		if (!fixedValues.isEmpty() && interpolatedValues.isEmpty())
    	{		    		
			ModifyActionTimerTask timerTask = new ModifyActionTimerTask(targetWidget, fixedValues, sandbox);
    		Config.getTimer().schedule(timerTask, delayMsec);
    		
    		targetWidget.getLoadView().setTopLevelRefreshWidget(targetWidget, null);
    	}
		
        if(!interpolatedValues.isEmpty())
        {
	        // With no refresh pending, the animation starts right away on the calling thread;
	        // otherwise it waits on a new thread.
	        if (targetWidget.getLoadView().getActionRefreshCount() == 0)
	        {
	        	runAnimation(rootWidget, targetWidget, interpolatedValues, fixedValues, sandbox, durationMsec, delayMsec);
	        }
	        else
	        {
	        	// kick off a thread, and set up a wakeup call to run in the 
	        	// root UI thread when the animation is supposed to start
	        	Runnable r = new AnimationRunnable(rootWidget, targetWidget, interpolatedValues, fixedValues, sandbox, durationMsec, delayMsec);
	        	new Thread(r).start();	        	
	        }
        }
        else
        {
        	// Reached whenever no value is interpolatable. This includes the fixed-only case
        	// already scheduled above, and an empty value list, where nothing else happens.
        	Log.e("RFAction", "cannot execute animation on " + targetWidget.getId() + " with " + tagValues.toString());
        }		
	}
	
	public void runAnimation(RFWidget rootWidget, RFWidget target, List<TagValue> finalValues, List<TagValue> nonInterpolatedValues, RFSandbox sandbox, long durationMsec, long delayMsec) throws Exception
	{
		// resize this widget's frame
		RFLayoutWidget updateParent = (RFLayoutWidget) target.getSizedAncestor();
		// The animations are built against the nearest sized ancestor, which must be an
		// RFLayoutWidget or the cast above throws.
		List<RFAnimation> layoutAnimationSet = RFAnimation.createAnimationSet(updateParent, target, finalValues, sandbox);
		Animation alphaAnimation = null;
		
		// use completion listener for ONE layout animation        	
		boolean fSetCompletionListener = true;
		if (layoutAnimationSet != null)
		{
			Iterator<RFAnimation> iter = layoutAnimationSet.iterator();
			while(iter.hasNext())
			{
				RFAnimation rfAnimation = iter.next();
				// Every layout animation gets the same duration and start offset, so they all run
				// in step.
				rfAnimation.mAnimation.setDuration(durationMsec);
				rfAnimation.mAnimation.setStartOffset(delayMsec);
				
				// The listener goes on the first animation that the loop below actually starts:
				// one on a non-container widget, or a translate on a container. Container resizes
				// are never started, so they would never call a listener.
				if (fSetCompletionListener && (!(rfAnimation.mRFWidget instanceof RFWidgetContainer) || rfAnimation.mAnimation instanceof TranslateAnimation))
				{
					// only one layout animation can have a completion listener
					// since only that one can result the action refresh count getting decremented
					target.getLoadView().incrementActionRefreshCount(target.getId(),"layout animation" + hashCode());					
					rfAnimation.mAnimation.setAnimationListener(new AnimationCompleteListener(rootWidget, target, nonInterpolatedValues, finalValues, sandbox));					
					fSetCompletionListener = false;
				}			
			}
		}
        
        // change the background color
        TagValue backgroundColorTagValue = null;
        TagValue backgroundAlphaTagValue = null;
        // If the list holds several background-color or alpha values, the last of each wins.
        Iterator<TagValue> iter = finalValues.iterator();
        while(iter.hasNext())
        {
        	TagValue tagValue = iter.next();
        	if (tagValue.isTag("background-color"))
        	{
        		backgroundColorTagValue = tagValue;
        	}
        	else if (tagValue.isTag("alpha"))
        	{
        		backgroundAlphaTagValue = tagValue;
        	}        	
        }
                
        // change the background color if we need to
        // if we don't support direct alpha
        if (backgroundColorTagValue != null || 
        	(backgroundAlphaTagValue != null && !target.supportsDirectAlpha()))
        {
        	// The colour fades through a TransitionDrawable set as the view background; this path
        	// also handles alpha for widgets that can't animate it directly.
        	final TransitionDrawable transitionDrawable = RFAnimation.backgroundColorTransitionDrawable(target.getActivity(), target, finalValues);
        	
        	target.getView().setBackgroundDrawable(transitionDrawable);
        	// the transition, like the animations, starts after the delay
        	target.getView().postDelayed(new Runnable(){
        		public void run()
        		{
        			transitionDrawable.startTransition((int)durationMsec);
        		}
        	}, delayMsec);
    		
        	List<TagValue> colorTagValues = new ArrayList<TagValue>();
        	if (backgroundColorTagValue != null)
        	{
        		colorTagValues.add(backgroundColorTagValue);
        	}
        	
        	if (backgroundAlphaTagValue != null)
        	{
        		colorTagValues.add(backgroundAlphaTagValue);
        	}
        		    		
    		// Once a layout listener exists, the block below adds the values that are not
    		// interpolated to this list, once.
    		if (!colorTagValues.isEmpty())
        	{
    			if (!fSetCompletionListener)
            	{
            		colorTagValues.addAll(nonInterpolatedValues);
            		// Setting the flag back stops the alpha block below from adding the fixed
            		// values a second time.
            		fSetCompletionListener = true;
            	}

        		// The task raises the refresh count now and lowers it after the delay plus the
        		// duration, for example 200 ms plus 500 ms is 700 ms, so later animations wait
        		// until the colour has settled.
        		ModifyActionTimerTask timerTask = new ModifyActionTimerTask(target, colorTagValues, sandbox);
        		// Applies the final colour and alpha once the transition finishes, after the delay
        		// and the duration.
        		Config.getTimer().schedule(timerTask, delayMsec + durationMsec);        		
        	}
        }
		
		// if the widget supports alpha directly, animate the alpha on the view
    	if (backgroundAlphaTagValue != null && target.supportsDirectAlpha())
    	{
    		// Widgets that support alpha directly get an alpha animation on the view instead of a
    		// background transition.
    		alphaAnimation = RFAnimation.createAlphaAnimation(target, backgroundAlphaTagValue);
    		alphaAnimation.setDuration(durationMsec);
    		alphaAnimation.setStartOffset(delayMsec);
    		
    		// add the alpha to the list of properties to set
    		// when the animations have finished
    		List<TagValue> finishedValues = new ArrayList<TagValue>();
    		finishedValues.add(backgroundAlphaTagValue);
    		if (!fSetCompletionListener)
        	{
    			finishedValues.addAll(nonInterpolatedValues);
        	}
    		// The final alpha is set on the widget now, before the alpha animation plays. The
    		// fixed values are set with it when a listener exists and they were not already given
    		// to the colour task.
    		target.setProperties(finishedValues, target.getSandbox(true));
    	}
		
		if (layoutAnimationSet != null)
        {
        	// The animations start only after every listener and the colour timer have been set
        	// up.
        	Iterator<RFAnimation> animationIter = layoutAnimationSet.iterator();
			while(animationIter.hasNext())			
			{
				RFAnimation rfAnimation = animationIter.next();				
				
				// don't animate a RFWidgetContainer, animate it's subviews
				// unless the animation is a translate animation
				if (rfAnimation.mRFWidget instanceof RFWidgetContainer &&
					!(rfAnimation.mAnimation instanceof TranslateAnimation))
		    	{
		    		// enlarge the frame first, if it gets smaller, we do after the animation
		    		if (rfAnimation.mRFWidget.frameResizedLarger())
		    		{
		    			rfAnimation.mRFWidget.applyLayout();
		    		}
		    	}
		    	else
		    	{			    		
		    		// Non-container widgets and translated containers animate their own view.
		    		rfAnimation.mRFWidget.getView().startAnimation(rfAnimation.mAnimation);
		    	}		    	
			}
        }
		
        if (alphaAnimation != null)
        {
        	// The alpha animation starts last, on the target's view, with the same start offset as
        	// the layout animations.
        	target.getView().startAnimation(alphaAnimation);        	
        }				
	}
	
}
