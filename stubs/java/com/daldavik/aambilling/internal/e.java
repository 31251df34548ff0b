// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
// A package of credits offered for a card payment.
package com.daldavik.aambilling.internal;

final class e {

	final String id;
	final int credits;
	final String price;
	final String currency;
	final String description;

	e(String id, int credits, String price, String currency) {
		this.id = id;
		this.credits = credits;
		this.price = price;
		this.currency = currency;
		this.description = credits + " credits";
	}

	@Override
	public String toString() {
		return description + " - " + currency + " " + price;
	}
}
