/*
 * Base for menu screens: subclasses supply buildInterface, which onCreate calls after restoring
 * shared AppCommons state, fetching the billing client and tagging crash reports with the app
 * version. buildInterfaceDefault lays out touch buttons described by a string array on a
 * background root, adds a bottom ad strip, then starts a background fetch of app info. The fetch's
 * UI-thread callback fills that strip with an ad view and may offer an update. The options menu
 * sends each choice to AppCommons.handleAction, and the Login entry and any login button follow
 * the billing client's login state. Ad callbacks from either ad library show or hide the strip.
 */
package com.ralrodor.android.videoapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.daldavik.aambilling.AdultAppMartBillingClient;
import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.common.AppUpdateDialog;
import com.ralrodor.android.common.DynamicButton;
import com.ralrodor.android.common.DynamicButtonHandler;
import com.ralrodor.android.common.Network;
import com.ralrodor.android.common.Resources;
import com.ralrodor.android.videoapp.AndroidVODApplication;
import com.ralrodor.android.videofeeds.webmastercentral.R;
import com.reporo.android.ads.InterstitialAd;
import com.reporo.android.ads.ReporoAdListener;

import org.acra.ErrorReporter;

public abstract class MenuActivity extends Activity implements AdListener,
		ReporoAdListener {

	/**
	 * Self reference so anonymous inner classes and dialogs can reach the activity without a
	 * qualified this.
	 */
	protected final MenuActivity activity = this;
	/**
	 * One touch handler shared by every dynamic button built in buildInterfaceDefault.
	 */
	protected final DynamicButtonHandler dynamicButtonHandler = new DynamicButtonHandler(
			activity);
	private FrameLayout frameLayout;
	private LinearLayout adLayout;
	private View adView;
	private Resources resources = null;
	private Network network = null;
	/**
	 * Set only when buildInterfaceDefault builds a button whose action is ACTION_LOGIN; it stays
	 * null otherwise, and onResume then skips the relabel.
	 */
	private DynamicButton loginButton = null;
	AdultAppMartBillingClient inAppBillingClient = null;

	/**
	 * Posted to the UI thread by getAppInfo once the network fetch returns, so it relies on
	 * adLayout already existing; buildInterfaceDefault creates the strip before calling
	 * getAppInfo.
	 */
	private Runnable onAppInfoRetrieved = new Runnable() {
		@Override
		public void run() {
			String adServiceName = AppCommons.getAdServiceName();
			String adServiceAppId = AppCommons.getAdServiceAppId();
			String remoteAppVer = AppCommons.getRemoteAppVer();
			// The result is one of the two libraries' AdView types, or null; the matching listener
			// is attached so the callbacks below can show or hide the strip.
			adView = AppCommons.setupAdContent(activity, adServiceName,
					adServiceAppId, adLayout);
			if (adView != null) {
				if (adView instanceof AdView) {
					((AdView) adView).setAdListener(MenuActivity.this);
				} else if (adView instanceof com.reporo.android.ads.AdView) {
					((com.reporo.android.ads.AdView) adView)
							.setListener(MenuActivity.this);
				}
			}

			// The prompt appears only when AppCommons reports an update; Yes closes it and opens
			// AppUpdateDialog, No just closes it.
			if (AppCommons.isUpdateAvailable(activity, remoteAppVer)) {
				new AlertDialog.Builder(activity)
						.setMessage(
								"A new version of "
										+ activity.getResources().getString(
												R.string.app_name)
										+ " is available. Do you wish to update?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										AppUpdateDialog updateDlg = new AppUpdateDialog(
												activity);
										updateDlg.show();
									}
								}).setNegativeButton("No", null).show();
			}
		}
	};

	protected abstract void buildInterface();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Shared AppCommons state is restored before super.onCreate and before buildInterface, so
		// the layout is built from the restored values.
		if (savedInstanceState != null) {
			AppCommons.readFromBundle(savedInstanceState);
		}
		super.onCreate(savedInstanceState);
		inAppBillingClient = ((AndroidVODApplication) getApplication())
				.getInAppBillingLibrary();
		this.resources = Resources.instance();
		this.network = Network.instance();

		// The tag joins name and code, e.g. versionName 1.2 and versionCode 7 give "1.2.7"; if the
		// package lookup fails it stays empty.
		String version = "";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName + "." + packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		ErrorReporter.getInstance().putCustomData("AppVer", version);

		// The subclass builds its screen last, after the billing client and resources are set,
		// since buildInterfaceDefault reads both.
		buildInterface();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Counterpart of readFromBundle in onCreate, so AppCommons state survives recreation of
		// the activity.
		AppCommons.saveToBundle(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Id 0 is a generic wait dialog; other ids go to the platform default, which returns null.
		case 0:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage("Please wait...");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The login button is relabelled each time the activity returns, so it matches the billing
		// client's current state.
		if (loginButton != null) {
			if (inAppBillingClient.isLoggedIn()) {
				loginButton.setName(this, "button_aam_logout");
			} else {
				loginButton.setName(this, "button_aam_login");
			}
		}
		// The Reporo banner fetches a fresh ad on each resume; the Google AdView gets no call
		// here.
		if (adView instanceof com.reporo.android.ads.AdView)
			((com.reporo.android.ads.AdView) adView).fetchNewAd();
		super.onResume();
	}

	/**
	 * Only the Google AdView has a destroy call here.
	 */
	@Override
	protected void onDestroy() {
		// Destroy ad content
		if (adView instanceof AdView)
			((AdView) adView).destroy();
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 6 is the Login entry from onCreateOptionsMenu; each time the menu opens its title
		// becomes Logout while the billing client reports a login.
		MenuItem item = menu.findItem(6);
		if (item != null) {
			AdultAppMartBillingClient inAppBillingClient;
			inAppBillingClient = ((AndroidVODApplication) activity
					.getApplication()).getInAppBillingLibrary();
			if (inAppBillingClient.isLoggedIn()) {
				item.setTitle("Logout");
			} else {
				item.setTitle("Login");
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;

		// The order argument decides placement, so Login (order 6) shows after Share (order 5)
		// though it is added first; these ids must match the cases in onOptionsItemSelected and
		// the findItem(6) lookup.
		item = menu.add(0, 1, 1, "Favorites");
		item.setIcon(this.resources.getDrawable("menu_favorites"));

		item = menu.add(0, 2, 2, "Categories");
		item.setIcon(this.resources.getDrawable("menu_categories"));

		item = menu.add(0, 3, 3, "Purchased");
		item.setIcon(this.resources.getDrawable("menu_purchased"));

		item = menu.add(0, 4, 4, "Help");
		item.setIcon(resources.getDrawable("menu_help"));

		item = menu.add(0, 6, 6, "Login");
		item.setIcon(this.resources.getDrawable("menu_logout"));

		item = menu.add(0, 5, 5, "Share");
		item.setIcon(this.resources.getDrawable("menu_share"));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each id maps to one handleAction call with an action, a sub-action and an argument;
		// unknown ids do nothing, and the super result is returned in every case.
		switch (item.getItemId()) {
		case 1:
			AppCommons.handleAction(null, this, "ACTION_ITEMS",
					"ACTION_ITEMS_FAVORITES", "ACTION_NONE");
			break;

		case 2:
			AppCommons.handleAction(null, this, "ACTION_CATEGORIES",
					"ACTION_NONE", "ACTION_NONE");
			break;

		case 3:
			AppCommons.handleAction(null, this, "ACTION_ITEMS",
					"ACTION_ITEMS_PURCHASED", "ACTION_NONE");
			break;

		case 4:
			AppCommons.handleAction(null, this, "ACTION_HTML",
					"ACTION_HTML_FILE", "help.html");
			break;

		case 5:
			AppCommons.handleAction(null, this, "ACTION_SHARE",
					"ACTION_NONE", "ACTION_NONE");
			break;

		case 6:
			AppCommons.handleAction(null, this, "ACTION_LOGIN",
					"ACTION_NONE", "ACTION_NONE");
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the screen from the string array named interfaceItems; MainMenuItems in any letter
	 * case gets the main background, any other name the secondary one.
	 */
	protected void buildInterfaceDefault(String interfaceItems) {
		String backgroundDrawable;

		if ("MainMenuItems".equalsIgnoreCase(interfaceItems)) {
			backgroundDrawable = "background_menu_main";
		} else {
			backgroundDrawable = "background_menu_secondary";
		}
		this.frameLayout = AppCommons.getRootLayout(this, backgroundDrawable);

		int w = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		// Positions use a virtual 3:4 canvas whose height is 4/3 of the display width, e.g. 480 px
		// wide gives 640.
		float h = 4 / 3f * w;

		String[] menuItems = resources.getStringArray(interfaceItems); // functional
																		// part
																		// of
																		// buttons

		for (String item : menuItems) {
			// Each entry is space-separated: name, width %, height %, x %, y % and action, then
			// optional arguments; an entry with fewer than six tokens throws.
			String[] parameters = item.split(" ");

			DynamicButton dynamicButton = new DynamicButton(this);
			dynamicButton.setName(this, parameters[0]);

			// On a 480 x 640 canvas, "btn 50 10 25 80 ACTION_ITEMS" gives width 240, height 64,
			// left 120 and top 512; a size that truncates to 0 becomes WRAP_CONTENT.
			int btnWidth = (int) (Float.parseFloat(parameters[1]) * w / 100);
			if (btnWidth == 0)
				btnWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			int btnHeigth = (int) (Float.parseFloat(parameters[2]) * h / 100);
			if (btnHeigth == 0)
				btnHeigth = ViewGroup.LayoutParams.WRAP_CONTENT;

			int btnX = (int) (Float.parseFloat(parameters[3]) * w / 100);
			int btnY = (int) (Float.parseFloat(parameters[4]) * h / 100);
			FrameLayout.LayoutParams dynamicButtonLP = new FrameLayout.LayoutParams(
					btnWidth, btnHeigth);
			dynamicButtonLP.leftMargin = btnX;
			dynamicButtonLP.topMargin = btnY;
			dynamicButtonLP.gravity = Gravity.TOP;
			dynamicButton.setLayoutParams(dynamicButtonLP);

			String action = parameters[5];
			dynamicButton.setAction(action);
			// The login button is kept for onResume and starts with the logout image when a login
			// already exists.
			if (dynamicButton.getAction().equalsIgnoreCase("ACTION_LOGIN")) {
				loginButton = dynamicButton;
				if (inAppBillingClient.isLoggedIn()) {
					loginButton.setName(this, "button_aam_logout");
				}
			}

			if (parameters.length > 6) {
				String arg0 = parameters[6];
				dynamicButton.setActionArg0(arg0);
			}
			// Tokens from the eighth on are joined into arg1, each preceded by a space, so "a b"
			// becomes " a b".
			if (parameters.length > 7) {
				String arg1 = "";
				for (int i = 7; i < parameters.length; i++) {
					arg1 += " " + parameters[i];
				}
				dynamicButton.setActionArg1(arg1);
			}

			dynamicButton.setOnTouchListener(dynamicButtonHandler);
			this.frameLayout.addView(dynamicButton);
		}

		// add ad content
		adLayout = new LinearLayout(this);
		// The ad strip spans the full width at the bottom and is added after the buttons, so it is
		// drawn over them; onAppInfoRetrieved fills it.
		FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adLayoutParams.gravity = Gravity.BOTTOM;
		this.frameLayout.addView(adLayout, adLayoutParams);

		setContentView(this.frameLayout);

		// Must run after adLayout exists, because the callback it posts places the ad there.
		getAppInfo();
	}

	protected void getAppInfo() {
		// Network work runs off the UI thread; the handler is sent back through runOnUiThread
		// because it touches views and shows dialogs.
		new Thread() {
			@Override
			public void run() {
				// Get app info
				network.retrieveAppInfo();
				runOnUiThread(onAppInfoRetrieved);
			}
		}.start();
	}

	// Reporo Ad Callbacks
	@Override
	public void onAdFailed(com.reporo.android.ads.AdView ad) {
		// The change is posted through adView so it runs on the UI thread; a failed ad hides the
		// strip and a received one shows it again.
		adView.post(new Runnable() {
			public void run() {
				// Hide banner
				if (adLayout != null) {
					adLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onAdReceived(com.reporo.android.ads.AdView ad) {
		adView.post(new Runnable() {
			public void run() {
				// Show banner
				if (adLayout != null) {
					adLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onInterstitialFailed(InterstitialAd ad) {
		// Nothing to do
	}

	@Override
	public void onInterstitialRecieved(InterstitialAd ad) {
		// Nothing to do
	}

	// Google Ad Callbacks
	@Override
	public void onDismissScreen(Ad ad) {

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode err) {
		// Google counterpart of onAdFailed: the strip is hidden on the UI thread.
		adView.post(new Runnable() {
			public void run() {
				// Hide banner
				if (adLayout != null) {
					adLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Google counterpart of onAdReceived: the strip is shown again on the UI thread.
		adView.post(new Runnable() {
			public void run() {
				// Show banner
				if (adLayout != null) {
					adLayout.setVisibility(View.VISIBLE);
				}
			}
		});

	}
}
