// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
package com.daldavik.aambilling;

public class AAMPurchaseCheckResult extends AAMResult {

	private final boolean itemPurchased;
	private final long remainingSeconds;

	public AAMPurchaseCheckResult(int resultCode) {
		this(resultCode, false, -1);
	}

	AAMPurchaseCheckResult(int resultCode, boolean itemPurchased, long remainingSeconds) {
		super(resultCode, resultCode == 0 ? "OK" : "Not logged in");
		this.itemPurchased = itemPurchased;
		this.remainingSeconds = remainingSeconds;
	}

	public boolean isItemPurchased() {
		return itemPurchased;
	}

	/** -1 when the item has no time limit. */
	public long getRemainingSeconds() {
		return remainingSeconds;
	}
}
