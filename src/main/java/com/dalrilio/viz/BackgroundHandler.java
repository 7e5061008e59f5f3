package com.dalrilio.viz;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Takes the messages of a request for another handler and runs that handler's handleMessage on a
 * background thread, so the response is read and parsed off the UI thread (the handler posts its UI
 * work with runOnUiThread).
 */
public class BackgroundHandler extends Handler {
	protected static final String TAG = "BackgroundHandler";
	protected static HandlerThread sThread;

	protected Handler mHandler;

	public BackgroundHandler(Handler handler) {
		super(getBackgroundLooper());
		mHandler = handler;
	}

	// the looper of the one background thread, started when first needed
	protected static synchronized Looper getBackgroundLooper() {
		// A thread that has ended is replaced, so a handler made later still gets a running
		// looper. All handlers share one thread and run in turn.
		if (sThread == null || !sThread.isAlive()) {
			sThread = new HandlerThread(TAG);
			sThread.start();
		}
		return sThread.getLooper();
	}

	@Override
	public void handleMessage(Message msg) {
		// The other handler's code runs on this background thread; that handler's own looper plays
		// no part here.
		mHandler.handleMessage(msg);
	}
}
