/*
 * Stores the tapped list entry as the activity's current selection al, then hands control to
 * access$10600.
 */
package com.daldavik.aambilling.internal;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	
	private BillingActivity activity;
	
	ItemClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is used directly as an index into ah, so ah must be in the same order
		// as the rows shown.
		this.activity.al = (e) this.activity.ah.get(position);
		
		BillingActivity.access$10600(this.activity);
	}

}
