/*
 * Static helpers and process-wide state shared by the app's screens. They cover banner setup for
 * three ad providers, build-number update checks, APK install prompts, MD5 hex hashing, sharing,
 * buying full access, and handleAction, which turns action strings from dynamic buttons into
 * screen changes or billing calls. The private static fields act as a global cache: saveToBundle
 * and readFromBundle copy them to and from a Bundle so they can be restored from saved state.
 * getUniqueAppToken fills its field lazily on first use.
 */
package com.ralrodor.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.daldavik.aambilling.AAMLoginListener;
import com.daldavik.aambilling.AAMLogoutListener;
import com.daldavik.aambilling.AAMPurchaseListener;
import com.daldavik.aambilling.AAMPurchaseResult;
import com.daldavik.aambilling.AAMResult;
import com.daldavik.aambilling.AdultAppMartBillingClient;
import com.ralrodor.android.data.Item;
import com.ralrodor.android.videoapp.AndroidVODApplication;
import com.ralrodor.android.videoapp.activities.CategoriesActivity;
import com.ralrodor.android.videoapp.activities.HTMLActivity;
import com.ralrodor.android.videoapp.activities.ItemsActivity;
import com.ralrodor.android.videoapp.activities.MainMenuActivity;
import com.ralrodor.android.videoapp.activities.SecondaryMenuActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

public class AppCommons {
	
	/**
	 * These are matched case-insensitively in setupAdContent, and any other provider string hides
	 * the ad container.
	 */
	public static final String AD_SERVICE_PROVIDER_ADULTMODA = "adultmoda";
	public static final String AD_SERVICE_PROVIDER_ADMOB = "admob";
	public static final String AD_SERVICE_PROVIDER_REPORO = "reporo";
	
	public static final int MENU_ITEM_MAIN = 0;
	public static final int MENU_ITEM_FAVORITES = 1;
	public static final int MENU_ITEM_CATEGORIES = 2;
	public static final int MENU_ITEM_PURCHASED = 3;
	public static final int MENU_ITEM_HELP = 4;
	public static final int MENU_ITEM_SHARE = 5;
	public static final int MENU_ITEM_LOGIN = 6;
	
	/**
	 * The ad provider and app id are null until set or restored, and callers read them through the
	 * getters.
	 */
	private static String adServiceName = null;
	private static String adServiceAppId = null;
	
	/**
	 * These hold whatever the setters last stored and are saved and restored with the Bundle like
	 * the other fields.
	 */
	private static String remoteAppVer = null;
	private static String remoteAppUri = null;
	
	/**
	 * Cached token built from resource strings. It stays null until getUniqueAppToken first runs
	 * or readFromBundle restores it.
	 */
	private static String uniqueAppToken = null;
	
	/**
	 * Item must be Parcelable, because saveToBundle stores it with putParcelable.
	 */
	private static Item lastItem = null;
	
	public static final int RENTAL_HOURS = 24;
	public static final int RENTAL_PRICE = 50;
	public static final float creditsPerUSD = 100f;
	
	/**
	 * Used by buyApp for full access: 336 hours is 14 days of 24 hours, at price 995.
	 */
	public static final int APP_RENTAL_HOURS = 336;
	public static final int APP_RENTAL_PRICE = 995;
	
	/**
	 * Every static field is written under a key that matches its name, and readFromBundle must
	 * read the same keys.
	 */
	public static void saveToBundle(Bundle bundle) {
		bundle.putString("adServiceName", adServiceName);
		bundle.putString("adServiceAppId", adServiceAppId);
		bundle.putString("remoteAppVer", remoteAppVer);
		bundle.putString("remoteAppUri", remoteAppUri);
		bundle.putString("uniqueAppToken", uniqueAppToken);
		
		bundle.putParcelable("lastItem", lastItem);
	}
	
	/**
	 * Every field is overwritten, so a key missing from the Bundle sets that field to null. A null
	 * uniqueAppToken is simply rebuilt on the next getUniqueAppToken call.
	 */
	public static void readFromBundle(Bundle bundle) {
		adServiceName = bundle.getString("adServiceName");
		adServiceAppId = bundle.getString("adServiceAppId");
		remoteAppVer = bundle.getString("remoteAppVer");
		remoteAppUri = bundle.getString("remoteAppUri");
		uniqueAppToken = bundle.getString("uniqueAppToken");
		
		lastItem = bundle.getParcelable("lastItem");
	}
	
