/*
 * Gives a DynamicButton pressed-state feedback and fires its action. While a finger is down or
 * moving, the background switches between the name + "_pushed" drawable and the plain drawable,
 * depending on whether the touch lies inside the view bounds. On release inside those bounds, the
 * button's action and its two arguments go to AppCommons.handleAction with the stored activity.
 */
package com.ralrodor.android.common;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class DynamicButtonHandler implements View.OnTouchListener{
	Activity activity = null;
	
	public DynamicButtonHandler(Activity activity)
	{
		this.activity = activity;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		Resources resources = Resources.instance();
		
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// The cast means this listener may only be attached to DynamicButton views.
			DynamicButton button = (DynamicButton) v;
			
			if(isInsideRect(event.getRawX(), event.getRawY(), v))
			{
				if(button.getName().length() != 0) 
				{
					button.setBackgroundDrawable(resources.getDrawable(button.getName() + "_pushed"));
					consumed = true;
				}
			}
			else
			{
				if(button.getName().length() != 0) 
				{
					button.setBackgroundDrawable(resources.getDrawable(button.getName()));
					consumed = true;
				}
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			DynamicButton button = (DynamicButton) v;
			
			if(isInsideRect(event.getRawX(), event.getRawY(), v))
			{
				consumed = AppCommons.handleAction(button, activity, button.getAction(), button.getActionArg0(), button.getActionArg1());
			}
			
			// The plain drawable is restored on every release, inside or outside, so the button
			// does not stay pushed; with an empty name no drawable changes and the result rests
			// only on handleAction.
			if(button.getName().length() != 0) 
			{
				button.setBackgroundDrawable(resources.getDrawable(button.getName()));
				consumed = true;
			}
		}
		
		return consumed;
	}
	
	private boolean isInsideRect(float x, float y, View view)
	{
		// Raw event coordinates are compared with the view's left, right, top and bottom,
		// inclusive at all four edges.
		return (x >= view.getLeft() && x <= view.getRight() && y >= view.getTop() && y <= view.getBottom())?true:false; 
	}

}
