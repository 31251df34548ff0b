// Stand-in for the Reporo ad SDK's ReporoAdListener (no registry serves that SDK; ad services are not rebuilt).
package com.reporo.android.ads;

public interface ReporoAdListener {

	void onAdFailed(AdView ad);

	void onAdReceived(AdView ad);

	void onInterstitialFailed(InterstitialAd ad);

	void onInterstitialRecieved(InterstitialAd ad);
}