	/**
	 * Returns a FrameLayout whose only child is the named background image, stretched with FIT_XY
	 * to the full screen width and at least the screen height.
	 */
	public static FrameLayout getRootLayout(Context context, String backgroundDrawableName) {
		FrameLayout rootLayout = new FrameLayout(context);
		
		Resources resources = Resources.instance();
		ImageView backgroundImage = new ImageView(context);
		backgroundImage.setImageDrawable(resources.getDrawable(backgroundDrawableName));
		backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The drawable is fetched a second time only to read its intrinsic size.
		Drawable imageDrawable = resources.getDrawable(backgroundDrawableName);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		
		int scaledHeight = height;
		// This keeps the image's aspect ratio at screen width. A 400x800 image on a 480x800 screen
		// gives 480*800/400 = 960. Multiplying before dividing keeps integer precision. With a
		// null drawable the height stays the screen height.
		if(imageDrawable != null)	// zoom background image to fit screen width
			scaledHeight = width * imageDrawable.getIntrinsicHeight() / imageDrawable.getIntrinsicWidth();
		FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(width, scaledHeight);
		// The height is never less than the screen's. A 480x240 image on a 480x800 screen gives
		// 240, which is raised to 800 so the background still covers the screen.
		if(backgroundParams.height < height)
			backgroundParams.height = height;
		rootLayout.addView(backgroundImage, backgroundParams);
		
		return rootLayout;
	}
	
	/**
	 * Returns the new banner view or null. With any null argument nothing changes and the
	 * container keeps its visibility. An unknown provider hides the container and returns null.
	 */
	public static View setupAdContent(Context context, String adServiceProvider, String appId, LinearLayout adContainer) {
		View adBanner = null;
		
		if(adContainer != null && adServiceProvider != null && appId != null) {
			adContainer.setVisibility(View.VISIBLE);
			if(adServiceProvider.equalsIgnoreCase(AD_SERVICE_PROVIDER_ADMOB))
				adBanner = setupAdMobBanner(context, appId, adContainer);
			else if(adServiceProvider.equalsIgnoreCase(AD_SERVICE_PROVIDER_ADULTMODA))
				adBanner = setupAdultModaBanner(context, appId, adContainer);
			else if(adServiceProvider.equalsIgnoreCase(AD_SERVICE_PROVIDER_REPORO))
				adBanner = setupReporoBanner(context, adContainer);
			else
				adContainer.setVisibility(View.GONE);
		}
		
		return adBanner;
	}
	
	/**
	 * context must be an Activity for the cast to succeed, and old banners are removed before the
	 * new one is added.
	 */
	private static View setupAdMobBanner(Context context, String appId, LinearLayout adContainer) {
		AdView adBanner = new AdView((Activity)context, AdSize.BANNER, appId);
		
		adContainer.removeAllViews();
		AdRequest adRequest = new AdRequest();
		adBanner.loadAd(adRequest);
		adContainer.addView(adBanner);
		
		return adBanner;
	}

	private static View setupAdultModaBanner(Context context, String appId, LinearLayout adContainer) {
		com.admoda.AdView adBanner = new com.admoda.AdView(context);
		
		adContainer.removeAllViews();
		// A non-numeric appId falls back to zone 0 instead of throwing.
		int bannerId = 0;
		try {
			bannerId = Integer.parseInt(appId);
		} catch(NumberFormatException nfe) {}
		adBanner.setBannerZoneId(bannerId); 
		adBanner.setRefreshInterval(45);
		adContainer.addView(adBanner);
		
		return adBanner;
	}

	/**
	 * This provider takes no appId, and the new banner replaces any views already in the
	 * container.
	 */
	private static View setupReporoBanner(Context context, LinearLayout adContainer) {
		com.reporo.android.ads.AdView adBanner = new com.reporo.android.ads.AdView(context);
		
		adContainer.removeAllViews();
		adBanner.fetchNewAd();
		adContainer.addView(adBanner);
		
		return adBanner;
	}

	/**
	 * Returns true only when remoteBuild parses to a number greater than the installed
	 * versionCode. For example, installed 12 with remote "13" gives true, while remote "abc"
	 * parses as 0 and gives false. A null argument or a failed package lookup also gives false.
	 */
	public static boolean isUpdateAvailable(Context context, String remoteBuild) {
		boolean isUpdateAvailable = false;
		
		if(remoteBuild != null && context != null) {
			int installedAppBuild = 0, remoteAppBuild = 0;
			try {
				PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				installedAppBuild = packInfo.versionCode;
				
				try {
					remoteAppBuild = Integer.parseInt(remoteBuild);
				} catch(NumberFormatException nfe) {}
				if(installedAppBuild < remoteAppBuild)
					isUpdateAvailable = true;
			} catch (PackageManager.NameNotFoundException nfe) { } 
		}
		
		return isUpdateAvailable;
	}
	
