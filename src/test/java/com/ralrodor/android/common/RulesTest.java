/*
 * Plain unit tests for three small rules: server rotation that wraps around, least-recently-used
 * eviction in ImageCache, and FlushedInputStream skipping through a stream whose own skip makes no
 * progress.
 */
package com.ralrodor.android.common;

import static org.junit.Assert.*;

import com.ralrodor.android.data.Image;
import com.ralrodor.android.data.Servers;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

public class RulesTest {

	@Test
	public void serversMoveOnWhenMarkedBadAndWrapAround() {
		Servers servers = new Servers(new String[] { "a", "b" });
		assertEquals("a", servers.getServer());
		servers.markAsBad();
		assertEquals("b", servers.getServer());
		servers.markAsBad();
		assertEquals("a", servers.getServer());
	}

	@Test
	public void imageCacheDropsTheLeastRecentlyUsedPastItsCapacity() {
		ImageCache cache = new ImageCache(2);
		Image a = new Image(), b = new Image(), c = new Image();
		cache.put("a", a);
		cache.put("b", b);
		// Reading "a" makes "b" the least recently used entry, so putting "c" evicts "b" rather
		// than "a".
		assertSame(a, cache.get("a"));
		cache.put("c", c);
		assertNull(cache.get("b"));
		assertSame(a, cache.get("a"));
		assertSame(c, cache.get("c"));
	}

	@Test
	public void flushedInputStreamSkipsTheWholeCountUnlessTheStreamEnds() throws IOException {
		// a stream whose skip moves on nothing, as some network streams do
		FilterInputStream lazy = new FilterInputStream(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5 })) {
			@Override
			public long skip(long n) {
				return 0;
			}
		};
		FlushedInputStream in = new FlushedInputStream(lazy);
		// Each byte is read in place of the inner skip. After 3 bytes are skipped, the next read
		// gives the fourth byte, 4.
		assertEquals(3, in.skip(3));
		assertEquals(4, in.read());
		// Only the fifth byte remains, so asking for 10 skips 1 and stops at the end of the
		// stream.
		assertEquals(1, in.skip(10));
		assertEquals(-1, in.read());
	}
}
