/*
 * Shows the detail screen for the last selected video item and drives its purchase flow through
 * the in-app billing client. onCreate builds the view tree once in getRootLayout. It then starts
 * three asynchronous jobs: a credit balance fetch, a background download of the full-size
 * thumbnail, and a purchase check of both the app-wide token and the item token. Billing replies
 * arrive in the listener methods, which refresh the credits label and the status rows, and
 * purchase check results are moved onto the UI thread through CheckCompletedRunnable. The
 * launchIfPurchased field carries the play-button request across the asynchronous check, so that
 * check either opens the video screen or offers the app-wide pass and then a single-item purchase.
 */
package com.ralrodor.android.videoapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldavik.aambilling.AAMAvailableCreditsListener;
import com.daldavik.aambilling.AAMBuyCreditsListener;
import com.daldavik.aambilling.AAMLogoutListener;
import com.daldavik.aambilling.AAMMultiplePurchaseCheckListener;
import com.daldavik.aambilling.AAMPurchaseCheckListener;
import com.daldavik.aambilling.AAMPurchaseCheckResult;
import com.daldavik.aambilling.AAMPurchaseListener;
import com.daldavik.aambilling.AAMPurchaseResult;
import com.daldavik.aambilling.AAMResult;
import com.daldavik.aambilling.AdultAppMartBillingClient;
import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.common.Network;
import com.ralrodor.android.common.Preferences;
import com.ralrodor.android.common.Resources;
import com.ralrodor.android.data.Image;
import com.ralrodor.android.data.Item;
import com.ralrodor.android.videoapp.AndroidVODApplication;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the billing listener interfaces so the billing client can call back into the methods
 * further down, with this activity passed as the listener.
 */
