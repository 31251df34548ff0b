// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
package com.daldavik.aambilling;

public interface AAMPurchaseListener {

	void onPurchaseCompleted(AAMPurchaseResult purchaseResult);
}
