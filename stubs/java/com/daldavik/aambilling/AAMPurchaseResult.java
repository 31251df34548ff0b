// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
package com.daldavik.aambilling;

public class AAMPurchaseResult extends AAMResult {

	public AAMPurchaseResult(int resultCode, String stringMessage) {
		super(resultCode, stringMessage);
	}
}
