/*
 * Runs the blocking l.b() call on its own thread and then applies the result on the UI thread,
 * because views may only be changed there.
 */
package com.daldavik.aambilling.internal;

import android.view.View;

import java.util.List;

final class ItemsLoadThread extends Thread {
	
	private BillingActivity activity;
	
	ItemsLoadThread(BillingActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		final List<e> items = l.b();
		final ItemsLoadThread thread = this;
		this.activity.runOnUiThread(
			new Runnable() {
				@Override
				public final void run() {
					// A null list means failure: the ak callback, if set, receives l.c(), and the
					// views stay as they were.
					if(items == null) {
						if(thread.activity.ak != null)
							thread.activity.ak.onBuyCreditsCompleted(l.c());
					} else {
						// ah is assigned before access$10500 runs, so that call sees the new list.
						thread.activity.ah = items;
						thread.activity.ai.setVisibility(View.GONE);
						thread.activity.ag.setVisibility(View.VISIBLE);
						
						BillingActivity.access$10500(thread.activity);
					}
				}
			});
	}

}
