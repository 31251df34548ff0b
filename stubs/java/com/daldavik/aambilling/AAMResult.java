// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
package com.daldavik.aambilling;

public class AAMResult {

	private final int resultCode;
	private final String stringMessage;

	public AAMResult(int resultCode, String stringMessage) {
		this.resultCode = resultCode;
		this.stringMessage = stringMessage;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getStringMessage() {
		return stringMessage;
	}
}
