/*
 * Passes a finished login back to the BillingActivity it was built with: a successful login
 * continues there, and any failure is shown as a toast.
 */
package com.daldavik.aambilling.internal;

import android.widget.Toast;

import com.daldavik.aambilling.AAMLoginListener;
import com.daldavik.aambilling.AAMResult;

final class BillingLoginListener implements AAMLoginListener {
	
	private BillingActivity activity;
	
	BillingLoginListener(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoginCompleted(AAMResult loginResult) {
		switch(loginResult.getResultCode()) {
			// Only result code 0 moves on to access$10300, and every other code shows the message.
			case 0:
				BillingActivity.access$10300(activity);
				break;
			default:
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(activity, "Login error: "+loginResult.getStringMessage(), 0).show();
				break;
		}
	}

}
