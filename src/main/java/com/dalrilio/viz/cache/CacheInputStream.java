package com.dalrilio.viz.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes the bytes of a stream through while keeping a copy: in memory (getCacheBuffer) or written to
 * a given stream, which the caller closes.
 */
public class CacheInputStream extends InputStream {

	protected InputStream mStream;
	protected OutputStream mCacheOut;
	protected ByteArrayOutputStream mCacheBuffer = null;

	public CacheInputStream(InputStream is, int contentLength) {
		mStream = is;
		// The buffer is presized to the content length when that is known. A length of 0 or -1
		// (unknown) starts it at 8192 bytes.
		mCacheBuffer = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 8192);
		mCacheOut = mCacheBuffer;
	}

	/**
	 * With this constructor getCacheBuffer gives null; the copy goes only to cacheOut.
	 */
	public CacheInputStream(InputStream is, OutputStream cacheOut) {
		mStream = is;
		mCacheOut = cacheOut;
	}

	/**
	 * The bytes read so far when the copy is kept in memory, else null.
	 */
	public byte[] getCacheBuffer() {
		return mCacheBuffer == null ? null : mCacheBuffer.toByteArray();
	}

	@Override
	public int read() throws IOException {
		int b = mStream.read();
		if (b != -1) {
			// Only bytes actually read are copied; end of stream (-1) writes nothing.
			mCacheOut.write(b);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count = mStream.read(buffer, offset, length);
		// A read of 0 bytes or -1 copies nothing.
		if (count > 0) {
			mCacheOut.write(buffer, offset, count);
		}
		return count;
	}

	@Override
	public int available() throws IOException {
		return mStream.available();
	}

	@Override
	public void close() throws IOException {
		// Only the source is closed. The copy stream stays open for its owner.
		mStream.close();
	}
}
