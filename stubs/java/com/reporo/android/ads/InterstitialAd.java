// Stand-in for the Reporo ad SDK's InterstitialAd (no registry serves that SDK; ad services are not rebuilt).
package com.reporo.android.ads;

public class InterstitialAd {
}
