/*
 * Wraps an activity indicator view as a widget and lets its properties schedule a timed hide.
 * Properties first pass through the superclass handler. The leftover tags are then scanned here:
 * "animating" is swallowed, "duration" schedules a task on the shared timer from Config, and every
 * other tag goes back to the caller. When the task fires on the timer thread, it posts to the
 * activity's UI thread and sets the widget's view to GONE.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.views.RFActivityIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class RFActivityIndicatorWidget extends RFWidget {

	//********************************************************************************************************
	//CONSTRUCTORS
	//********************************************************************************************************
	public RFActivityIndicatorWidget(Activity activity, boolean fAssignTagValues, String widgetName) {
		super(activity, widgetName);
        // The view is built only when tag values are to be assigned; otherwise mView stays as the
        // superclass leaves it until createView is called.
        if(fAssignTagValues){
        	this.createView(activity);
        }
	}
	
	public void createView(Context context) {
		mView = new RFActivityIndicatorView(this, context);
	}
	
	//********************************************************************************************************
	//OVERRIDES
	//********************************************************************************************************

	@Override
	public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
		
		List<TagValue> unprocessedTagValues;
		tagValues = super.setPropertiesInternal(tagValues, sandbox);
		
		RFActivityIndicatorView indicatorView = ((RFActivityIndicatorView) mView);
		
		TagValue tagValue;
		unprocessedTagValues = new ArrayList<TagValue>();
		for (int iProp = 0; iProp < tagValues.size(); iProp++) {
			tagValue = tagValues.get(iProp);
			//animating is consumed but not applied
			if (tagValue.mTag.equals("animating")) {
			}
			else  //get duration
				if (tagValue.mTag.equals("duration")) {
					// The value is whole seconds, so 3 schedules the hide 3000 ms later, and
					// Integer.parseInt throws NumberFormatException on text such as "1.5". Each
					// duration tag schedules its own task, so repeated passes stack several hides.
					int durationSeconds = Integer.parseInt(tagValue.mValue);
					TerminateActivityIndicatorTimerTask timerTask = new TerminateActivityIndicatorTimerTask(this);
					Config.getTimer().schedule(timerTask, durationSeconds * 1000);
				}
				else
					unprocessedTagValues.add(tagValue);
		}
		return unprocessedTagValues;
	}
	
	//********************************************************************************************************
	//INTERNAL CLASS TerminateActivityIndicatorTimerTask
	//********************************************************************************************************

	//hides the target's view on the UI thread when the timer fires
	private class TerminateActivityIndicatorTimerTask extends TimerTask {

		protected RFWidget mTarget;
		
		public TerminateActivityIndicatorTimerTask(RFWidget target) {
			mTarget = target;
		}
		
		public void run() {
			// Timer tasks run on the timer's background thread, and Android views may only be
			// changed on the UI thread, so the visibility change is posted there.
			mTarget.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mTarget.getView().setVisibility(View.GONE);
				}
			});
		}
	}


}
