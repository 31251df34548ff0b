// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
// Checks a purchase request before the card is tried.
package com.daldavik.aambilling.internal;

final class c {

	private static final c validator = new c();

	static c a() {
		return validator;
	}

	/** True when the item is the package or item being bought, the token the account's and the name given. */
	boolean a(String itemId, String token, String name, boolean isTest) {
		User user = CommonData.currentUser;
		boolean knownItem = BillingActivity.access$12000(null, itemId) != null;
		return knownItem && user != null && user.token.equals(token) && name != null && name.length() > 0;
	}
}
