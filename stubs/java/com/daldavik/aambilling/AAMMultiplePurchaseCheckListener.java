// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
package com.daldavik.aambilling;

import java.util.List;

public interface AAMMultiplePurchaseCheckListener {

	void onPurchaseCheckCompleted(AAMResult result, List<AAMPurchaseCheckResult> results);
}
