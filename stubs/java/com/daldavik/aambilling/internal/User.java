// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
// An account of the stand-in: a new one has 0 credits and no purchases.
package com.daldavik.aambilling.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class User {

	public static final long NOT_HELD = -2;

	private final String name;
	public final String password;
	public final String token = UUID.randomUUID().toString();
	public int credits = 0;
	// token -> expiry time in ms, or -1 for no time limit
	private final Map<String, Long> holdings = new HashMap<String, Long>();

	public User(String name, String password) {
		this.name = name;
		this.password = password;
	}

	/** Whether this is a sandbox account. */
	public boolean p() {
		return CommonData.sandbox;
	}

	/** The account's name. */
	public String h() {
		return name;
	}

	public synchronized void hold(String itemToken, int hours) {
		holdings.put(itemToken, hours > 0 ? System.currentTimeMillis() + hours * 3600000L : -1L);
	}

	/** The seconds left on a held item, -1 for no time limit, NOT_HELD when not held or run out. */
	public synchronized long remainingSeconds(String itemToken) {
		Long expiry = holdings.get(itemToken);
		if (expiry == null)
			return NOT_HELD;
		if (expiry == -1L)
			return -1;
		long left = (expiry - System.currentTimeMillis()) / 1000;
		return left > 0 ? left : NOT_HELD;
	}
}
