/*
 * Records named events, writing each to the Android log and, when asked, queueing it for upload.
 * Every entry goes into one static queue shared by all instances, and each entry captures its
 * event name, the current time and the latitude and longitude reported by RFAppShortcode at that
 * moment. logRemote adds entries to the queue. Once the queue holds LOG_QUEUE_LENGTH entries, or
 * an app.ended or app.background event arrives, sendLogToServer wraps the whole queue in an XML
 * document of device details, posts it through WebService and then empties the queue.
 */
package com.dalrilio.viz.actions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.exceptions.RFActionException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.network.WebService;
import com.dalrilio.viz.shortcode.RFAppShortcode;
import com.dalrilio.viz.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RFLogAction extends RFAction
{	
	/**
	 * A batch is sent when the queue reaches this many entries, so raising or lowering it changes
	 * how often uploads happen.
	 */
	protected static int LOG_QUEUE_LENGTH = 25;
	
	/**
	 * Shared by every instance and by the static methods, and created by the first constructor
	 * call, so an RFLogAction must exist before logRemote or createLogXMLString touch it.
	 */
	protected static List<LogInfo> sLogQueue = null;
	/**
	 * Starts true and is passed to sendLogToServer as firstTime for the first batch only; it turns
	 * false once that send returns without throwing.
	 */
	protected static boolean sFirst = true;
	
	/**
	 * Formats each entry's time in toXML; because LogInfo is an inner class, each entry uses the
	 * formatter of the action that created it.
	 */
	protected SimpleDateFormat      mSDF;
	
	public RFLogAction(String onOperation, String condition) throws RFActionException
	{
		super(onOperation, condition);
		
		if (sLogQueue == null)
		{
			sLogQueue = new ArrayList<LogInfo>(LOG_QUEUE_LENGTH);
		}
		
		// Locale.US keeps digits and separators fixed whatever the device locale, and the trailing
		// Z appends the numeric zone offset.
		mSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
	}
	
	public static void logRemote(Activity activity, String eventName)
	{		
		try
		{
			// A throwaway action with no operation or condition supplies the outer instance that
			// LogInfo needs and makes sure the queue exists; any failure, including one from the
			// upload, is only logged.
			RFLogAction logAction = new RFLogAction(null,null);
			logRemote(logAction, activity, eventName);
		}
		catch (Exception ex)
		{
			Utility.LogException("RFAction", ex);
		}
	}
	
	public static void logRemote(RFLogAction logAction, Activity activity, String eventName) throws PackageManager.NameNotFoundException
	{				
		// Entries are timestamped here, when queued, not when the batch is sent.
		LogInfo logInfo = logAction.new LogInfo(eventName);
		sLogQueue.add(logInfo);
		
		// With the length at 25, the 25th queued event triggers the upload; the two lifecycle
		// events flush a partial batch, even a batch of one, so nothing is left waiting when the
		// app ends or goes to the background.
		if (sLogQueue.size() >= LOG_QUEUE_LENGTH || eventName.equals("app.ended") || eventName.equals("app.background") )
		{
			sendLogToServer(activity, sFirst);
			sFirst = false;
			// The queue is cleared only after the send returns; if building or sending the XML
			// throws, the entries stay queued, sFirst stays unchanged, and the next qualifying
			// event sends them again along with the new one.
			sLogQueue.clear();
		}
	}
	
	@Override
	public boolean execute(RFObject rfObject, RFSandbox sandbox) throws RFActionException, RFShortcodeException, Exception
	{					
		// If the base class's execute returns false, nothing is written to the console or queued.
		if (!super.execute(rfObject, sandbox)) {
			return false;
		}
		
		// Remote saving stays off unless save-remotely reads as true and console output stays on
		// unless write-to-console reads as false; a missing event-name logs an empty name.
		boolean fLogRemotely = Utility.getBoolean(getProperties().getStringProperty("save-remotely", "NO"));
		String eventName = getProperties().getStringProperty("event-name", "");
		String writeToConsole = getProperties().getStringProperty("write-to-console", "YES");
		
		if (Utility.getBoolean(writeToConsole))
		{
			Log.i("RFAction", eventName);
		}

		if (fLogRemotely)
		{
			// rfObject supplies the Activity used for the package, device and network queries if
			// this event triggers a send.
			logRemote(this, rfObject.getActivity(), eventName);
		}		
			
		return true;
	}
		
	public static void sendLogToServer(Activity activity, boolean firstTime) throws PackageManager.NameNotFoundException
	{	
		// The XML covers the entire current queue, so the caller must clear the queue afterwards
		// or the same entries are sent again.
		String logString = createLogXMLString(activity, firstTime);

		WebService.logXML(LoadView.getAppCode(), LoadView.getUsername(), LoadView.getPassword(), logString);
	}
	
	public static String createLogXMLString(Activity activity, boolean firstTime) throws PackageManager.NameNotFoundException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<LogActions>\n");
		
		// identify the application
		PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		// versionName comes from this app's own package record; a failed lookup propagates as
		// NameNotFoundException and stops the send.
		String version = pInfo.versionName;
		
		// Network Info
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        String wifiConnected = "NO";
        // A device that reports no Wi-Fi network has none connected.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected())
        {
        	wifiConnected = "YES";
        }
        		
		// Each header field appears once per batch, ahead of all queued actions, and values are
		// inserted into the markup as they are.
		sb.append("\t<applicationcode>"+LoadView.getAppCode()+"</applicationcode>\n");
		sb.append("\t<appkey>"+LoadView.getAppKey()+"</appkey>\n");
		sb.append("\t<applicationversion>"+version+"</applicationversion>\n");
		sb.append("\t<deviceid>"+Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)+"</deviceid>\n");
		sb.append("\t<model>"+Build.MODEL+"</model>\n");
		sb.append("\t<osversion>"+Build.VERSION.RELEASE+"</osversion>\n");
		// The radio type comes from TelephonyManager and is turned into a short label by
		// getNetworkType.
		sb.append("\t<networktype>"+getNetworkType(telephonyManager.getNetworkType())+"</networktype>\n");
		sb.append("\t<wificonnected>"+wifiConnected+"</wificonnected>\n");
		sb.append("\t<language>"+Locale.getDefault().getDisplayLanguage()+"</language>\n");
		sb.append("\t<tablet>"+(LoadView.isTablet() ? "YES" : "NO") +"</tablet>\n");
		sb.append("\t<actions>\n");
		
		// Entries are written in the order they were queued, oldest first.
		Iterator<LogInfo> iter = sLogQueue.iterator();		
		while(iter.hasNext() ) 
		{
			LogInfo logInfo = iter.next();
							
			sb.append(logInfo.toXML());
		}
		sb.append("\t</actions>\n");
		sb.append("</LogActions>\n");
		
		return sb.toString();
	}
	
	/**
	 * Maps TelephonyManager network-type constants to labels; any value without a case here falls
	 * through to default and yields unknown.
	 */
	public static String getNetworkType(int networkType)
	{
		String result;
		
		switch(networkType)
		{
		   case TelephonyManager.NETWORK_TYPE_UNKNOWN: result = "unknown";
	               break;
	        case TelephonyManager.NETWORK_TYPE_GPRS: result = "gprs";
                     break;
	 
	        case TelephonyManager.NETWORK_TYPE_EDGE: result = "edge";
	                 break;
	 
	        case TelephonyManager.NETWORK_TYPE_UMTS: result = "umts";
	                 break;
	 
	         case TelephonyManager.NETWORK_TYPE_CDMA: result = "cdma";
	                  break;
	 
	        case TelephonyManager.NETWORK_TYPE_EVDO_0: result = "evdo0";
	                 break;
	 
	        case TelephonyManager.NETWORK_TYPE_EVDO_A: result = "evdoA";
	                 break;
	 
	        case TelephonyManager.NETWORK_TYPE_1xRTT: result = "1xRTT";
	                 break;
	 
	        case TelephonyManager.NETWORK_TYPE_HSDPA: result = "hsdpa";
	                 break;
	 
	        case TelephonyManager.NETWORK_TYPE_HSUPA: result = "hsupa";
	                 break;
	 
	        case TelephonyManager.NETWORK_TYPE_HSPA: result = "hspa";
	                  break;
	        
	        case TelephonyManager.NETWORK_TYPE_IDEN: result = "iden";
    		          break;
	 
	        default: result = "unknown";
	                 break;
        }
        
        return result;
    }
	
	/**
	 * Holds one queued event; as a non-static inner class it needs an enclosing RFLogAction, which
	 * is why logRemote creates it with logAction.new.
	 */
	protected class LogInfo
	{		
		public String mEventName;
		public Date mDate;
		public float mLatitude;
		public float mLongitude;
		
		public LogInfo(String eventName)
		{
			mEventName = eventName;
			mDate = new Date();
			// The location is whatever RFAppShortcode reports at the moment the entry is created.
			mLatitude = RFAppShortcode.getLatitude();
			mLongitude = RFAppShortcode.getLongitude();
		}
		
		public String toXML()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("\t\t<action>\n");
			sb.append("\t\t\t<datetime>");
			// Both the formatted time and the event name are trimmed of surrounding whitespace
			// before being written.
			sb.append(mSDF.format(mDate).trim());
			sb.append("</datetime>\n");
			sb.append("\t\t\t<event>");
			sb.append(mEventName.trim());
			sb.append("</event>\n");
			sb.append("\t\t\t<latitude>");
			sb.append(Float.toString(mLatitude));
			sb.append("</latitude>\n");
			sb.append("\t\t\t<longitude>");
			sb.append(Float.toString(mLongitude));
			sb.append("</longitude>\n");
			sb.append("\t\t</action>\n");
			
			return sb.toString();
		}		
	}
	
	/************ RFAction methods ***********/
	
	public String getName()
	{
		return "log";
	}
}
