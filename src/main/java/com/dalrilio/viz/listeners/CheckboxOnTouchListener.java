/*
 * Toggles RFCheckbox views on release and runs their actions. The toggle happens only when no
 * navigation is under way and the widget has no actions waiting. The touch actions run first, then
 * the did-select or did-unselect actions. All other events are consumed with no effect.
 */
package com.dalrilio.viz.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.dalrilio.viz.actions.RFAction;
import com.dalrilio.viz.actions.RFNavigateAction;
import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.views.RFCheckbox;
import com.dalrilio.viz.widgets.RFCheckboxWidget;

import java.util.List;

/**
 * generic onTouch listener for all RFCheckboxWidgets
 *
 */
public class CheckboxOnTouchListener implements View.OnTouchListener {

	protected final String TAG = "CheckboxOnTouchListener";
	
	public CheckboxOnTouchListener() {
		super();
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// The view must be an RFWidgetHolder whose widget is an RFCheckboxWidget with an
		// RFCheckbox view, or these casts throw.
		RFCheckboxWidget checkBoxWidget = (RFCheckboxWidget)((RFWidgetHolder)v).getWidget();
		RFCheckbox checkBox = (RFCheckbox)checkBoxWidget.getView();
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
        	if(!RFNavigateAction.inNavigation() && checkBoxWidget.getActionWaitCount() == 0) {
				checkBoxWidget.getLoadView().initRefresh("Button Touch");
				checkBox.setChecked(!checkBox.isChecked());
				
				List<RFAction> actionList = checkBoxWidget.getActionsInHierarchy("touch");
				if(actionList != null && ! actionList.isEmpty()) {
					checkBoxWidget.executeActions(actionList);
				}
	            
				// The state is read after the touch actions, so the select event follows whatever
				// state they leave. For example, an unchecked box becomes checked and, if the
				// actions leave it so, did-select runs.
				if(checkBox.isChecked()) {
					checkBoxWidget.executeMatchingActions("did-select");
				}
				else {
					checkBoxWidget.executeMatchingActions("did-unselect");
				}
        	}
		}
		return true;
	}
}