	public static boolean installApplication(Context context, String fileName) {
		boolean result = false;
		
		try {
			// The file is taken from the app's own files directory, so fileName must be a name
			// inside it, not a full path.
			String newFileName = "file://" + context.getFilesDir().getAbsolutePath() + "/" + fileName;
            Intent promptInstall = new Intent();
            promptInstall.setAction(Intent.ACTION_VIEW);
            promptInstall.setDataAndType(Uri.parse(newFileName), "application/vnd.android.package-archive");
            context.startActivity(promptInstall);
            // Set only after startActivity returns, so any exception, such as no activity handling
            // the intent, leaves the result false.
            result = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Each byte is masked to 0-255 and padded to two lowercase hex digits, so 0x0A becomes "0a"
	 * and -1 becomes "ff". Null or empty input returns null, not an empty string.
	 */
	public static String byteArrayToHexString(byte[] b) {
		if(b != null && b.length > 0) {
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < b.length; i++){
				String hexString = Integer.toHexString(0x00FF & b[i]);
				if(hexString.length() == 1)
					hexString = "0" + hexString;
				sb.append(hexString);
			}
			return sb.toString();
		}
		
		return null;
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 hex characters. It
	 * returns null for null input or when MD5 is not available.
	 */
	public static String encryptMD5(String stringToEncrypt) {
		String hashString = null;
		if(stringToEncrypt != null) {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(stringToEncrypt.getBytes());
				byte[] messageDigest = md5.digest();
				hashString = byteArrayToHexString(messageDigest);
			} catch (NoSuchAlgorithmException nsae) {
				nsae.printStackTrace();
			}
		}
		
		return hashString;
	}
	
	public static void shareApp(Activity context) {
		Resources resources = Resources.instance();
		String shareMsg = resources.getString("ShareMsg");
		String shareUrl = resources.getString("ShareUrl");
		String appName = resources.getString("app_name");
		
		// ShareMsg is used as a MessageFormat pattern: {0} receives ShareUrl and {1} the app name.
		String emailText = MessageFormat.format(shareMsg, shareUrl, appName);
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        // The chooser lets the user pick any app that accepts plain text.
        context.startActivity(Intent.createChooser(emailIntent, "Share " + appName));
	}
	
	/**
	 * Buys full access for the app, identified by getUniqueAppToken(), at APP_RENTAL_PRICE for
	 * APP_RENTAL_HOURS. The result is reported to purchaseListener.
	 */
	public static void buyApp(Context context, AAMPurchaseListener purchaseListener) {
		AdultAppMartBillingClient inAppBillingClient = AdultAppMartBillingClient.getInstance();
		
		Resources resources = Resources.instance();
		String appIdToken = AppCommons.getUniqueAppToken();
		String appDesc = resources.getString("app_name") + " unlimited access to all movies";
		inAppBillingClient.purchaseInAppItem(context, appIdToken, appDesc, AppCommons.APP_RENTAL_PRICE, AppCommons.APP_RENTAL_HOURS, purchaseListener);
	}
	
	/**
	 * Returns true when the action is known and false, with no side effect, otherwise. Matching is
	 * case-sensitive except for ACTION_LOGIN, and action must not be null. from is used only by
	 * ACTION_LOGIN and may be null.
	 */
	public static boolean handleAction(final DynamicButton from, final Activity activity, String action, String arg0, String arg1) {
    	boolean bHandled = false;
    	
    	if(action.equals("ACTION_FINISH")) {
    		activity.finish();
    		bHandled = true;
    	} else if(action.equals("ACTION_BUY_APP")) {
    		AAMPurchaseListener purchaseListener = new AAMPurchaseListener() {
				public void onPurchaseCompleted(AAMPurchaseResult purchaseResult) {
					String message = null;
					// Code 5 sets no message, so no dialog appears. Code 413 has its own text, and
					// any other non-zero code shows the library's message.
					switch(purchaseResult.getResultCode()){
					case 0:
						message = "Unlimited access purchased sucessfully";
						break;
					case 5:
						break;
					case 413:
						message = "You already purchased full application access";
						break;
					default:
						message = purchaseResult.getStringMessage();
						break;
					}
					
					if(message != null)
						new AlertDialog.Builder(activity)
							.setMessage(message)
							.setPositiveButton("OK", null)
							.show();
				}
    		};
    		buyApp(activity, purchaseListener);
    		bHandled = true;
    	} else if(action.equals("ACTION_MAINMENU")) {
    		Intent intent = new Intent(activity, MainMenuActivity.class);
    		// CLEAR_TOP closes the activities above an existing main menu instead of stacking a
    		// new one on top.
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		activity.startActivity(intent);
    		bHandled = true;
    	} else if(action.equals("ACTION_SECONDARYMENU")) {
    		activity.startActivity(new Intent(activity, SecondaryMenuActivity.class));
    		bHandled = true;
    	} else if(action.equals("ACTION_HTML")) {
    		Intent intent = new Intent(activity, HTMLActivity.class);
    		// arg0 and arg1 are passed on unchanged under extras with the same names, and
    		// ACTION_ITEMS does the same.
    		intent.putExtra("arg0", arg0);
    		intent.putExtra("arg1", arg1);
    		activity.startActivity(intent);
    		bHandled = true;
    	} else if(action.equals("ACTION_CATEGORIES")) {
    		AdultAppMartBillingClient inAppBillingClient = ((AndroidVODApplication)activity.getApplication()).getInAppBillingLibrary();
			// Categories open at once when logged in. Otherwise a login runs first and they open
			// only on code 0; code 5 shows nothing, and any other code shows the error.
			if(inAppBillingClient.isLoggedIn())
				activity.startActivity(new Intent(activity, CategoriesActivity.class));
			else
				inAppBillingClient.login(activity, new AAMLoginListener() {
					public void onLoginCompleted(AAMResult loginResult){
						if(loginResult.getResultCode() == 0)
							activity.startActivity(new Intent(activity, CategoriesActivity.class));
						else if (loginResult.getResultCode() != 5)
							new AlertDialog.Builder(activity)
								.setMessage("Login error: " + loginResult.getStringMessage())
								.setPositiveButton("OK", null)
								.show();
					}
				});
    		bHandled = true;
    	} else if(action.equalsIgnoreCase("ACTION_LOGIN")) {
    		AdultAppMartBillingClient inAppBillingClient = ((AndroidVODApplication)activity.getApplication()).getInAppBillingLibrary();
    		// Once logout or login finishes, the button is renamed to offer the opposite action.
    		// The login callback renames it whatever the result code.
    		final DynamicButton btn = from;
    		if(inAppBillingClient.isLoggedIn())
    			inAppBillingClient.logoutAsync(new AAMLogoutListener() {
					@Override
					public void onLogoutCompleted(boolean logoutResult) {
						if(btn != null)
							btn.setName(activity, "button_aam_login");
					}
				});
    		else
    			inAppBillingClient.login(activity, new AAMLoginListener() {
					public void onLoginCompleted(AAMResult loginResult){
						if(btn != null)
							btn.setName(activity, "button_aam_logout");
					}
				});
    		bHandled = true;
    	} else if(action.equals("ACTION_SHARE")) {
    		AppCommons.shareApp(activity);
    		bHandled = true;
    	} else if(action.equals("ACTION_ITEMS")) {
    		Intent intent = new Intent(activity, ItemsActivity.class);
    		intent.putExtra("arg0", arg0);
    		intent.putExtra("arg1", arg1);
    		activity.startActivity(intent);
    		bHandled = true;
    	}
    	
    	return bHandled;
    }

	public static String getUniqueAppToken() {
		// The token is built once from the AAMAppId and Application strings joined by a hyphen,
		// then hashed and cached for later calls.
		if(uniqueAppToken == null) {
			Resources resources = Resources.instance();
			uniqueAppToken = AppCommons.encryptMD5(resources.getString("AAMAppId") + "-" + resources.getString("Application"));
		}
		
		return uniqueAppToken;
	}

	/**
	 * These accessors only store and return the value; nothing here checks it.
	 */
	public static String getAdServiceName() {
		return adServiceName;
	}
	public static void setAdServiceName(String adServiceName) {
		AppCommons.adServiceName = adServiceName;
	}

	public static String getAdServiceAppId() {
		return adServiceAppId;
	}
	public static void setAdServiceAppId(String adServiceAppId) {
		AppCommons.adServiceAppId = adServiceAppId;
	}

	public static String getRemoteAppVer() {
		return remoteAppVer;
	}

	public static void setRemoteAppVer(String remoteAppVer) {
		AppCommons.remoteAppVer = remoteAppVer;
	}

	public static String getRemoteAppUri() {
		return remoteAppUri;
	}

	public static void setRemoteAppUri(String remoteAppUri) {
		AppCommons.remoteAppUri = remoteAppUri;
	}

	public static Item getLastItem() {
		return lastItem;
	}

	public static void setLastItem(Item lastItem) {
		AppCommons.lastItem = lastItem;
	}
	
}
