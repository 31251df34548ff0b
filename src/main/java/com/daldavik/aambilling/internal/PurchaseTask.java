/*
 * Makes one purchase on a worker thread, passing the activity's current selection al and the
 * stored form values to l.a, and then posts a_3 to the UI thread whatever the result was. Only
 * after that does it decide whether to make a second l.a call, built from the item type data that
 * access$12000 finds for itemId and the current user's h(). The constructor only copies its
 * fifteen arguments, so al is read when run() starts and not when the task is created.
 */
package com.daldavik.aambilling.internal;

final class PurchaseTask extends Thread {
	
	private BillingActivity activity;
	private final String itemId;
	private final String name;
	private final String email;
	private final String phone;
	private final String zip;
	private final boolean shouldRecord;
	private final String extra1;
	private final String extra2;
	private final String extra3;
	private final String token;
	private final String price;
	private final String currency;
	private final String description;
	private final boolean isTest;
	
	PurchaseTask(BillingActivity activity, String itemId, String token, String name, String email, String price, 
			String currency, String description, String phone, String zip, boolean isTest, boolean shouldRecord,
			String extra1, String extra2, String extra3) {
		this.activity = activity;
		this.itemId = itemId;
		this.token = token;
		this.name = name;
		this.email = email;
		this.price = price;
		this.currency = currency;
		this.description = description;
		this.phone = phone;
		this.zip = zip;
		this.isTest = isTest;
		this.shouldRecord = shouldRecord;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.extra3 = extra3;
	}
	
	public final void run() {
		boolean purchaseResult = l.a(this.activity.al, 
				this.itemId, this.token, this.name, this.email, this.price, this.currency, this.description, 
				this.phone, this.zip, this.isTest);
		// a_3 is posted before the second call, so the UI step never waits for it.
		this.activity.runOnUiThread(this.activity.a_3);
		if(this.shouldRecord) {
			// The second call happens when the user's p() is false, or when the purchase returned
			// true. A true p() together with a failed purchase skips it.
			if(!CommonData.currentUser.p() || purchaseResult) {
				// A null result for this itemId also skips the second call.
				g itemType = BillingActivity.access$12000(this.activity, this.itemId);
				if(itemType != null) {
					User currentUser = CommonData.currentUser;
					l.a(itemType.a(),
							this.currency, this.description, this.price, 
							currentUser.h(), this.itemId, this.token, this.name, this.email, this.phone, this.zip,
							this.extra1, this.extra2, this.extra3);
				}
			}
		}
    }
}
