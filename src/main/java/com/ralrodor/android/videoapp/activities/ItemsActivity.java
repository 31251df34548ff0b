/*
 * Shows a list of video items chosen by the launching intent's "arg0" extra. It builds a screen
 * with a row of configurable buttons on top, a thumbnail gallery in the middle and an ad strip at
 * the bottom. onNewIntent builds the views and starts runLoadItems, which fetches items from
 * Network on a worker thread. It then posts runDisplayItems or an error dialog back to the UI
 * thread. Tapping a thumbnail either plays it, opens its details, or first logs in through the
 * in-app billing client, whose callback lands in onLoginCompleted.
 */
package com.ralrodor.android.videoapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.daldavik.aambilling.AAMLoginListener;
import com.daldavik.aambilling.AAMResult;
import com.daldavik.aambilling.AdultAppMartBillingClient;
import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.common.DynamicButton;
import com.ralrodor.android.common.DynamicButtonHandler;
import com.ralrodor.android.common.GalleryItemClickListener;
import com.ralrodor.android.common.Network;
import com.ralrodor.android.common.Resources;
import com.ralrodor.android.common.ThumbnailGalleryView;
import com.ralrodor.android.data.Item;
import com.ralrodor.android.videoapp.AndroidVODApplication;
import com.reporo.android.ads.InterstitialAd;
import com.reporo.android.ads.ReporoAdListener;

import java.util.List;

