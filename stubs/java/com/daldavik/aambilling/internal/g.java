// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
// What a recorded purchase was for.
package com.daldavik.aambilling.internal;

enum g {
	CREDITS("credits"), ITEM("item");

	private final String type;

	g(String type) {
		this.type = type;
	}

	String a() {
		return type;
	}
}
