package com.ralrodor.android.common;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Skips the whole count asked for unless the stream ends, as BitmapFactory expects of skip.
 */
public class FlushedInputStream extends FilterInputStream {
	
	public FlushedInputStream(InputStream inputStream) {
		super(inputStream);
	}
	
	@Override
	public long skip(long n) throws IOException {
		long totalBytesSkipped = 0L;
		while (totalBytesSkipped < n) {
			long bytesSkipped = in.skip(n - totalBytesSkipped);
			if (bytesSkipped == 0L) {
				if (read() < 0) {
					break;
				}
				bytesSkipped = 1;
			}
			totalBytesSkipped += bytesSkipped;
		}
		return totalBytesSkipped;
	}

}
