/*
 * Reports a cancelled dialog to the BillingActivity by calling access$9400 with 0, the same value
 * DialogOkListener sends.
 */
package com.daldavik.aambilling.internal;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	
	private BillingActivity activity;

	DialogCancelListener(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		BillingActivity.access$9400(this.activity, 0);
	}

}
