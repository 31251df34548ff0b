// Stand-in for the Reporo ad SDK's AdView (no registry serves that SDK; ad services are not rebuilt).
// No ad network is here: every fetch answers "no ad" to the listener, posted after the caller's setup.
package com.reporo.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private ReporoAdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setListener(ReporoAdListener listener) {
		this.listener = listener;
	}

	public void fetchNewAd() {
		post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAdFailed(AdView.this);
			}
		});
	}
}