public class ItemDetailsActivity extends Activity implements
		AAMAvailableCreditsListener, AAMBuyCreditsListener,
		AAMLogoutListener, AAMPurchaseCheckListener, AAMPurchaseListener {
	/**
	 * Built lazily by getRootLayout and reused on later calls; the view fields below are the ones
	 * that callbacks change after the layout exists.
	 */
	private LinearLayout rootLayout = null;
	/**
	 * Also serves as the lock object for the thumbnail download thread, and its bitmap is cleared
	 * in onDestroy.
	 */
	private ImageView videoThumb;
	private TextView statusTextView = null;
	private TextView creditsTextView = null;
	private TextView remainingTextView = null;
	/**
	 * layoutInfo3 and layoutSeparator3 start GONE and are shown or hidden together, only becoming
	 * visible for a rented item with remaining time.
	 */
	private RelativeLayout layoutInfo3 = null;
	private LinearLayout layoutSeparator3 = null;
	/**
	 * Id passed to showDialog and dismissDialog for the progress dialog shown during logout;
	 * onCreateDialog builds the dialog for this id.
	 */
	private static final int WAITING_DIALOG_ID = 1;

	/**
	 * Taken from AppCommons.getLastItem() in onCreate; the layout, the thumbnail loader and
	 * purchaseItem all read it.
	 */
	private Item currentItem;

	private Network network;
	private Resources resources;
	/**
	 * Configured in onCreate to print exactly two decimals, so a price of 2.5 dollars is shown as
	 * 2.50.
	 */
	private NumberFormat nf;
	private AdultAppMartBillingClient inAppBillingClient = null;

	/**
	 * Set by checkPurchaseStatus and read when the asynchronous result arrives; it is true only
	 * for checks started from the play button.
	 */
	private boolean launchIfPurchased = false;

	/**
	 * True between onResume and onPause; most error and confirmation dialogs check it first so
	 * they are only opened while the screen is in the foreground.
	 */
	private boolean mIsActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores AppCommons state from the saved bundle before anything else, so getLastItem
		// below reads the state written in onSaveInstanceState.
		if (savedInstanceState != null)
			AppCommons.readFromBundle(savedInstanceState);

		// create number format
		nf = NumberFormat.getInstance();
		// With minimum and maximum both at 2, 9.5 formats as 9.50 and 9.999 rounds to 10.00, using
		// the default locale's separators.
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);

		resources = Resources.instance();
		network = Network.instance();
		inAppBillingClient = ((AndroidVODApplication) getApplication())
				.getInAppBillingLibrary();

		// set the last item to currentItem
		currentItem = AppCommons.getLastItem();

		// check if user if logged in, finish activity if not
		if (!inAppBillingClient.isLoggedIn()) {
			// finish() only schedules the close; execution continues here, so the layout is still
			// built and the requests below are still started.
			finish();
		}

		// create user interface
		setContentView(getRootLayout());

		// These three calls run asynchronously and their results update views created by
		// setContentView above, so they must come after it.
		retrieveAvailableCredits();
		loadFullThumb();

		// Now let's re-check the purchase status.
		// This will cause currentItem's status to be reloaded
		// (and to update user's available credits simultaneously)
		checkPurchaseStatus(false);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores AppCommons state so that onCreate can restore it when the activity is recreated.
		AppCommons.saveToBundle(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		mIsActive = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsActive = true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the waiting dialog for WAITING_DIALOG_ID. Cancelling it, for example with the
		// back key, finishes the activity even while a logout may still be pending. Other ids fall
		// through to the default implementation.
		Dialog dialog;
		switch (id) {
		case WAITING_DIALOG_ID:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			dialog = loadingDialog;
			loadingDialog.setMessage("Please wait");
			loadingDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					ItemDetailsActivity.this.finish();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Drops the thumbnail bitmap from the view when the activity is destroyed.
		videoThumb.setImageBitmap(null);
		super.onDestroy();
	}

	/**
	 * Creates the user interface
	 * 
	 * @return View to display
	 */
	private View getRootLayout() {
		// Returns the cached tree on later calls, so the views are built and the field references
		// are set only once.
		if (rootLayout != null)
			return rootLayout;

		// The display width in pixels drives the thumbnail height and the half-width columns of
		// the info rows.
		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();

		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundDrawable(resources
				.getDrawable("background_items_categories"));

		// Upper part
		RelativeLayout topLayout = new RelativeLayout(this);
		topLayout.setBackgroundDrawable(resources
				.getDrawable("background_item_details_top"));
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		topLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		// Upper left (welcome, credits)
		LinearLayout topLeftLayout = new LinearLayout(this);
		topLeftLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams topLeftLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topLeftLayoutParams.setMargins(5, 5, 5, 5);
		topLeftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// Upper left - Welcome
		TextView userTextView = new TextView(this);
		userTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		userTextView.setTextColor(Color.WHITE);
		userTextView.setText(Html.fromHtml("Welcome, <b>"
				+ inAppBillingClient.getUserName() + "</b>"));
		LinearLayout.LayoutParams userTextViewParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// Upper left - Credits
		creditsTextView = new TextView(this);
		creditsTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		creditsTextView.setTextColor(Color.WHITE);

		LinearLayout.LayoutParams creditsTextViewParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// Upper left - Add to linear layout
		topLeftLayout.addView(userTextView, userTextViewParams);
		topLeftLayout.addView(creditsTextView, creditsTextViewParams);

		// Upper right (logout button)
		Button logoutButton = new Button(this);
		logoutButton.setText("Logout");
		logoutButton.setTextSize(17f);
		logoutButton.setTextColor(Color.WHITE);
		// Created hidden; if it is made visible, its click handler runs doLogout.
		logoutButton.setVisibility(View.GONE);
		logoutButton.setBackgroundDrawable(resources
				.getDrawable("button_logout_selector"));
		logoutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doLogout();
			}
		});

		RelativeLayout.LayoutParams logoutButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoutButtonParams.setMargins(5, 5, 5, 5);
		logoutButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		logoutButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Upper part - Add to main layout
		topLayout.addView(topLeftLayout, topLeftLayoutParams);
		topLayout.addView(logoutButton, logoutButtonParams);

		// Main item image
		FrameLayout videoPreviewLayout = new FrameLayout(this);

		LinearLayout.LayoutParams videoPreviewLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		videoPreviewLayoutParams.setMargins(5, 5, 5, 5);

		videoThumb = new ImageView(this);

		FrameLayout.LayoutParams videoThumbParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, // Width fill parent
				LayoutParams.WRAP_CONTENT // Height wrap content
		);
		videoThumbParams.gravity = Gravity.CENTER;

		// Scale the image keeping it gravity.CENTER_HORIZONTAL
		Image img = network.getImageFromCache(currentItem.getThumbUrl());

		if (img != null) {
			Bitmap b = img.getBitmap();

			if (b != null) {
				// Keeps the bitmap's aspect ratio at full window width; for example, a 320x180
				// bitmap on a 480-pixel-wide screen gives 180*480/320 = 270. Multiplying before
				// dividing stops integer division from truncating the ratio to zero.
				videoThumbParams.height = b.getHeight() * windowWidth
						/ b.getWidth();
			}
		}

		videoThumb.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
		videoThumb.setPadding(5, 5, 5, 5);

		ImageView videoPlay = new ImageView(this);
		videoPlay.setBackgroundDrawable(resources
				.getDrawable("button_play_selector"));
		videoPlay.setOnClickListener(new OnClickListener() {
			// Passing true makes the result of this check either open the video or start the
			// purchase offer.
			public void onClick(View v) {
				// This will cause the video to launch if purchased
				checkPurchaseStatus(true);
			}
		});
		FrameLayout.LayoutParams videoPlayParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		videoPlayParams.gravity = Gravity.CENTER;

		videoPreviewLayout.addView(videoThumb, videoThumbParams);
		videoPreviewLayout.addView(videoPlay, videoPlayParams);

		// Buy more credits button
		Button buyCreditsButton = new Button(this);
		buyCreditsButton.setText("Buy more credits");
		buyCreditsButton.setTextColor(Color.WHITE);
		buyCreditsButton.setBackgroundDrawable(resources
				.getDrawable("button_logout_selector"));
		buyCreditsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				buyCredits();
			}
		});

		LinearLayout.LayoutParams buyCreditsButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buyCreditsButtonParams.gravity = Gravity.CENTER;

		// Layout Info 1
		RelativeLayout layoutInfo1 = new RelativeLayout(this);
		LinearLayout.LayoutParams layoutInfo1Params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutInfo1Params.setMargins(5, 5, 5, 5);

		// Info 1
		// Title on the left
		TextView titleTextView = new TextView(this);
		titleTextView
				.setText(Html.fromHtml("Title: <b>" + currentItem.getTitle()
						+ "</b>"));
		titleTextView.setTextColor(Color.LTGRAY);
		// Right padding here and left padding on the price give a 10-pixel gap between the two
		// half-width columns.
		titleTextView.setPadding(0, 0, 10, 0);
		RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams(
				windowWidth / 2, LayoutParams.WRAP_CONTENT);
		titleTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Price on the right
		TextView priceTextView = new TextView(this);
		// Credits convert to dollars at 100 per dollar, so 250 credits gives 2.5, which is shown
		// as $2.50.
		int credits = currentItem.getCredits();
		float usd = (float) credits / 100;
		priceTextView.setText(Html.fromHtml("Price: <b>" + credits
				+ " credits ($" + nf.format(usd) + ")</b>"));
		priceTextView.setTextColor(Color.LTGRAY);
		priceTextView.setGravity(Gravity.RIGHT);
		priceTextView.setPadding(10, 0, 0, 0);
		RelativeLayout.LayoutParams priceTextViewParams = new RelativeLayout.LayoutParams(
				windowWidth / 2, LayoutParams.WRAP_CONTENT);
		priceTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		priceTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Add to layout
		layoutInfo1.addView(titleTextView, titleTextViewParams);
		layoutInfo1.addView(priceTextView, priceTextViewParams);

		// Layout Info 2
		RelativeLayout layoutInfo2 = new RelativeLayout(this);
		LinearLayout.LayoutParams layoutInfo2Params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutInfo2Params.setMargins(5, 5, 5, 5);

		// Info 2
		// Length on the left
		TextView lengthTextView = new TextView(this);
		String length = currentItem.getLength();
		// A missing length is shown as Unknown rather than as the text null.
		if (length == null)
			length = "Unknown";
		lengthTextView.setText(Html.fromHtml("Length: <b>" + length + "</b>"));
		lengthTextView.setTextColor(Color.LTGRAY);
		RelativeLayout.LayoutParams lengthTextViewParams = new RelativeLayout.LayoutParams(
				windowWidth / 2, LayoutParams.WRAP_CONTENT);
		lengthTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lengthTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Status on the right (until the purchase check completes)
		statusTextView = new TextView(this);
		// Placeholder until onPurchaseCheckCompleted calls updateLayoutPurchaseStatus.
		statusTextView.setText("Updating... ");
		statusTextView.setTextColor(Color.LTGRAY);
		statusTextView.setGravity(Gravity.RIGHT);
		RelativeLayout.LayoutParams statusTextViewParams = new RelativeLayout.LayoutParams(
				windowWidth / 2, LayoutParams.WRAP_CONTENT);
		statusTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		statusTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Add to layout
		layoutInfo2.addView(lengthTextView, lengthTextViewParams);
		layoutInfo2.addView(statusTextView, statusTextViewParams);

		// Layout Info 3 (will contain rent remaining, or nothing if there is no
		// rent or item is not purchased)
		layoutInfo3 = new RelativeLayout(this);
		layoutInfo3.setVisibility(View.GONE); // Initially (will be made visible
												// if user rented it)
		LinearLayout.LayoutParams layoutInfo3Params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutInfo3Params.setMargins(5, 5, 5, 5);

		// Info 3 (fill with updating while the purchase check runs)
		remainingTextView = new TextView(this);
		remainingTextView.setText("Updating...");
		remainingTextView.setTextColor(Color.LTGRAY);
		RelativeLayout.LayoutParams remainingTextViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lengthTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lengthTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Add to layout
		layoutInfo3.addView(remainingTextView, remainingTextViewParams);

		// Separators
		LinearLayout layoutSeparator1 = new LinearLayout(this);
		layoutSeparator1.setBackgroundColor(Color.GRAY);
		// A height of one pixel turns each separator into a thin gray line.
		LinearLayout.LayoutParams layoutSeparator1Params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);

		LinearLayout layoutSeparator2 = new LinearLayout(this);
		layoutSeparator2.setBackgroundColor(Color.GRAY);
		LinearLayout.LayoutParams layoutSeparator2Params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);

		layoutSeparator3 = new LinearLayout(this);
		layoutSeparator3.setVisibility(View.GONE); // Will be made visible if
													// layoutInfo3 is visible
		layoutSeparator3.setBackgroundColor(Color.GRAY);
		LinearLayout.LayoutParams layoutSeparator3Params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);

		// Description
		TextView descriptionTextView = new TextView(this);
		String description = currentItem.getDescription();
		// A missing description gets a fallback text instead of null.
		if (description == null)
			description = "No description available";
		descriptionTextView.setText(description);
		descriptionTextView.setTextColor(Color.LTGRAY);
		LinearLayout.LayoutParams descriptionTextViewParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		descriptionTextViewParams.setMargins(5, 5, 5, 5);

		// Main scroll
		ScrollView scroll = new ScrollView(this);
		LinearLayout scrollContent = new LinearLayout(this);
		scrollContent.setOrientation(LinearLayout.VERTICAL);
		scrollContent.addView(videoPreviewLayout, videoPreviewLayoutParams);
		scrollContent.addView(buyCreditsButton, buyCreditsButtonParams);
		scrollContent.addView(layoutInfo1, layoutInfo1Params);
		scrollContent.addView(layoutSeparator1, layoutSeparator1Params);
		scrollContent.addView(layoutInfo2, layoutInfo2Params);
		scrollContent.addView(layoutSeparator2, layoutSeparator2Params);
		scrollContent.addView(layoutInfo3, layoutInfo3Params);
		scrollContent.addView(layoutSeparator3, layoutSeparator3Params);
		scrollContent.addView(descriptionTextView, descriptionTextViewParams);
		scroll.addView(scrollContent);

		rootLayout.addView(topLayout, topLayoutParams);
		rootLayout.addView(scroll);

		// Explicitly set layout parameters
		ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);

		return rootLayout;
	}

	/**
	 * Retrieves available credits
	 */
	private void retrieveAvailableCredits() {
		// The activity is passed as both arguments; because it implements
		// AAMAvailableCreditsListener, the reply arrives in onAvailableCredits.
		inAppBillingClient.retrieveAvailableCredits(this, this);
	}

	/**
	 * On available credits retrieved
	 */
	public void onAvailableCredits(AAMResult result, int credits) {
		// Result code 0 is treated as success. The credits argument is not used, and the label
		// reads the balance from the client instead. On failure the label keeps its previous text,
		// which is empty at start.
		if (result.getResultCode() == 0) {
			updateCreditsDisplay(); // This will update GUI
		}
	}

	/**
	 * Loads full resolution movie thumbnail
	 */
	private void loadFullThumb() {
		// Downloads the original image off the UI thread, then posts the bitmap back with
		// runOnUiThread, because views may only be touched there. Locking on videoThumb makes
		// overlapping loads run one after the other.
		Thread t = new Thread() {
			public void run() {
				synchronized (videoThumb) {
					String url = currentItem.getThumbUrl();
					Bitmap b = network.retrieveOriginalImage(url);
					runOnUiThread(new ThumbLoadedRunnable(b));
				}
			}
		};
		t.start();
	}

	/**
	 * Updates movie thumbnail with the given bitmap
	 */
	private class ThumbLoadedRunnable implements Runnable {
		/**
		 * May be null when the download fails; the view then keeps wrap-content height and its
		 * image is cleared.
		 */
		private Bitmap b;

		public ThumbLoadedRunnable(Bitmap b) {
			this.b = b;
		}

		public void run() {
			// videoThumb is assigned in getRootLayout before the download thread starts; this
			// check skips the update when it is still null.
			if (videoThumb != null) {
				int windowWidth = getWindowManager().getDefaultDisplay()
						.getWidth();

				// Scale the image keeping it gravity.CENTER_HORIZONTAL
				FrameLayout.LayoutParams videoThumbParams = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				videoThumbParams.gravity = Gravity.CENTER;
				if (b != null) {
					videoThumbParams.height = b.getHeight() * windowWidth
							/ b.getWidth();
				}
				videoThumb.setLayoutParams(videoThumbParams);
				videoThumb.setImageBitmap(b);
			}
		}
	}

	/**
	 * Updates available credits user interface label
	 */
	private void updateCreditsDisplay() {
		// Reads the client's balance on every call, so the label reflects the latest refresh,
		// purchase or credit buy.
		creditsTextView
				.setText(Html.fromHtml("Available credits: <b>"
						+ inAppBillingClient.getAvailebleCredits() + "</b>"));
	}

	/**
	 * Updates purchase status User interface label
	 * 
	 * @param purchased
	 *            If the item is purchased
	 * @param remainingSeconds
	 *            The amount of remaining seconds
	 */
	private void updateLayoutPurchaseStatus(boolean purchased,
			long remainingSeconds) {
		Spanned text = null;
		Spanned rentText = null;
		boolean rented = false;

		// A remainingSeconds value of -1 means there is no time limit. Any other value marks a
		// rental when the item is purchased, and an expired purchase when it is not.
		if (purchased) {
			text = Html.fromHtml("<font color=\"GREEN\">Purchased</font>");
			if (remainingSeconds != -1) {
				rented = true;

				// Worked example: 5400 seconds gives 1 hour and 90 total minutes; subtracting 60
				// leaves 30, so the text reads 1 hours 30 minutes. Leftover seconds are dropped.
				long hours = remainingSeconds / 3600;
				long minutes = remainingSeconds / 60;
				minutes = minutes - (hours * 60);

				rentText = Html
						.fromHtml("Viewing time left: <font color=\"RED\"><b>"
								+ hours + " hours " + minutes
								+ " minutes</b></font>");
			}
		} else {
			if (remainingSeconds != -1)
				text = Html.fromHtml("<font color=\"RED\">Not purchased (expired)</font>");
			else
				text = Html.fromHtml("<font color=\"RED\">Not purchased</font>");
		}

		// The third info row and its separator are shown or hidden together, so a separator is
		// never left without its row.
		if (rented) {
			// Set the rent text and show views
			remainingTextView.setText(rentText);
			layoutSeparator3.setVisibility(View.VISIBLE);
			layoutInfo3.setVisibility(View.VISIBLE);
		} else {
			// Hide rent remaining info views
			layoutSeparator3.setVisibility(View.GONE);
			layoutInfo3.setVisibility(View.GONE);
		}

		statusTextView.setText(text);
	}

	/**
	 * Tries to log out user
	 */
	private void doLogout() {
		// The dialog is dismissed in onLogoutCompleted; cancelling it finishes the activity.
		showDialog(WAITING_DIALOG_ID);
		inAppBillingClient.logoutAsync(this);
	}

	/**
	 * Runs when user logs out
	 */
	public void onLogoutCompleted(boolean result) {
		// Remove wait dialog
		try {
			// dismissDialog throws IllegalArgumentException for an id that was never shown with
			// showDialog; the exception is ignored so the logout result is still handled.
			dismissDialog(WAITING_DIALOG_ID);
		} catch (IllegalArgumentException e) {
		}

		// Success closes the screen; failure shows an alert only while the screen is in the
		// foreground.
		if (result) {
			// Logout successful
			finish();
		} else {
			// Error, alert user
			if (mIsActive)
				new AlertDialog.Builder(this).setMessage("Logout error")
						.setPositiveButton("OK", null).show();
		}
	}

	/**
	 * Checks the app's and the item's purchase status and updates item
	 * status.
	 */
	private void checkPurchaseStatus(boolean launchIfPurchased) {
		// Stored in a field because the listener below runs later, and the stored value decides
		// whether its result launches anything.
		this.launchIfPurchased = launchIfPurchased;

		// Need the unique application token to enable full purchases.
		final Item c = AppCommons.getLastItem();// c is not a category!

		// Try to download app purchase info as well
		String appToken = AppCommons.getUniqueAppToken();
		// Reads the item again from AppCommons rather than from currentItem; both come from the
		// same getter.
		String movieToken = c.getUniqueId();

		// Add all tokens to an ArrayList
		ArrayList<String> tokens = new ArrayList<String>();
		// The app-wide token goes first and the item token second, so one request answers whether
		// either of them unlocks the video.
		tokens.add(appToken);
		tokens.add(movieToken);

		inAppBillingClient.checkMultipleInAppItemPurchase(this, tokens,
				new AAMMultiplePurchaseCheckListener() {
					public void onPurchaseCheckCompleted(AAMResult aamResult,
							List<AAMPurchaseCheckResult> results) {
						if (results != null) {
							AAMPurchaseCheckResult mainResult = null;
							// Walks the results in order and stops at the first one that succeeded
							// and reports a purchase. If none does, the last result in the list is
							// kept.
							for (AAMPurchaseCheckResult result : results) {
								mainResult = result;
								if (result.getResultCode() == 0
										&& result.isItemPurchased())
									break;
							}
							// The result is handed to the UI thread before any view is touched.
							runOnUiThread(new CheckCompletedRunnable(mainResult));
						} else {
							// Create empty result (item is not purchased)
							AAMPurchaseCheckResult result = new AAMPurchaseCheckResult(
									aamResult.getResultCode());
							runOnUiThread(new CheckCompletedRunnable(result));
						}
					}
				});
	}

	/**
	 * Runs whenever result check completes
	 */
	class CheckCompletedRunnable implements Runnable {
		/**
		 * Carries one purchase check result onto the UI thread and passes it to
		 * onPurchaseCheckCompleted there.
		 */
		private AAMPurchaseCheckResult result;

		public CheckCompletedRunnable(AAMPurchaseCheckResult result) {
			this.result = result;
		}

		public void run() {
			onPurchaseCheckCompleted(result);
		}
	}

	/**
	 * Runs whenever result check completes
	 */
	public void onPurchaseCheckCompleted(AAMPurchaseCheckResult result) {
		// Code 0 is success and code 5 means the user is not logged in. Any other code shows an
		// error dialog, and the screen finishes whether that dialog is confirmed with OK or
		// cancelled.
		switch (result.getResultCode()) {
		case 0:
			updateCreditsDisplay();
			updateLayoutPurchaseStatus(result.isItemPurchased(),
					result.getRemainingSeconds());
			// Only a check started from the play button opens the video or the purchase offer; the
			// check started in onCreate just refreshes the labels.
			if (launchIfPurchased) {
				if (result.isItemPurchased())
					startActivity(new Intent(ItemDetailsActivity.this,
							VideoItemActivity.class));
				else
					offerFullAppAccess();
				// Cleared once its own result has been handled.
				launchIfPurchased = false;
			}
			break;
		case 5:
			// User not logged in
			finish();
			break;
		default:
			// Generic error
			if (result.getResultCode() != 5
					&& mIsActive)
				new AlertDialog.Builder(this)
						.setMessage(
								"Purchase check error: "
										+ result.getStringMessage())
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface paramDialogInterface,
											int paramInt) {
										finish();
									}
								}).setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						}).show();
		}
	}

	// Show an app purchase dialog
	private void offerFullAppAccess() {
		// On success the status is shown as purchased with 1209600 seconds left, which is 14 days
		// times 86400 seconds and is rendered as 336 hours 0 minutes. Codes 5 and 404 end with no
		// message.
		AAMPurchaseListener appPurchaseListener = new AAMPurchaseListener() {
			public void onPurchaseCompleted(AAMPurchaseResult result) {
				switch (result.getResultCode()) {
				case 0:
					updateCreditsDisplay();
					updateLayoutPurchaseStatus(true, 1209600); // 14 days (in
																// seconds)
					break;
				case 5:
				case 404:
					break;
				default:
					new AlertDialog.Builder(ItemDetailsActivity.this)
							.setMessage(
									"Purchase error: "
											+ result.getStringMessage())
							.setPositiveButton("OK", null).show();
				}
			}
		};

		// MessageFormat fills {0} with 995, {1} with the two-decimal dollar amount formatted from
		// 9.95, and {2} with 14.
		final int creditsForApp = 995;
		final int daysForApp = 14;

		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		String offerMsg = MessageFormat
				.format("Get unlimited access to all movies at {0} credits (USD ${1}) for {2} days instead?",
						creditsForApp, nf.format(9.95),
						daysForApp);

		// Yes buys the app-wide pass through AppCommons.buyApp with the listener above; No falls
		// back to buying only this item.
		new AlertDialog.Builder(ItemDetailsActivity.this)
				.setMessage(offerMsg)
				.setPositiveButton("Yes please",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								AppCommons.buyApp(ItemDetailsActivity.this,
										appPurchaseListener);
							}
						})
				.setNegativeButton("No thanks",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								purchaseItem();
							}
						}).show();
	}

	/**
	 * Launches In-App item purchase
	 */
	private void purchaseItem() {
		// Sends the item's id, title, credit price and rent hours; the result arrives in
		// onPurchaseCompleted because this activity is the listener.
		inAppBillingClient.purchaseInAppItem(this,
				currentItem.getUniqueId(), currentItem.getTitle(),
				currentItem.getCredits(), currentItem.getRentHours(), this);
	}

	/**
	 * Runs whenever purchase completes
	 */
	public void onPurchaseCompleted(AAMPurchaseResult result) {
		// Codes 5 and 404 end without a message; any other nonzero code shows an alert while the
		// screen is in the foreground.
		switch (result.getResultCode()) {
		case 0:
			// Purchase completed successfully
			updateCreditsDisplay();
			// Rent hours are converted to seconds for the status row; for example, 48 hours gives
			// 172800 seconds, shown as 48 hours 0 minutes.
			updateLayoutPurchaseStatus(true,
					currentItem.getRentHours() * 3600);
			// Shared preferences are initialised before the item is recorded as purchased, and
			// then the video screen opens right away.
			Preferences.initializeSharedPreferences(this);
			Preferences.addPurchasedItem(currentItem);
			startActivity(new Intent(ItemDetailsActivity.this,
					VideoItemActivity.class));
			break;
		case 5:
		case 404:
			break;
		default:
			// Purchase failed, alert user
			if (mIsActive)
				new AlertDialog.Builder(this)
						.setMessage(
								"Purchase error: " + result.getStringMessage())
						.setPositiveButton("OK", null).show();
		}
	}

	/**
	 * Buys more credits
	 */
	private void buyCredits() {
		// The result arrives in onBuyCreditsCompleted.
		inAppBillingClient.buyCredits(this, this);
	}

	/**
	 * Runs when buy more credits intent completes
	 */
	public void onBuyCreditsCompleted(AAMResult result) {
		// Success refreshes the balance label and confirms the purchase; code 5 ends silently, and
		// other failures show an alert while the screen is in the foreground.
		switch (result.getResultCode()) {
		case 0:
			// Purchase completed successfully
			updateCreditsDisplay();
			if (mIsActive)
				new AlertDialog.Builder(this)
						.setMessage("Purchase successful")
						.setPositiveButton("OK", null).show();
			break;
		default:
			// Purchase failed, alert user
			if (result.getResultCode() != 5
					&& mIsActive)
				new AlertDialog.Builder(this)
						.setMessage(
								"Purchase error: " + result.getStringMessage())
						.setPositiveButton("OK", null).show();
		}
	}
}
