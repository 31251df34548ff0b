/*
 * Sends 0 to the BillingActivity's access$9400 when a dialog button is pressed, and it ignores
 * which button that was.
 */
package com.daldavik.aambilling.internal;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
	
	private BillingActivity activity;
	
	DialogOkListener(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BillingActivity.access$9400(this.activity, 0);
	}

}
