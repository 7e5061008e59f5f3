/*
 * Touch listener that decides, per event, whether a widget consumes it. A widget with "touch"
 * actions in its hierarchy consumes down and up, and runs the actions on an up near the down
 * point; a container without such actions lets events that land on a subwidget go down the
 * hierarchy; anything else consumes only down and up. Disabled, invisible or self-handling widgets
 * never consume, nor does an up that moved far on both axes.
 */
package com.dalrilio.viz.listeners;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dalrilio.viz.Config;
import com.dalrilio.viz.actions.RFAction;
import com.dalrilio.viz.actions.RFNavigateAction;
import com.dalrilio.viz.interfaces.RFWidgetContainer;
import com.dalrilio.viz.interfaces.RFWidgetHolder;
import com.dalrilio.viz.widgets.RFListDataWidget;
import com.dalrilio.viz.widgets.RFWidget;

import java.util.List;

public class WidgetOnTouchListener implements View.OnTouchListener{

    protected final String TAG = "WidgetOnTouchListener";
    protected int MOVE_THRESHOLD_PIXELS = 20;

    /**
     * Down position, kept between calls so the up can be measured against it.
     */
    protected float mDownX;
    protected float mDownY;


    public WidgetOnTouchListener() {

    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
       boolean fProcessed;

        RFWidget rfWidget = ((RFWidgetHolder) v).getWidget();
        Config.RecordMotionEvent(rfWidget, event);

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        }

        // An up counts as moved only when it is over 20 px away on both axes; dx 30 with dy 5
        // falls through to the checks below.
        if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - mDownX) > MOVE_THRESHOLD_PIXELS && Math.abs(event.getY() - mDownY) > MOVE_THRESHOLD_PIXELS) {
            fProcessed = false;
        } else {

            // With touch debugging on, each down shows the widget's toString text in a toast.
            if (event.getAction() == MotionEvent.ACTION_DOWN && Config.getTouchDebugging()) {
                Toast toast = Toast.makeText(rfWidget.getActivity(), rfWidget.toString(), Toast.LENGTH_LONG);
                toast.show();
            }


            if (rfWidget.handlesEvents()) {
                fProcessed = false;

            } else if (!v.isEnabled() || v.getVisibility() != View.VISIBLE) {
                // propagate to lower layers
                fProcessed = false;

            } else {
                if (rfWidget.hasActionsInHierarchy("touch")) {
                    // The tap window is under 40 px on each axis, but the check above has already
                    // refused an up over 20 px on both axes: dx 30, dy 10 runs the actions, while
                    // dx 30, dy 25 does not.
                    if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - mDownX) < 40 && Math.abs(event.getY() - mDownY) < 40) {
                        // While navigating or with actions pending, nothing runs, yet the up is
                        // still consumed.
                        if (RFNavigateAction.inNavigation()) {
                            // propagate to lower layers

                        } else if (rfWidget.getActionWaitCount() > 0) {
                            // propagate to lower layers

                        } else {
                            rfWidget.getLoadView().initRefresh("Widget Touch " + rfWidget.getId());
                            RFListDataWidget parentListData = RFListDataWidget.getParentListData(rfWidget);
                            if (parentListData != null) {
                                int position = RFListDataWidget.getListDataIndex(rfWidget);
                                parentListData.setSelectedItem(position);
                            }

                            List<RFAction> actions = rfWidget.getActionsInHierarchy("touch");

                            if (actions != null && !actions.isEmpty()) {

                                // The actions may belong to an ancestor, so they run on the widget
                                // in the hierarchy that owns them.
                                RFWidget actionHierarchyWidget = rfWidget.getWidgetInHierarchyWithActions("touch");
                                actionHierarchyWidget.executeActions(actions);
                            }
                        }
                        fProcessed = true;

                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
                        fProcessed = true;

                    }
                    else {
                        fProcessed = false;
                    }

                }
                else if (rfWidget instanceof RFWidgetContainer)
                {
                    RFWidget[] subwidgets = ((RFWidgetContainer)rfWidget).getSubwidgets();
                    Rect frame = new Rect();
                    for (RFWidget subwidget : subwidgets) {
                        View subView = subwidget.getView();
                        if (subView != null)
                        {
                            // Any subwidget whose hit rect contains the event point takes
                            // precedence, whether or not it has actions.
                            subView.getHitRect(frame);

                            if (frame.contains((int)event.getX(), (int)event.getY())) {
                                // propagate event down the widget hierarchy, rather than letting the container handle it
                                return false;
                            }
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
                        fProcessed = true;
                    }
                    else {
                        fProcessed = false;
                    }


                }
                else {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
                        fProcessed = true;

                    }
                    else {
                        fProcessed = false;
                    }

                }
            }
        }
        return fProcessed;

    }


}
