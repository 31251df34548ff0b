// Stand-in for the Google AdMob SDK's AdRequest (no registry serves that SDK; ad services are not rebuilt).
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
