package com.dalrilio.viz;

import android.app.*;
import android.content.*;
import android.content.res.Configuration;
import android.database.sqlite.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.location.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.util.*;
import org.apache.http.*;
import org.apache.http.client.methods.*;
import org.xml.sax.*;
import org.xml.sax.helpers.DefaultHandler;
import com.dalrilio.viz.*;
import com.dalrilio.viz.actions.*;
import com.dalrilio.viz.cache.*;
import com.dalrilio.viz.dataproviders.*;
import com.dalrilio.viz.exceptions.*;
import com.dalrilio.viz.interfaces.*;
import com.dalrilio.viz.listeners.*;
import com.dalrilio.viz.network.*;
import com.dalrilio.viz.parser.*;
import com.dalrilio.viz.shortcode.*;
import com.dalrilio.viz.util.*;
import com.dalrilio.viz.views.*;
import com.dalrilio.viz.widgets.*;
import com.dalrilio.viz.xpath.*;
import com.google.android.maps.*;
import com.google.ads.*;

public class DebuggerThread implements Runnable {
	public DebuggerThread(Activity activity) {  }
	public void run() {  }
}
