/*
 * Pairs a decoded Bitmap with a URL string; ImageCache stores these keyed by URL.
 */
package com.ralrodor.android.data;

import android.graphics.Bitmap;

public class Image {
	
	private Bitmap bitmap;
	private String url;
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

}
