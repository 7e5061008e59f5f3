/*
 * Gives RFButtonWidget views pressed feedback and runs their touch actions. A press darkens the
 * background, and a release restores it and executes the widget's touch actions. A cancel restores
 * it without any action. Press and release do nothing while navigation is under way or while the
 * button still has actions waiting.
 */
package com.dalrilio.viz.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.dalrilio.viz.actions.RFAction;
import com.dalrilio.viz.actions.RFNavigateAction;
import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.RFButtonWidget;

import java.util.List;

/**
 * generic onTouch listener for all RFButtonWidgets
 *
 */
public class ButtonOnTouchListener implements View.OnTouchListener {

	protected final String TAG = "ButtonTouchListener";
	
	public ButtonOnTouchListener() {
		super();
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// The view must be an RFWidgetHolder holding an RFButtonWidget, or these casts throw.
		RFButtonWidget button = (RFButtonWidget)((RFWidgetHolder)v).getWidget();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	if(!RFNavigateAction.inNavigation() && button.getActionWaitCount() == 0) {
        		int color = button.getBackgroundColor();
	        	int darkerColor = Utility.darken(color);
	        	
	        	button.applyBackgroundColor(darkerColor);
	            
				v.invalidate();
        	}			
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
        	if(!RFNavigateAction.inNavigation() && button.getActionWaitCount() == 0) {
				// The refresh is started before the colour change and the actions.
				button.getLoadView().initRefresh("Button Touch");
        		int color = button.getBackgroundColor();
	            button.applyBackgroundColor(color);
	            
				v.invalidate();
				
				List<RFAction> actionList = button.getActionsInHierarchy("touch");
				// A null or empty list runs nothing.
				if(actionList != null && ! actionList.isEmpty()) {
					button.executeActions(actionList);
				}
        	}
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancelled press runs no action but undoes the darkening as a release does.
			button.applyBackgroundColor(button.getBackgroundColor());
			v.invalidate();
		}
		// Returning true for every event, the down included, keeps the rest of the gesture coming
		// to this listener.
		return true;
	}

}
