package com.dalrilio.viz.cache;

import android.content.Context;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

import org.xml.sax.InputSource;

/**
 * Text (RFML documents, data) by URL, one file per URL in the app's cache folder. Reads give null when
 * the URL isn't cached or caching is off (LoadView.setAllowCaching).
 */
public class TextCache {

	protected static final String TAG = "TextCache";
	protected static final String FOLDER = "textcache";

	protected File mFolder;

	public TextCache(Context context) {
		mFolder = new File(context.getCacheDir(), FOLDER);
	}

	public void addText(String url, String text) {
		if (text != null) {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			addBytes(url, bytes, bytes.length);
		}
	}

	public void addBytes(String url, byte[] bytes, int length) {
		if (url == null || bytes == null) {
			return;
		}
		mFolder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
			// Only the first length bytes are written, so a caller can pass a larger buffer. A
			// write failure is logged, not thrown.
			out.write(bytes, 0, length);
		} catch (IOException ex) {
			Utility.LogException(TAG, ex);
		}
	}

	public String getXmlText(String url) {
		// Only reads check the switch: addText and addBytes still write while caching is off.
		if (url == null || !LoadView.getAllowCaching()) {
			return null;
		}
		File file = fileFor(url);
		if (!file.exists()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			Utility.LogException(TAG, ex);
			return null;
		}
	}

	public InputSource getInputSource(String url) {
		String text = getXmlText(url);
		return text == null ? null : new InputSource(new StringReader(text));
	}

	/**
	 * Removes the oldest entries until bytesToRemove bytes are freed (or the cache is empty). The two
	 * int arguments before it are passed as 0 by every caller and are not read.
	 */
	public void clearCache(Context context, int unused1, int unused2, int bytesToRemove) {
		// listFiles gives null when the folder doesn't exist yet, so there is nothing to clear.
		File[] files = new File(context.getCacheDir(), FOLDER).listFiles();
		if (files == null) {
			return;
		}
		// Files are sorted oldest first by last-modified time.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File left, File right) {
				return Long.compare(left.lastModified(), right.lastModified());
			}
		});
		long freed = 0;
		// Deletion stops once freed reaches bytesToRemove, so 0 or less deletes nothing. The last
		// file deleted may overshoot, and a file that fails to delete isn't counted.
		for (int i = 0; i < files.length && freed < bytesToRemove; i++) {
			long length = files[i].length();
			if (files[i].delete()) {
				freed += length;
			}
		}
	}

	protected File fileFor(String url) {
		return new File(mFolder, nameFor(url));
	}

	/**
	 * The file name of a URL's entry (its SHA-1 in hex); BitmapCache names its files the same way.
	 */
	static String nameFor(String url) {
		try {
			// A null url throws NullPointerException here.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
			// BigInteger drops leading zero bytes, so %040x pads back to the full 40 hex digits.
			// Without it, a digest starting with 0x00 would give a 38-character name.
			return String.format("%040x", new BigInteger(1, digest));
		} catch (Exception ex) {
			// Every Java platform is required to provide SHA-1, so this is not expected to be
			// reached.
			throw new IllegalStateException(ex);
		}
	}
}
