// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
package com.daldavik.aambilling;

public interface AAMLoginListener {

	void onLoginCompleted(AAMResult loginResult);
}
