/*
 * Reads the payment form and asks access$9500 to check it. On failure it shows the returned text
 * as a short toast, and on success it hands the values on to access$9600.
 */
package com.daldavik.aambilling.internal;

import android.view.View;
import android.widget.Toast;

final class SubmitClickListener implements View.OnClickListener {
	
	private BillingActivity activity;
	
	SubmitClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		String username = this.activity.n.getText().toString();
		String password = this.activity.o.getText().toString();
		String cardNumber = this.activity.p_2.getText().toString();
		String cardName = this.activity.q.getText().toString();
		String expiryMonth = this.activity.r.getText().toString();
		String expiryYear = this.activity.s.getText().toString();
		boolean purchaseWorldwide = this.activity.t.isChecked();

		// A non-null string means a check failed and is the message shown to the user, while null
		// lets the flow continue.
		String requiredFieldsError = BillingActivity.access$9500(username, password, cardNumber, cardName, 
				expiryMonth, expiryYear, purchaseWorldwide);
		if(requiredFieldsError != null)
			Toast.makeText(this.activity, requiredFieldsError, Toast.LENGTH_SHORT).show();
		else {
			// The u checkbox is read only after the checks pass, and its state goes on as
			// shouldRecord.
			boolean shouldRecord = this.activity.u.isChecked();
			// the third field only takes part in validation
			BillingActivity.access$9600(this.activity, username, password, 
					cardName, expiryMonth, expiryYear, shouldRecord);
		}
	}

}
