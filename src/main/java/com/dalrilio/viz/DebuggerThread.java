package com.dalrilio.viz;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.dalrilio.viz.interfaces.RFActivityInterface;
import com.dalrilio.viz.interfaces.RFObjectMethod;
import com.dalrilio.viz.widgets.RFWidget;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Connects to the debugger at Config.getDebuggerAddress() (host:port) and replays each motion event
 * it sends, in the line format Config.RecordMotionEvent writes, on the named widget of the current
 * view. It ends when the connection fails or closes.
 */
public class DebuggerThread implements Runnable {
	protected static final String TAG = "DebuggerThread";
	protected static final String SEND_MOTION_EVENT = "SendMotionEvent";
	protected Activity mActivity;

	public DebuggerThread(Activity activity) {
		mActivity = activity;
	}

	public void run() {
		String address = Config.getDebuggerAddress();
		// The last colon splits host from port, so a host that holds colons keeps them. A missing
		// address or one without a colon ends the thread.
		int ichColon = (address != null) ? address.lastIndexOf(':') : -1;
		if (ichColon < 0) {
			Log.e(TAG, "debugger address is not host:port: " + address);
			return;
		}
		try {
			Socket socket = new Socket(address.substring(0, ichColon), Integer.parseInt(address.substring(ichColon + 1).trim()));
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
				String line;
				// readLine blocks until the debugger sends a line. Null means the connection
				// closed, which ends the thread.
				while ((line = reader.readLine()) != null) {
					if (line.startsWith(SEND_MOTION_EVENT)) {
						replay(line.substring(SEND_MOTION_EVENT.length()));
					}
				}
			} finally {
				socket.close();
			}
		} catch (IOException ex) {
			Log.i(TAG, "debugger connection ended: " + ex.getMessage());
		} catch (NumberFormatException ex) {
			Log.e(TAG, "bad debugger port in " + address);
		}
	}

	/**
	 * fields: widget unique name, action, time, x, y and the widget's frame (not needed to replay)
	 */
	protected void replay(String fields) {
		// the name may hold commas: the eight numbers are counted from the end
		int ichName = fields.length();
		// Example: "list,row,0,1500,10,20,0,0,320,40" has its eighth comma from the end after
		// "row", so the name is "list,row".
		for (int i = 0; i < 8 && ichName > 0; i++) {
			ichName = fields.lastIndexOf(',', ichName - 1);
		}
		String[] parts = fields.substring(ichName + 1).split(",");
		// ichName is -1 when there are fewer than eight commas and 0 when the name is empty; both
		// are rejected.
		if (ichName <= 0 || parts.length != 8) {
			Log.e(TAG, "bad motion event " + fields);
			return;
		}
		final String name = fields.substring(0, ichName);
		try {
			final int action = Integer.parseInt(parts[0]);
			final float x = Float.parseFloat(parts[2]);
			final float y = Float.parseFloat(parts[3]);
			// Views may only be touched on the UI thread; this thread only reads the socket.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					RFWidget widget = findWidget(name);
					if (widget != null && widget.getView() != null) {
						long now = SystemClock.uptimeMillis();
						// Down time and event time are both now and meta state is 0. The recorded
						// time field is not replayed.
						MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
						widget.getView().dispatchTouchEvent(ev);
						ev.recycle();
					} else {
						Log.e(TAG, "no widget " + name + " for a motion event");
					}
				}
			});
		} catch (NumberFormatException ex) {
			Log.e(TAG, "bad motion event " + fields);
		}
	}

	protected RFWidget findWidget(final String uniqueName) {
		final RFWidget[] found = new RFWidget[1];
		LoadView.applyMethodToObjects(((RFActivityInterface) mActivity).getLoadView().getMainWidget(), new RFObjectMethod() {
			public void run(RFObject target) {
				// The found[0] check keeps the first widget in tree order when names repeat.
				if (found[0] == null && target instanceof RFWidget && uniqueName.equals(((RFWidget) target).getUniqueName())) {
					found[0] = (RFWidget) target;
				}
			}
		});
		return found[0];
	}
}
