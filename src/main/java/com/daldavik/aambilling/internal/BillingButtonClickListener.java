/*
 * Forwards a button click to the BillingActivity it was built with by calling access$9400 on it
 * with the value 5.
 */
package com.daldavik.aambilling.internal;

import android.view.View;

final class BillingButtonClickListener implements View.OnClickListener {
	
	private BillingActivity activity;
	
	BillingButtonClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		BillingActivity.access$9400(this.activity, 5);
	}

}
