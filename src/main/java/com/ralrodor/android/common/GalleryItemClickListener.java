/*
 * Callback receiving the item that a gallery selection refers to, with a context.
 */
package com.ralrodor.android.common;

import android.content.Context;

import com.ralrodor.android.data.Item;

public interface GalleryItemClickListener {
	
	void onGalleryItemSelected(Context context, Item item);

}
