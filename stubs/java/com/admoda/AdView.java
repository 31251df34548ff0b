// Stand-in for the AdultModa ad SDK's AdView (no registry serves that SDK; ad services are not rebuilt).
// No ad network is here: the banner stays empty.
package com.admoda;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setBannerZoneId(int bannerZoneId) {
	}

	public void setRefreshInterval(int seconds) {
	}
}
