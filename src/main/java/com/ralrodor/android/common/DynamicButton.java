/*
 * A plain View holding a name, an action and up to two action arguments for its caller to read
 * back. setName also sets the background to the drawable resource of that name, looked up through
 * Resources, which must have been initialized first.
 */
package com.ralrodor.android.common;

import android.content.Context;
import android.view.View;

/**
 * A menu button drawn by the drawable of its name, carrying the action that
 * AppCommons.handleAction runs for it.
 */
public class DynamicButton extends View {
	
	private String name = "";
	private String action = null;
	private String actionArg0 = null;
	private String actionArg1 = null;
	
	public DynamicButton(Context context) {
		super(context);
	}
	
	public void setName(Context context, String name) {
		this.name = name;
		// Resources.getDrawable returns null for an unknown name, which clears the background.
		setBackgroundDrawable(Resources.instance().getDrawable(name));
	}
	
	public String getName() {
		return name;
	}
	
	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public String getActionArg0() {
		return actionArg0;
	}
	
	public void setActionArg0(String actionArg0) {
		this.actionArg0 = actionArg0;
	}
	
	public String getActionArg1() {
		return actionArg1;
	}
	
	public void setActionArg1(String actionArg1) {
		this.actionArg1 = actionArg1;
	}

}
