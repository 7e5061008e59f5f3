/*
 * Click listener that runs a widget's own "touch" actions. A click does nothing when the widget
 * handles events itself, its view is disabled or not visible, a navigation is in progress, or the
 * widget has actions waiting. Otherwise it starts a load-view refresh, selects the widget's row
 * when it sits inside list data, and executes the actions if there are any.
 */
package com.dalrilio.viz.listeners;

import android.view.View;

import com.dalrilio.viz.actions.RFAction;
import com.dalrilio.viz.actions.RFNavigateAction;
import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.widgets.RFListDataWidget;
import com.dalrilio.viz.widgets.RFWidget;

import java.util.List;

public class WidgetOnClickListener implements View.OnClickListener{

    protected final String TAG = "WidgetOnTouchListener";
    protected int MOVE_THRESHOLD_PIXELS = 20;
    protected float mDownX;
    protected float mDownY;


    public WidgetOnClickListener() {

    }

    @Override
    public void onClick(View v) {
        // The clicked view must implement RFWidgetHolder; the cast fails otherwise.
        RFWidget rfWidget = ((RFWidgetHolder) v).getWidget();
        if (rfWidget.handlesEvents()) {

        }
        else if (!v.isEnabled() || v.getVisibility() != View.VISIBLE) {
            // propagate to lower layers

        }
        else if  (RFNavigateAction.inNavigation()) {
            // propagate to lower layers

        }
        else if (rfWidget.getActionWaitCount() > 0) {
            // propagate to lower layers

        }
        else {
            rfWidget.getLoadView().initRefresh("Widget Touch " + rfWidget.getId());
            RFListDataWidget parentListData = RFListDataWidget.getParentListData(rfWidget);
            if(parentListData != null){
                int position = RFListDataWidget.getListDataIndex(rfWidget);
                parentListData.setSelectedItem(position);
            }

            List<RFAction> actions = rfWidget.getActions("touch");

            if (actions != null && !actions.isEmpty()) {
                rfWidget.executeActions(actions);

            }
        }
    }
}
