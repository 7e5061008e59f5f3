/*
 * Callbacks reporting that an intent request was cancelled or succeeded with an Intent.
 */
package com.dalrilio.viz.interfaces;

import android.content.Intent;

public interface RFIntentResultRequestInterface {
	public void intentRequestCancelled(); 
	public void intentRequestSucceeded(Intent intent); 
}
