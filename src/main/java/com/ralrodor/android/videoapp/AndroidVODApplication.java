/*
 * Sets up process-wide services at startup: crash reporting first, then the shared Resources and
 * Network singletons, before calling the framework's onCreate. It also hands out the in-app
 * billing client, initialising it lazily from two resource strings on first request.
 */
package com.ralrodor.android.videoapp;

import android.app.Application;

import com.daldavik.aambilling.AdultAppMartBillingClient;
import com.ralrodor.android.common.Network;
import com.ralrodor.android.common.Resources;
import com.ralrodor.android.videofeeds.webmastercentral.R;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes (
		formKey = "YOUR_ACRA_FORM_KEY",
		mode = ReportingInteractionMode.TOAST,
		resToastText = R.string.CrashReportText
)
public class AndroidVODApplication extends Application {
	
	private static final boolean sandbox = false;
	
	private AdultAppMartBillingClient inAppBillingClient = null;
	
	@Override
	public void onCreate() {
		
		// The following line triggers the initialization of ACRA
		ACRA.init(this);
		
		Resources.init(this);
		// Network.init is given Resources.instance(), so Resources.init must run before it.
		Network.init(this, Resources.instance());
		
		super.onCreate();		
	}
	

	public void initInAppBillingLibrary() {
		Resources res = Resources.instance();

		String dev = res.getString("DeveloperKey");
		String app = res.getString("AAMAppId");
		
		AdultAppMartBillingClient.initialize(dev, app, false);
	}
	
	public AdultAppMartBillingClient getInAppBillingLibrary() {
		// initialize runs only while the field is still null. Every call then refreshes the field
		// from getInstance(), so callers always get the client's current shared instance.
		if(this.inAppBillingClient == null) {
			this.initInAppBillingLibrary();
		}
		
		this.inAppBillingClient = AdultAppMartBillingClient.getInstance();
		return this.inAppBillingClient;
	}

}
