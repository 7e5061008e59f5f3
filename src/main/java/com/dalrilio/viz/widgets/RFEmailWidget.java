/*
 * Opens the device's mail composer with a subject, body text and recipient taken from widget
 * properties. The properties pass stores message-html, message-text, subject and to in fields and
 * returns everything else. execute then builds an ACTION_SEND intent from whichever fields are set
 * and starts it from the parent's activity. When that activity reports a result,
 * handleActivityResult runs the widget's send-success actions.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFActivityInterface;

import java.util.ArrayList;
import java.util.List;

public class RFEmailWidget extends RFWidget {

	//********************************************************************************************************
    //Member Variables
    //********************************************************************************************************


    protected String mMessageHtml;
    /**
     * All four fields are null until their property arrives, and each keeps its last value across
     * passes.
     */
    protected String mMessageText;
    protected String mSubject;
    protected String mTo;

    //********************************************************************************************************
    //CONSTRUCTORS
    //********************************************************************************************************
    public RFEmailWidget(Activity activity, boolean fAssignTagValues, String name) throws RFShortcodeException {
        // fAssignTagValues is forwarded to the superclass constructor, and createView is empty, so
        // the widget has no view of its own.
        super(activity, fAssignTagValues, name);
    }

    @Override
    public void createView(Context context) {

    }

    public void launchEmail(){

        Activity activity = getParent().getActivity();

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The MIME type is set in order: text/plain by default, then text/html when there is a
        // recipient. So with a to address the final type is text/html, even when only plain text
        // is set.
        emailIntent.setType("text/plain");

        if(mMessageText != null){
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mMessageText);
            emailIntent.setType("text/plain");
        }
        if(mSubject != null){
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSubject);
        }

        if(mTo != null){
            // EXTRA_EMAIL takes an array, so the single address is wrapped; a comma-separated
            // string stays as one element.
            String[] email = new String[]{mTo};
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
            emailIntent.setType("text/html");
        }

        ((RFActivityInterface)activity).getLoadView();

        // Uses the parent's activity, so a parent is needed; its result comes back through
        // handleActivityResult.
        activity.startActivityForResult(emailIntent, 0);
    }

    //********************************************************************************************************
    //OVERRIDES
    //********************************************************************************************************

    @Override
    public List<TagValue> setPropertiesInternal(List<TagValue> tagValues, RFSandbox sandbox) throws RFShortcodeException {
        List<TagValue> unprocessedTagValues;

        tagValues = super.setPropertiesInternal(tagValues, sandbox);

        //pre-process properties that can be used to extract data that needs to be handled later
        TagValue tagValue;
        unprocessedTagValues = new ArrayList<TagValue>();
        for(int iProp = 0; iProp < tagValues.size(); iProp++) {
            tagValue = tagValues.get(iProp);
            if(tagValue.mTag.equals("message-html")) {
                mMessageHtml = tagValue.mValue;
            }
            else if(tagValue.mTag.equals("message-text")) {
                mMessageText = tagValue.mValue;
            }
            else if(tagValue.mTag.equals("subject")) {
                mSubject = tagValue.mValue;
            }
            else if(tagValue.mTag.equals("to")) {
                mTo = tagValue.mValue;
            }
            else
                unprocessedTagValues.add(tagValue);
        }

        return unprocessedTagValues;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        // Runs send-success whatever the request or result code is, including when the composer is
        // cancelled.
        this.executeMatchingActions("send-success");
    }

    @Override
    public boolean executeOnLoad() { return true; }

    @Override
    public boolean autoExecute(List<TagValue> tagValues) { return true; }

    @Override
    public boolean execute(RFObject callingObject) throws Exception {
        // Each call opens a new composer and reports success.
        launchEmail();
        return true;
    }
}
