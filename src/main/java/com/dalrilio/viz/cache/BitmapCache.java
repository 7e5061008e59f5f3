package com.dalrilio.viz.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrilio.viz.widgets.RFWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images by URL, one file per URL in the app's cache folder: addStream gives the file the downloaded
 * bytes are written to, getBitmap decodes a cached one.
 */
public class BitmapCache {

	protected static final String FOLDER = "bitmapcache";

	protected File mFolder;

	public BitmapCache(Context context) {
		mFolder = new File(context.getCacheDir(), FOLDER);
	}

	public FileOutputStream addStream(String url) throws IOException {
		// The folder is created on each write, since it may not exist yet; mkdirs does nothing
		// when it does.
		mFolder.mkdirs();
		// This replaces any earlier entry for the URL. The caller writes and closes the stream.
		return new FileOutputStream(fileFor(url));
	}

	/**
	 * The cached image for url, or null when it isn't cached (or doesn't decode). The widget and the
	 * last argument are not read.
	 */
	public Bitmap getBitmap(Activity activity, RFWidget widget, String url, Object unused) {
		File file = fileFor(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	protected File fileFor(String url) {
		// Names match TextCache, but the folder differs, so a URL's text and image never share a
		// file.
		return new File(mFolder, TextCache.nameFor(url));
	}
}
