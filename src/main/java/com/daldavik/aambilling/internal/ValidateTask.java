/*
 * Runs c.a().a with the stored values on a worker thread and gives the boolean result to
 * access$11700 on the UI thread.
 */
package com.daldavik.aambilling.internal;

final class ValidateTask extends Thread {
	
	private BillingActivity activity;
	private final String itemId;
	private final String token;
	private final String name;
	private final boolean isTest;
	
	ValidateTask(BillingActivity activity, String itemId, String token, String name, boolean isTest) {
		this.activity = activity;
		this.itemId = itemId;
		this.token = token;
		this.name = name;
		this.isTest = isTest;
	}
	
	public final void run() {
		// valid is final so the anonymous Runnable can capture it and pass it on unchanged.
		final boolean valid = c.a().a(this.itemId, this.token, this.name, this.isTest);
		final ValidateTask thread = this;
		this.activity.runOnUiThread(
				new Runnable() {
					@Override
					public final void run() {
						BillingActivity.access$11700(thread.activity, valid);
					}
				});
	}

}
