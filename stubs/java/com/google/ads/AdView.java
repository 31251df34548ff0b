// Stand-in for the Google AdMob SDK's AdView (no registry serves that SDK; ad services are not rebuilt).
// No ad network is here: every load answers "no ad" to the listener, posted after the caller's setup.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {

	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		post(new Runnable() {
			public void run() {
				if (adListener != null)
					adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public void destroy() {
		adListener = null;
	}
}
