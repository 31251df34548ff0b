// Stand-in for the Google AdMob SDK's AdSize (no registry serves that SDK; ad services are not rebuilt).
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
