// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
// Its payment service: the credit packages, the card payment (declined unless a test allowed payments)
// and the purchase log.
package com.daldavik.aambilling.internal;

import com.daldavik.aambilling.AAMResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class l {

	private static final List<e> packages = Arrays.asList(
			new e("credits_500", 500, "5.00", "USD"),
			new e("credits_1000", 1000, "10.00", "USD"),
			new e("credits_2500", 2500, "25.00", "USD"));

	static final List<String> purchaseLog = Collections.synchronizedList(new ArrayList<String>());

	private static volatile AAMResult lastResult = new AAMResult(0, "OK");

	/** The credit packages, or null (with the reason in c()) when no account is signed in. */
	static List<e> b() {
		if (CommonData.currentUser == null) {
			lastResult = new AAMResult(5, "Not logged in");
			return null;
		}
		return packages;
	}

	/** The result of the last request. */
	static AAMResult c() {
		return lastResult;
	}

	static e a(String packageId) {
		for (e pkg : packages)
			if (pkg.id.equals(packageId))
				return pkg;
		return null;
	}

	private static boolean pay() {
		if (!CommonData.cardPaymentsAllowed || CommonData.currentUser == null) {
			lastResult = new AAMResult(402, "The card payment was declined");
			return false;
		}
		lastResult = new AAMResult(0, "OK");
		return true;
	}

	/** Pays for a package of credits by card; the credits are added when it goes through. */
	static boolean a(e pkg, String itemId, String token, String name, String email, String price, String currency,
			String description, String phone, String zip, boolean isTest) {
		if (!pay())
			return false;
		CommonData.currentUser.credits += pkg.credits;
		return true;
	}

	/** Pays for the item being bought by card; the item is held for its hours when it goes through. */
	static boolean a(String itemId, String token, String name, String email, String price, String currency,
			String description, String phone, String zip, boolean isTest) {
		if (!pay())
			return false;
		CommonData.currentUser.hold(itemId, CommonData.itemHours);
		return true;
	}

	/** Appends a purchase record to the log. */
	static void a(String type, String currency, String description, String price, String userName, String itemId,
			String token, String name, String email, String phone, String zip, String extra1, String extra2,
			String extra3) {
		purchaseLog.add(type + "|" + currency + "|" + description + "|" + price + "|" + userName + "|" + itemId
				+ "|" + token + "|" + name + "|" + email + "|" + phone + "|" + zip + "|" + extra1 + "|" + extra2
				+ "|" + extra3);
	}
}
