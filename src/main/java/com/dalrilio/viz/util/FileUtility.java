package com.dalrilio.viz.util;

import android.content.Context;

import com.dalrilio.viz.RFConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static file helpers: docs:// and cache:// locations, reading streams, unzipping.
 */
public class FileUtility {
	protected static final String TAG = "FileUtility";

	// the last part of a location: "docs://a/b.zip" gives "b.zip"
	public static String getFileName(String location) {
		// With no '/' lastIndexOf gives -1, so the whole location comes back: "b.zip" gives
		// "b.zip".
		return location.substring(location.lastIndexOf('/') + 1);
	}

	/**
	 * The folder of a location, ending with '/': docs:// is under the app's files folder, cache://
	 * under its cache folder, file:// and other paths are taken as they are. getFilePath(l) +
	 * getFileName(l) is the full path.
	 */
	public static String getFilePath(String location, Context context) {
		String base = "";
		String path = location;
		if (location.startsWith(RFConstants.DOC_PREFIX)) {
			base = context.getFilesDir().getPath() + "/";
			path = location.substring(RFConstants.DOC_PREFIX.length());
		} else if (location.startsWith(RFConstants.CACHE_PREFIX)) {
			base = context.getCacheDir().getPath() + "/";
			path = location.substring(RFConstants.CACHE_PREFIX.length());
		} else if (location.startsWith(RFConstants.FILE_PREFIX)) {
			path = location.substring(RFConstants.FILE_PREFIX.length());
		}
		return base + path.substring(0, path.lastIndexOf('/') + 1);
	}

	// reads up to length bytes (fewer when the stream ends first) as UTF-8 text
	public static String readToFixedSizeString(InputStream is, int length) throws IOException {
		byte[] bytes = new byte[length];
		int count = 0;
		// InputStream.read may return fewer bytes than asked, so reading goes on until length is
		// filled or read gives -1 at the end.
		while (count < length) {
			int read = is.read(bytes, count, length - count);
			if (read < 0) {
				break;
			}
			count += read;
		}
		// Only the count bytes read are decoded, so a short stream gives a shorter string.
		return new String(bytes, 0, count, RFConstants.UTF_8);
	}

	// reads the stream to its end as UTF-8 text
	public static String readToString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(is, bos);
		return bos.toString(RFConstants.UTF_8);
	}

	/**
	 * Extracts the zip file archive into the folder location (made when missing). False when the
	 * archive doesn't exist.
	 */
	public static boolean unzip(String archive, String location) throws IOException {
		File archiveFile = new File(archive);
		if (!archiveFile.isFile()) {
			return false;
		}
		File folder = new File(location);
		// mkdirs is false when the folder already exists, so its result is not checked.
		folder.mkdirs();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(archiveFile));
		try {
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// An entry can come before its folder's own entry, so each file makes its
					// parent folders first.
					file.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(file);
					try {
						// copy stops at the end of the current entry, where ZipInputStream.read
						// gives -1; getNextEntry then moves on.
						copy(zis, os);
					} finally {
						// Closed in finally so a failed write doesn't leave the file open.
						os.close();
					}
				}
			}
		} finally {
			zis.close();
		}
		return true;
	}

	protected static void copy(InputStream is, OutputStream os) throws IOException {
		// Copies until read gives -1; neither stream is closed here.
		byte[] buffer = new byte[8192];
		for (int count = is.read(buffer); count != -1; count = is.read(buffer)) {
			os.write(buffer, 0, count);
		}
	}
}