public class ItemsActivity extends Activity implements AdListener, 
AAMLoginListener, ReporoAdListener
{
	/**
	 * View id of the button row; the gallery is laid out BELOW this id.
	 */
	private static final int TOP_LAYOUT_ID = 1;
	/**
	 * View id of the ad strip; the gallery is laid out ABOVE this id, so it fills the space
	 * between the two.
	 */
	private static final int BOTTOM_LAYOUT_ID = 3;
	private final ItemsActivity activity = this;
	protected final DynamicButtonHandler dynamicButtonHandler = new DynamicButtonHandler(activity);
	private View adView;
	private FrameLayout frameLayout;
	private RelativeLayout layout = null;
	private FrameLayout layoutButtons = null;
	private LinearLayout adLayout = null;	
	private ThumbnailGalleryView thumbLayout = null;
	private List<Item> items = null;
	private ProgressDialog progressDialog = null;
	private Resources resources = null;
	private Network network = null;
	/**
	 * True only between onResume and onPause; dialogs are shown only while it is set, so results
	 * that arrive while the activity is in the background are dropped silently.
	 */
	private boolean mIsActive = false;

	/**
	 * Cancelling the loading spinner leaves the screen the same way the back key does.
	 */
	private DialogInterface.OnCancelListener progressDialogCancelListener =
			new DialogInterface.OnCancelListener()
	{
		public void onCancel(DialogInterface dialog)
		{
			activity.onBackPressed();
		}
	};

	/**
	 * Remembers the tapped item in AppCommons so the next activity can read it back. Items with
	 * credits above zero go to the details screen, but only for a logged-in user. Otherwise login
	 * starts, and onLoginCompleted opens the details after it succeeds. Items with zero or fewer
	 * credits open the player directly.
	 */
	private GalleryItemClickListener thumbClickListener =
			new GalleryItemClickListener()
	{
		public void onGalleryItemSelected(Context fromContext, Item item)
		{
			AppCommons.setLastItem(item);
			if (item.getCredits() > 0)
			{
				AndroidVODApplication application = 
					(AndroidVODApplication) getApplication();
				AdultAppMartBillingClient inAppBillingClient = 
					application.getInAppBillingLibrary();
				if (inAppBillingClient.isLoggedIn())
				{
					Intent intent = new Intent(fromContext, ItemDetailsActivity.class);
					fromContext.startActivity(intent);
				}
				else
				{
					// Login
					inAppBillingClient.login(ItemsActivity.this, ItemsActivity.this);
				}
			}
			else
			{
				Intent intent = new Intent(fromContext, VideoItemActivity.class);
				fromContext.startActivity(intent);
			}
		}
	};

	/**
	 * Posted to the UI thread but does the network work on a fresh thread, so the calls below
	 * never block the UI.
	 */
	Runnable runLoadItems = new Runnable()
	{
		public void run()
		{
			new Thread()
			{
				public void run()
				{
					// Defaults apply when the intent has no extras: the "_new" list is loaded.
					String action_items = "ACTION_ITEMS_NEW";
					String arg1 = "_new";
					boolean isSet = false;
					Bundle extras = getIntent().getExtras();
					if (extras != null)
					{
						action_items = extras.getString("arg0");
					}
					if (action_items.equals("ACTION_ITEMS_NEW"))
					{
						arg1 = "_new";
					}
					else if (action_items.equals("ACTION_ITEMS_POPULAR"))
					{
						arg1 = "_popular";
					}
					else if (action_items.equals("ACTION_ITEMS_FAVORITES"))
					{
						arg1 = "_favorites";
					}
					else if (action_items.equals("ACTION_ITEMS_PURCHASED"))
					{
						arg1 = "_purchased";
					}
					else
					{
						if (extras.getString("arg1") != null)
						{
							arg1 = extras.getString("arg1");
						}
						isSet = extras.getBoolean("arg3");
					}
					if (isSet)
					{
						items = network.retrieveSetItems(arg1);
					}
					else
					{
						items = network.getItems(arg1);
					}
					progressDialog.dismiss();
					// The error code is looked up with the same key used to fetch. Code 0 shows
					// the items. Code 1 shows them only if some came back, and otherwise shows the
					// first error. Codes 2 to 4 show the second error. Any other code leaves the
					// screen empty with the spinner gone.
					switch (network.getItemsError(arg1))
					{
						case 0:
							runOnUiThread(runDisplayItems);
							break;
						case 1:
							if (items.size() != 0)
							{
								runOnUiThread(runDisplayItems);
							}
							else
							{
								runOnUiThread(runDisplayError1);
							}
							break;
						case 2:
						case 3:
						case 4:
							runOnUiThread(runDisplayError2);
							break;
					}
				}
			}.start();
		}
	};

	/**
	 * Runs on the UI thread; a null list, such as a fetch that returned nothing, leaves the
	 * gallery unchanged.
	 */
	Runnable runDisplayItems = new Runnable()
	{
		public void run()
		{
			if (items != null)
			{
				thumbLayout.setItems(items);
			}
		}
	};

	/**
	 * Both error dialogs cannot be cancelled; their only button leaves the screen through
	 * onBackPressed.
	 */
	Runnable runDisplayError1 = new Runnable()
	{
		public void run()
		{
			if(mIsActive)
			{
				AlertDialog alertDialog = new AlertDialog.Builder(ItemsActivity.this).create();
				alertDialog.setTitle(resources.getString("ItemsActivityErrorTitle1"));
				alertDialog.setMessage(resources.getString("ItemsActivityErrorMessage1"));
				alertDialog.setButton(resources.getString("ItemsActivityErrorButton1"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						activity.onBackPressed();
					}
				});
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
			
			
		}
	};

	Runnable runDisplayError2 = new Runnable()
	{
		public void run()
		{
			if(mIsActive)
			{	
				AlertDialog alertDialog = new AlertDialog.Builder(ItemsActivity.this).create();
				alertDialog.setTitle(resources.getString("ItemsActivityErrorTitle2"));
				alertDialog.setMessage(resources.getString("ItemsActivityErrorMessage2"));
				alertDialog.setButton(resources.getString("ItemsActivityErrorButton2"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						activity.onBackPressed();
					}
				});
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
			
		}
	};

	/**
	 * Back is consumed and routed to onBackPressed; every other key returns false without reaching
	 * the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				result = true;
				break;
		}
		return result;
	}

	/**
	 * Category lists were opened on top of a caller, so finishing returns there. Every other list
	 * goes to MainMenuActivity with CLEAR_TOP, which closes the activities stacked above an
	 * existing main menu instead of adding another.
	 */
	public void onBackPressed()
	{
		String action_items = "ACTION_ITEMS_NEW";
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			action_items = extras.getString("arg0");
		}
		if (!action_items.equals("ACTION_ITEMS_CATEGORY"))
		{
			Intent intent = new Intent(activity, MainMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Restores the shared AppCommons state, such as the last tapped item, before the base
		// class or any view uses it.
		if (savedInstanceState != null)
		{
			AppCommons.readFromBundle(savedInstanceState);
		}
		super.onCreate(savedInstanceState);
		resources = Resources.instance();
		network = Network.instance();
		// The screen is built by onNewIntent so first launch and later intents share one path.
		onNewIntent(getIntent());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Mirrors onCreate: the shared AppCommons state travels in the same bundle the platform
		// hands back after the activity is recreated.
		AppCommons.saveToBundle(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		String action_items = "ACTION_ITEMS_NEW";
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			action_items = extras.getString("arg0");
		}
		// A new spinner is made on every call. Actions not matched below, including purchased and
		// category lists, show the category message.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (action_items.equals("ACTION_ITEMS_NEW"))
		{
			progressDialog.setMessage(resources.getString("ItemsNewActivityProgress"));
		}
		else if (action_items.equals("ACTION_ITEMS_POPULAR"))
		{
			progressDialog.setMessage(resources.getString("ItemsPopularActivityProgress"));
		}
		else if (action_items.equals("ACTION_ITEMS_FAVORITES"))
		{
			progressDialog.setMessage(resources.getString("ItemsFavoritesActivityProgress"));
		}
		else
		{
			progressDialog.setMessage(resources.getString("ItemsCategoryActivityProgress"));
		}
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(progressDialogCancelListener);
		progressDialog.show();
		String[] items = null;
		String background = null;
		if (action_items.equals("ACTION_ITEMS_NEW"))
		{
			items = resources.getStringArray("ItemsNewItems");
			background = "background_items_new";
		}
		else if (action_items.equals("ACTION_ITEMS_POPULAR"))
		{
			items = resources.getStringArray("ItemsPopularItems");
			background = "background_items_popular";
		}
		else if (action_items.equals("ACTION_ITEMS_FAVORITES"))
		{
			items = resources.getStringArray("ItemsFavoritesItems");
			background = "background_items_favorites";
		}
		else
		{
			items = resources.getStringArray("ItemsCategoryItems");
			background = "background_items_categories";
		}
		// The root layout and its background image depend on the list type.
		frameLayout = AppCommons.getRootLayout(this, background);
		int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		// The layout area is taken as 3:4 portrait. For example, a 480 pixel wide screen gives a
		// height of 640, and all button percentages below are scaled against these two values.
		int height = (int) ((float) width * 1.3333333333333333f);
		//	Create main layout.
		layout = new RelativeLayout(activity);
		layoutButtons = new FrameLayout(activity);
		layoutButtons.setId(TOP_LAYOUT_ID);
		RelativeLayout.LayoutParams layoutButtonsParams = 
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutButtonsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutButtons.setLayoutParams(layoutButtonsParams);
		// Each entry: name, width %, height %, left %, top %, action, [arg0], [arg1 ...]
		for (String item : items)
		{
			// Fields are space separated, so names and actions cannot contain spaces; only the
			// trailing arguments may span several fields.
			String[] parameters = item.split(" ");
			DynamicButton dynamicButton = new DynamicButton(this);
			dynamicButton.setName(this, parameters[0]);
			// Example: "25" on a 480 wide screen gives 120 pixels. A result of 0, from a 0 or a
			// very small percentage, means the button sizes itself to its content.
			int dynamicButtonWidth = (int) (Float.parseFloat(parameters[1]) * width / 100.0f);
			if (dynamicButtonWidth == 0)
			{
				dynamicButtonWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			int dynamicButtonHeigth = (int) (Float.parseFloat(parameters[2]) * height / 100.0f);
			if (dynamicButtonHeigth == 0)
			{
				dynamicButtonHeigth = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			// Position is a margin from the top left of the button row. For example, a top of 2
			// percent of 640 truncates to 12 pixels.
			int dynamicButtonX = (int) (Float.parseFloat(parameters[3]) * width / 100.0f);
			int dynamicButtonY = (int) (Float.parseFloat(parameters[4]) * height / 100.0f);
			FrameLayout.LayoutParams dynamicButtonLP = 
				new FrameLayout.LayoutParams(dynamicButtonWidth, dynamicButtonHeigth);
			dynamicButtonLP.leftMargin = dynamicButtonX;
			dynamicButtonLP.topMargin = dynamicButtonY;
			dynamicButtonLP.gravity = Gravity.TOP;
			dynamicButton.setLayoutParams(dynamicButtonLP);
			dynamicButton.setAction(parameters[5]);
			if (parameters.length > 6)
			{
				dynamicButton.setActionArg0(parameters[6]);
			}
			// Every field from the eighth on is joined into one argument, each with a leading
			// space. For example, fields "a" and "b" become " a b".
			if (parameters.length > 7)
			{
				String actionArg1 = "";
				for (int i = 7; i < parameters.length; i++)
				{
					actionArg1 += " " + parameters[i];
				}
				dynamicButton.setActionArg1(actionArg1);
			}
			dynamicButton.setOnTouchListener(dynamicButtonHandler);
			layoutButtons.addView(dynamicButton);
		}
		// Items are loaded later by runLoadItems; the gallery starts empty.
		thumbLayout = new ThumbnailGalleryView(this, BOTTOM_LAYOUT_ID, action_items);
		RelativeLayout.LayoutParams thumbLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);
		thumbLayoutParams.addRule(RelativeLayout.BELOW, TOP_LAYOUT_ID);
		thumbLayoutParams.addRule(RelativeLayout.ABOVE, BOTTOM_LAYOUT_ID);
		thumbLayout.setLayoutParams(thumbLayoutParams);
		thumbLayout.setItemClickListener(thumbClickListener);
		adLayout = new LinearLayout(this);
		adLayout.setId(BOTTOM_LAYOUT_ID);
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adLayout.setLayoutParams(adLayoutParams);
		// The row and the ad strip must be children of the same RelativeLayout for the gallery's
		// BELOW and ABOVE rules to resolve their ids.
		layout.addView(layoutButtons);
		layout.addView(thumbLayout);
		layout.addView(adLayout);
		frameLayout.addView(layout);
		setContentView(frameLayout);
		// adLayout is filled later in onStart, after this layout is in place.
		runOnUiThread(runLoadItems);
	}

	@Override
	protected void onStart() 
	{
		// The ad view is created anew on every start and added to adLayout. This activity is then
		// registered as the listener for whichever of the two ad view types came back. A null
		// result means no ad and no listener.
		String adServiceName = AppCommons.getAdServiceName();
		String adParameter = AppCommons.getAdServiceAppId();
		adView = AppCommons.setupAdContent(activity, adServiceName, adParameter, adLayout);
		if(adView != null)
		{
			if(adView instanceof AdView)
			{
				((AdView)adView).setAdListener(this);
			}
			else if(adView instanceof com.reporo.android.ads.AdView)
			{
				((com.reporo.android.ads.AdView)adView).setListener(this);
			}
		}
		super.onStart();
	}

	@Override
	protected void onPause() 
	{
		// Cleared before pausing so that any dialog posted from here on is skipped.
		mIsActive=false;
		super.onPause();
		// Thumbnail loading stops while paused and restarts in onResume.
		thumbLayout.stopThumbLoad();		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		mIsActive=true;
		thumbLayout.resumeThumbLoad();
		// Only the second ad view type is asked for a fresh ad on each resume.
		if(adView instanceof com.reporo.android.ads.AdView)
		{
			((com.reporo.android.ads.AdView)adView).fetchNewAd();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Only the Google AdView is destroyed explicitly; the gallery and root views are then
		// emptied.
		if(adView instanceof AdView)
		{
			((AdView)adView).destroy();
		}
		thumbLayout.clear();
		frameLayout.removeAllViews();
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    // Item 6 is the login entry added in onCreateOptionsMenu; its title is refreshed each time
	    // the menu opens so it matches the current login state.
	    MenuItem logMenuItem=menu.findItem(6);
	    if(logMenuItem!=null)
	    {
	        AndroidVODApplication app = (AndroidVODApplication)activity.getApplication();
	        AdultAppMartBillingClient inaapaLibrary=app.getInAppBillingLibrary();
	        if(inaapaLibrary.isLoggedIn())
	        {
	            logMenuItem.setTitle("Logout");
	        }
	        else
	        {
	            logMenuItem.setTitle("Login");
	        }   
	    }
	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem item = null;
		// The order argument, not the order of the calls, sets the display order, so Share (5)
		// appears before Login (6).
		item = menu.add(0, 1, 1, "Favorites");
		item.setIcon(resources.getDrawable("menu_favorites"));
		item = menu.add(0, 2, 2, "Categories");
		item.setIcon(resources.getDrawable("menu_categories"));
		item = menu.add(0, 3, 3, "Purchased");
		item.setIcon(resources.getDrawable("menu_purchased"));
		item = menu.add(0, 4, 4, "Help");
		item.setIcon(resources.getDrawable("menu_help"));
		item = menu.add(0, 6, 6, "Login");
		item.setIcon(resources.getDrawable("menu_logout"));
		item = menu.add(0, 5, 5, "Share");
		item.setIcon(resources.getDrawable("menu_share"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Each entry is delegated to AppCommons.handleAction with an action and two arguments,
		// where "ACTION_NONE" fills unused slots.
		switch (item.getItemId())
		{
			case 1:
				AppCommons.handleAction(null, this, "ACTION_ITEMS", "ACTION_ITEMS_FAVORITES", "ACTION_NONE");
				break;
			case 2:
				AppCommons.handleAction(null, this, "ACTION_CATEGORIES", "ACTION_NONE", "ACTION_NONE");
				break;
			case 3:
				AppCommons.handleAction(null, this, "ACTION_ITEMS", "ACTION_ITEMS_PURCHASED", "ACTION_NONE");
				break;
			case 4:
				AppCommons.handleAction(null, this, "ACTION_HTML", "ACTION_HTML_FILE", "help.html");
				break;
			case 5:
				AppCommons.handleAction(null, this, "ACTION_SHARE", "ACTION_NONE", "ACTION_NONE");    		    
				break;
			case 6:
    		    // When logged in, the main menu action runs first; the login action then runs in
    		    // every case.
    		    AndroidVODApplication app = (AndroidVODApplication)activity.getApplication();
    		    AdultAppMartBillingClient inaapaLibrary=app.getInAppBillingLibrary();
    		    if(inaapaLibrary.isLoggedIn())
    		    {
    		        AppCommons.handleAction(null, this, "ACTION_MAINMENU", "ACTION_NONE", "ACTION_NONE");
    		    }
				AppCommons.handleAction(null, this, "ACTION_LOGIN", "ACTION_NONE", "ACTION_NONE");
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLoginCompleted(AAMResult result) 
	{
	    // Code 0 opens the details for the item remembered by the thumbnail listener. Code 5 is
	    // ignored without a message. Any other code shows its message, but only while the activity
	    // is in the foreground.
	    switch(result.getResultCode())
	    {
	        case 0:
	            Intent itemsIntent = new Intent(this,ItemDetailsActivity.class);
	            startActivity(itemsIntent);
	            break;
	        default:
	            if(result.getResultCode() != 5)
	            {
	            	if(mIsActive)
	            	{
	            		new AlertDialog.Builder(this)
		                .setMessage("Login error: " + result.getStringMessage())
		                .setPositiveButton("OK", null)
		                .show();
	            	}	                
	            }
	            break;
	    }   
	}

	@Override
	public void onDismissScreen(Ad ad)
	{
	}

	/**
	 * Ad callbacks may come off the UI thread, so visibility changes are posted through the ad
	 * view. A failed ad hides the strip, letting the gallery's ABOVE rule reclaim the space.
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode err)
	{
		adView.post(new Runnable() 																
		{
			@Override
			public void run() 
			{
				if(adLayout != null)
					adLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onLeaveApplication(Ad ad) 
	{
	}

	@Override
	public void onPresentScreen(Ad ad)
	{
	}

	/**
	 * A received ad makes the strip visible again.
	 */
	@Override
	public void onReceiveAd(Ad ad)
	{
		adView.post(new Runnable() 																
		{
			@Override
			public void run() 
			{
				if(adLayout != null)
					adLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public void onInterstitialFailed(InterstitialAd ad) {
	}

	@Override
	public void onInterstitialRecieved(InterstitialAd ad) {
	}

	/**
	 * The same hide-on-failure handling for the second ad view type; the field adView is used
	 * rather than the parameter.
	 */
	@Override
	public void onAdFailed(com.reporo.android.ads.AdView adView) {
		this.adView.post(new Runnable() 																
		{
			@Override
			public void run() 
			{
				if(adLayout != null)
					adLayout.setVisibility(View.GONE);
			}
		});
		
	}

	/**
	 * The same show-on-receipt handling for the second ad view type.
	 */
	@Override
	public void onAdReceived(com.reporo.android.ads.AdView adView) {
		this.adView.post(new Runnable() 																
		{
			@Override
			public void run() 
			{
				if(adLayout != null)
					adLayout.setVisibility(View.VISIBLE);
			}
		});
		
	}
}
