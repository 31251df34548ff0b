package com.ralrodor.android.common;

import com.ralrodor.android.data.Image;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds at most capacity images by URL; the least recently used one is dropped first.
 */
public class ImageCache {
	
	private final Map<String, Image> images;
	
	public ImageCache(final int capacity) {
		images = new LinkedHashMap<String, Image>(capacity, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Image> eldest) {
				return size() > capacity;
			}
		};
	}
	
	public synchronized Image get(String url) {
		return images.get(url);
	}
	
	public synchronized void put(String url, Image image) {
		images.put(url, image);
	}

}
