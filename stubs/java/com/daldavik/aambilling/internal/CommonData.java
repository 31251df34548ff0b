// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
// The stand-in's state: its accounts in memory, the signed-in one, and the request the billing screen serves.
package com.daldavik.aambilling.internal;

import com.daldavik.aambilling.AAMBuyCreditsListener;
import com.daldavik.aambilling.AAMPurchaseListener;

import java.util.HashMap;
import java.util.Map;

public final class CommonData {

	public static User currentUser = null;
	public static final Map<String, User> accounts = new HashMap<String, User>();
	public static volatile boolean cardPaymentsAllowed = false;
	static boolean sandbox = false;

	// the request the billing screen serves: credits, or one item
	static AAMBuyCreditsListener buyCreditsListener = null;
	static AAMPurchaseListener purchaseListener = null;
	static String itemToken = null;
	static String itemDescription = null;
	static int itemCredits = 0;
	static int itemHours = 0;

	private CommonData() {
	}

	public static void reset(boolean sandboxAccounts) {
		sandbox = sandboxAccounts;
		currentUser = null;
		accounts.clear();
		startBuyCredits(null);
	}

	public static void startBuyCredits(AAMBuyCreditsListener listener) {
		buyCreditsListener = listener;
		purchaseListener = null;
		itemToken = null;
		itemDescription = null;
		itemCredits = 0;
		itemHours = 0;
	}

	public static void startItemPurchase(AAMPurchaseListener listener, String token, String description,
			int credits, int hours) {
		startBuyCredits(null);
		purchaseListener = listener;
		itemToken = token;
		itemDescription = description;
		itemCredits = credits;
		itemHours = hours;
	}
}
