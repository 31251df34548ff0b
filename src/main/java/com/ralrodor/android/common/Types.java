/*
 * String constants naming actions and item list types; each value equals its constant's name, so
 * they are compared with equals.
 */
package com.ralrodor.android.common;

public class Types {
	
	public static final String ACTION_NONE = "ACTION_NONE";	
	public static final String ACTION_HTML = "ACTION_HTML";	
	public static final String ACTION_HTML_CONTENT = "ACTION_HTML_CONTENT";	
	public static final String ACTION_HTML_URL = "ACTION_HTML_URL";
	public static final String ACTION_HTML_FILE = "ACTION_HTML_FILE";	
	public static final String ACTION_CATEGORIES = "ACTION_CATEGORIES";	
	public static final String ACTION_ITEMS = "ACTION_ITEMS";	
	/**
	 * ThumbnailGalleryView picks sizes for the new, popular and favorites types; any other type,
	 * such as ACTION_ITEMS_CATEGORY or ACTION_ITEMS_PURCHASED, falls back to the category sizes.
	 */
	public static final String ACTION_ITEMS_NEW = "ACTION_ITEMS_NEW";	
	public static final String ACTION_ITEMS_POPULAR = "ACTION_ITEMS_POPULAR";
	public static final String ACTION_ITEMS_FAVORITES = "ACTION_ITEMS_FAVORITES";
	public static final String ACTION_ITEMS_CATEGORY = "ACTION_ITEMS_CATEGORY";
	public static final String ACTION_ITEMS_NONE = "ACTION_ITEMS_NONE";
	public static final String ACTION_ITEMS_PURCHASED = "ACTION_ITEMS_PURCHASED";
	public static final String ACTION_FINISH = "ACTION_FINISH";
	public static final String ACTION_BUY_APP = "ACTION_BUY_APP";
	public static final String ACTION_SHARE = "ACTION_SHARE";
	public static final String ACTION_LOGIN = "ACTION_LOGIN";
	public static final String ACTION_MAINMENU = "ACTION_MAINMENU";
	public static final String ACTION_SECONDARYMENU = "ACTION_SECONDARYMENU";

}
