/*
 * Process-wide lookup of app resources by name: init stores a context in a static instance, and
 * each getter resolves the name to an id in the context's own package, treating id 0 as absent.
 * instance() returns null until init has run, and calling init again replaces the context.
 */
package com.ralrodor.android.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the app's own Android resources by name. Each getter returns null when no resource of
 * that name exists.
 */
public class Resources {
	
	private static Resources resources = null;
	
	private Context context = null;
	
	private Resources(Context context) {
		this.context = context;
	}
	
	public static void init(Context context) {
		resources = new Resources(context);
	}
	
	public static Resources instance() {
		return resources;
	}
	
	private int getId(String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	public String getString(String name) {
		int id = getId(name, "string");
		return (id == 0) ? null : context.getString(id);
	}
	
	public String[] getStringArray(String name) {
		int id = getId(name, "array");
		return (id == 0) ? null : context.getResources().getStringArray(id);
	}
	
	public Drawable getDrawable(String name) {
		int id = getId(name, "drawable");
		return (id == 0) ? null : context.getResources().getDrawable(id);
	}

}
