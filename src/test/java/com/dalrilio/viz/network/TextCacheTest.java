/*
 * Checks that text and bytes stored under a URL by one TextCache can be read back through a second
 * TextCache on the same context, that an unknown URL gives null, and that nothing comes back while
 * caching is switched off. The second test stores three equal entries at spaced times and clears
 * the cache by a byte count, expecting the oldest entries to go first.
 */
package com.dalrilio.viz.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.cache.TextCache;

import java.io.BufferedReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The text cache that remote views, user widgets and data sources are kept in.
 */
@RunWith(RobolectricTestRunner.class)
public class TextCacheTest {

	@Test
	public void textComesBackByItsUrl() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TextCache cache = new TextCache(context);
		cache.addText("http://127.0.0.1/view.xml", "<rfapp>\u00e9</rfapp>");
		byte[] bytes = "<data/>xyz".getBytes("utf-8");
		// The length 7 keeps only the first seven bytes, "<data/>", so the first line read back
		// ends before "xyz".
		cache.addBytes("http://127.0.0.1/data.xml", bytes, 7);

		// A new instance on the same context still finds the entries, so they are not held only in
		// the first object.
		TextCache later = new TextCache(context);
		assertEquals("<rfapp>\u00e9</rfapp>", later.getXmlText("http://127.0.0.1/view.xml"));
		assertEquals("<data/>", new BufferedReader(later.getInputSource("http://127.0.0.1/data.xml").getCharacterStream()).readLine());
		assertNull(later.getXmlText("http://127.0.0.1/other.xml"));
		assertNull(later.getInputSource("http://127.0.0.1/other.xml"));

		// with caching off (an app's allow-cache NO, or the cleared cache) nothing comes back
		LoadView.setAllowCaching(false);
		try {
			assertNull(later.getXmlText("http://127.0.0.1/view.xml"));
		} finally {
			// The switch is static, so it is turned back on even when the assertion fails, or
			// later tests would see an empty cache.
			LoadView.setAllowCaching(true);
		}
	}

	@Test
	public void clearCacheRemovesTheOldestEntriesUntilTheBytesAreFreed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TextCache cache = new TextCache(context);
		String text = "0123456789";
		for (int i = 0; i < 3; i++) {
			cache.addText("http://127.0.0.1/" + i, text);
			// The pauses space the three additions out in time, which the oldest-first clearing
			// below depends on.
			Thread.sleep(20);
		}

		// Each entry is ten characters: removing entry 0 frees 10 bytes, short of 11, so entry 1
		// goes too (20 bytes) and entry 2 stays.
		cache.clearCache(context, 0, 0, 11);
		assertNull(cache.getXmlText("http://127.0.0.1/0"));
		assertNull(cache.getXmlText("http://127.0.0.1/1"));
		assertEquals(text, cache.getXmlText("http://127.0.0.1/2"));

		// A target far above the 30 bytes stored removes the last entry as well.
		cache.clearCache(context, 0, 0, 5 * 1024 * 1024);
		assertNull(cache.getXmlText("http://127.0.0.1/2"));
	}
}
