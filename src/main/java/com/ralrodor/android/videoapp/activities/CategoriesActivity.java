/*
 * Builds a category screen entirely in code. The top strip holds buttons placed by percentage, the
 * middle is a scrolling list of categories, and the bottom strip holds an ad. Categories come
 * either from a local resource array, parsed synchronously, or from the network on a worker thread
 * behind a cancelable spinner. Results are always handed back to the UI thread through the
 * Runnable fields. When icons are enabled, a second worker fetches thumbnails and binds each one
 * through the imageViews map keyed by image name. Tapping a row opens ItemsActivity for that
 * category. mIsActive gates the error dialogs so they only appear while the screen is resumed.
 */
package com.ralrodor.android.videoapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.daldavik.aambilling.AdultAppMartBillingClient;
import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.common.DynamicButton;
import com.ralrodor.android.common.DynamicButtonHandler;
import com.ralrodor.android.common.Network;
import com.ralrodor.android.common.Resources;
import com.ralrodor.android.data.Category;
import com.ralrodor.android.data.Image;
import com.ralrodor.android.videoapp.AndroidVODApplication;
import com.reporo.android.ads.InterstitialAd;
import com.reporo.android.ads.ReporoAdListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CategoriesActivity extends Activity implements View.OnClickListener, AdListener, ReporoAdListener {
	
	/**
	 * These ids are RelativeLayout anchors: the scroll area is placed BELOW the button strip and
	 * ABOVE the ad strip by referring to them.
	 */
	private static final int TOP_LAYOUT_ID = 1;
	private static final int BOTTOM_LAYOUT_ID = 3;
	
	/**
	 * Alias for this, so the anonymous listeners and Runnables below can pass the activity without
	 * qualifying CategoriesActivity.this.
	 */
	private final CategoriesActivity activity = this;
	
	/**
	 * One handler receives the touch events of every configured button in the top strip.
	 */
	protected final DynamicButtonHandler dynamicButtonHandler = new DynamicButtonHandler(activity);
	
	private RelativeLayout layout = null;
	private FrameLayout layoutButtons = null;
	private LinearLayout adLayout = null;
	private ScrollView layoutScroll = null;
	private LinearLayout layoutScrollContent = null;
	
	private List<Category> categories = null;
	
	/**
	 * Maps a category's image key to the row icon that should show it. A duplicate key overwrites
	 * the entry, so only the last row with that key is bound later by MyRunnable.
	 */
	private Map<String, ImageView> imageViews = new HashMap<String, ImageView>();
	
	private ProgressDialog progressDialog = null;
	
	private Resources resources = null;
	private Network network = null;
	
	private FrameLayout frameLayout;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed and redirected to onBackPressed; every other key returns
		// false without calling super.
		boolean result = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.onBackPressed();
			result = true;
			break;
		}
		
		return result;
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(activity, MainMenuActivity.class);
		// With CLEAR_TOP, an existing MainMenuActivity in the task is brought forward and the
		// activities above it, this one included, are removed. That is how this screen closes,
		// since finish is never called here.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Shared AppCommons state is restored before super.onCreate so that everything built
			// below sees it.
			AppCommons.readFromBundle(savedInstanceState);
		}
		
		super.onCreate(savedInstanceState);
		
        resources = Resources.instance();
        network = Network.instance();
        
        frameLayout = AppCommons.getRootLayout(this, "background_categories");

		layout = new RelativeLayout(activity);
		
		layoutButtons = new FrameLayout(activity);
		layoutButtons.setId(TOP_LAYOUT_ID);
		RelativeLayout.LayoutParams LayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutButtons.setLayoutParams(LayoutParams1);
				
		int w = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		// The layout height is derived from the width, not read from the display. For example,
		// w=480 gives h=640, and all button heights and y offsets are percentages of this value.
		int h = (int) (w * 4f / 3f);
		
		// Each entry is space-separated: name, width%, height%, x%, y%, action, an optional arg0,
		// then any remaining words for arg1. Fewer than six tokens throws
		// ArrayIndexOutOfBoundsException.
		String[] menuItems = resources.getStringArray("CategoryItems");
		
		for(String item : menuItems) {
			
			String[] parameters = item.split(" ");
			DynamicButton dynamicButton = new DynamicButton(this);
			dynamicButton.setName(this, parameters[0]);
			
			// For example, width "25" with w=480 gives 120px. Any value that truncates to 0 px,
			// such as "0.1" (0.48 px), becomes WRAP_CONTENT.
			int btnWidth = (int) (Float.parseFloat(parameters[1]) * w / 100);
			if (btnWidth == 0){
				btnWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			int btnHeigth = (int)(Float.parseFloat(parameters[2]) * h / 100);
			if(btnHeigth == 0){
				btnHeigth = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			// The x and y positions become left and top margins inside the top FrameLayout, so
			// buttons are positioned from its top-left corner.
			int btnX = (int)(Float.parseFloat(parameters[3]) * w / 100);
			int btnY = (int)(Float.parseFloat(parameters[4]) * h / 100);
			
			FrameLayout.LayoutParams dynamicButtonLP = new FrameLayout.LayoutParams(btnWidth, btnHeigth);
			dynamicButtonLP.leftMargin = btnX;
			dynamicButtonLP.topMargin = btnY;
			dynamicButtonLP.gravity = Gravity.TOP;
			dynamicButton.setLayoutParams(dynamicButtonLP);
			
			dynamicButton.setAction(parameters[5]);
			
			if (parameters.length > 6){
				dynamicButton.setActionArg0(parameters[6]);
			}
			
			if (parameters.length > 7){
				String arg1 = "";
				// Each extra token is prefixed with a space, so arg1 always starts with one. For
				// example, tokens "a" and "b" give " a b".
				for(int i = 7; i < parameters.length; i++){
					arg1 += " " + parameters[i];
				}
				dynamicButton.setActionArg1(arg1);
			}
			
			dynamicButton.setOnTouchListener(dynamicButtonHandler);
			layoutButtons.addView(dynamicButton);
		}

		
		//ScrollView
		layoutScroll = new ScrollView(activity);
		// fillViewport stretches the inner list to at least the visible height when there are only
		// a few rows.
		layoutScroll.setFillViewport(true);
		LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutScroll.setLayoutParams(LayoutParams);
			
		layoutScrollContent = new LinearLayout(activity);
		layoutScrollContent.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams LayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Together with ABOVE, this rule confines the scroll area to the space between the button
		// strip and the ad strip.
		LayoutParams2.addRule(RelativeLayout.BELOW, TOP_LAYOUT_ID);
		LayoutParams2.addRule(RelativeLayout.ABOVE, BOTTOM_LAYOUT_ID);
		layoutScroll.setLayoutParams(LayoutParams2);
		layoutScroll.addView(layoutScrollContent);
			
		//adLayout
		adLayout = new LinearLayout(this);
		adLayout.setId(BOTTOM_LAYOUT_ID);
		RelativeLayout.LayoutParams LayoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);			
		adLayout.setLayoutParams(LayoutParams3);
		
		//COMMON LAYOUT CONTENT
		layout.addView(layoutButtons);
		layout.addView(layoutScroll);
		layout.addView(adLayout);
		
		//Add the layout to the frame
		frameLayout.addView(layout);
		
		//Add the frame to the activity
		setContentView(frameLayout);
        
		// When the array is present the list is built locally and displayed at once; otherwise it
		// is loaded from the network behind a spinner.
		String[] catArray = resources.getStringArray("Categories");
		
		if (catArray != null) {
			parseCategories(catArray);
		}
		else {
			progressDialog = new ProgressDialog(this);  
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
			progressDialog.setMessage(resources.getString("CategoryActivityProgress"));  
			// The spinner is cancelable, and cancelling it navigates back through
			// progressDialogCancelListener.
			progressDialog.setCancelable(true);  
			progressDialog.setOnCancelListener(progressDialogCancelListener);
			progressDialog.show();
    	
			// Called on the UI thread, this runs runLoadCategories immediately. That Runnable
			// starts its own worker thread, so the network fetch does not block the UI.
			runOnUiThread(runLoadCategories);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// AppCommons state is written before super so it lands in the same bundle that onCreate
		// later restores from.
		AppCommons.saveToBundle(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		imageViews = new HashMap<String, ImageView>();
		
		String adServiceName = AppCommons.getAdServiceName();
		String adServiceAppId = AppCommons.getAdServiceAppId();
		// setupAdContent places the ad view in adLayout and returns it, or returns null. The
		// listener that is attached depends on which ad SDK's view class was returned.
		adView = AppCommons.setupAdContent(activity, adServiceName, adServiceAppId, adLayout);
		if (adView != null) {
			if (adView instanceof AdView) {
				((AdView)adView).setAdListener((AdListener)this);
			}
			
			else if (adView instanceof com.reporo.android.ads.AdView) {
				((com.reporo.android.ads.AdView)adView).setListener((ReporoAdListener)this);
			}
		}
	}

	/**
	 * True only between onResume and onPause. Error dialogs check it and are dropped while the
	 * screen is not in the foreground.
	 */
	private boolean mIsActive = false;
	
	@Override
	protected void onPause() {
		mIsActive = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		mIsActive = true;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Only the Google AdView is destroyed here; the Reporo view gets no teardown call.
		if (adView instanceof AdView) {
			((AdView)adView).destroy();
		}

		// Every icon bitmap is cleared before the map and category list are emptied and the
		// frame's views are removed.
		Collection<ImageView> c =  imageViews.values();
        Iterator<ImageView> itr = c.iterator();
		while(itr.hasNext()) {
            ImageView iv = (ImageView) itr.next();
            iv.setImageBitmap(null);
		}
		imageViews.clear();
		if(categories != null) {
			categories.clear();
		}
		
		frameLayout.removeAllViews();
		
		System.gc();
		
    	super.onDestroy();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Item id 6 is the login entry, and its title is recomputed from the billing client's
        // login state each time the menu is shown.
        MenuItem item = menu.findItem(6);
        if(item != null){
        	AdultAppMartBillingClient client = ((AndroidVODApplication)activity.getApplication()).getInAppBillingLibrary();
        	if(client.isLoggedIn()){
        		item.setTitle("Logout");
        	}
        	else{
        		item.setTitle("Login");
        	}
        }

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        // Item ids double as the switch cases in onOptionsItemSelected. The order argument equals
        // the id, so Share (5) sorts before Login (6) even though it is added last.
        item = menu.add(Menu.NONE, 0, 0, "Main menu"); 
        item.setIcon(resources.getDrawable("menu_mainmenu"));
        item = menu.add(Menu.NONE, 1, 1, "Favorites"); 
        item.setIcon(resources.getDrawable("menu_favorites"));
        item = menu.add(Menu.NONE, 3, 3, "Purchased"); 
        item.setIcon(resources.getDrawable("menu_purchased"));
        item = menu.add(Menu.NONE, 4, 4, "Help"); 
        item.setIcon(resources.getDrawable("menu_help"));
        item = menu.add(Menu.NONE, 6, 6, "Login"); 
        item.setIcon(resources.getDrawable("menu_logout"));
        item = menu.add(Menu.NONE, 5, 5, "Share"); 
        item.setIcon(resources.getDrawable("menu_share"));
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				AppCommons.handleAction(null, this, "ACTION_MAINMENU", "ACTION_NONE", "ACTION_NONE");
				break;
				
			case 1:
				AppCommons.handleAction(null, this, "ACTION_ITEMS", "ACTION_ITEMS_FAVORITES", "ACTION_NONE");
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
				AdultAppMartBillingClient client = ((AndroidVODApplication)activity.getApplication()).getInAppBillingLibrary();
				// When logged in, the main-menu action runs and then the login action also runs.
				// When logged out, only the login action runs.
				if(client.isLoggedIn()){	        		
					AppCommons.handleAction(null, this, "ACTION_MAINMENU", "ACTION_NONE", "ACTION_NONE");
				}					
				AppCommons.handleAction(null, this, "ACTION_LOGIN", "ACTION_NONE", "ACTION_NONE");
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private DialogInterface.OnCancelListener progressDialogCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the loading spinner leaves the screen the same way the back key does.
			activity.onBackPressed();
		}
    };
	
	Runnable runLoadCategories = new Runnable() {
	    public void run() {
	    	// The fetch runs on a fresh worker thread, and every UI update from it is posted back
	    	// with runOnUiThread.
	    	new Thread() {
        		public void run() {
        			categories = network.getCategories();
        			progressDialog.dismiss();
        			
        			// Error 0 shows the list. Error 1 shows the list if any categories arrived,
        			// otherwise error dialog 1. Errors 2–4 show error dialog 2. Any other code
        			// shows nothing, leaving the list empty.
        			switch (network.getCategoriesError()) {
					case 0:
						runOnUiThread(runDisplayCategories);
						break;
						
					case 1:
						// This relies on getCategories returning a non-null list when the error
						// code is 1.
						if (categories.size() == 0) {
							runOnUiThread(runDisplayError1);
						}
						else {
							runOnUiThread(runDisplayCategories);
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
	
    Runnable runDisplayCategories = new Runnable() {
	    public void run() {
	    	int w = getWindow().getWindowManager().getDefaultDisplay().getWidth();
	    	// Unlike onCreate, h here is the real display height, so top and bottom margins are
	    	// percentages of the screen height.
	    	int h = getWindow().getWindowManager().getDefaultDisplay().getHeight();
	    	
	    	String displayCategoryIconStr = resources.getString("ShowCategoryIcon");
	    	// parseBoolean returns true only for "true" (any case); a missing or other value hides
	    	// the icons.
	    	boolean displayCategoryIcon = Boolean.parseBoolean(displayCategoryIconStr);
	    	
	    	if (categories != null) {
		        
		        for(Category category : categories) {
	        	
		        	// Sizes and margins are integer percentages. Margins are given as left top
		        	// right bottom; left and right are scaled by w, top and bottom by h. For
		        	// example, imageSize "15" with w=480 gives a 72px square icon. A non-integer
		        	// string throws NumberFormatException.
		        	String imageSize = resources.getString("CategoryItemImageSize");
		        	String textSize = resources.getString("CategoryItemTextSize");
		        	String separatorSize = resources.getString("CategoryItemSeparatorSize");
		        	String[] imageMargins = resources.getString("CategoryItemImageMargin").split(" ");
		        	String[] separatorMargins = resources.getString("CategoryItemSeparatorMargin").split(" ");
		        	
		        	String categoryTextColor = resources.getString("CategoryTextColor");
		        	
		        	LinearLayout layoutRow = new LinearLayout(activity);
		        	layoutRow.setOrientation(LinearLayout.HORIZONTAL);
		        	
		        	if (displayCategoryIcon) {
		        		ImageView imageView = new ImageView(activity);
		        		// Every icon starts with the default thumbnail and keeps it unless
		        		// MyRunnable later finds a cached bitmap.
		        		imageView.setImageDrawable(resources.getDrawable("category_default_thumbnail"));
		        		imageViews.put(category.getImage(), imageView);
		        		layoutRow.addView(imageView, new Integer(imageSize) * w / 100, new Integer(imageSize) * w / 100);
	    			
		        		LinearLayout.LayoutParams lpImage = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		        		lpImage.leftMargin = new Integer(imageMargins[0]) * w / 100;
		        		lpImage.topMargin = new Integer(imageMargins[1]) * h / 100;
		        		lpImage.rightMargin = new Integer(imageMargins[2]) * w / 100;
		        		lpImage.bottomMargin = new Integer(imageMargins[3]) * h / 100;
		        		imageView.setLayoutParams(lpImage);
		        	}
	    		
		        	TextView textView = new TextView(activity);
		        	textView.setPadding(10, 10, 10, 10);
		        	// setTextSize(float) interprets the value in scaled pixels.
		        	textView.setTextSize(new Integer(textSize));
		        	textView.setText(category.getName());
		        	textView.setGravity(Gravity.CENTER_VERTICAL);
		        	
		        	// Black is used when the color resource is missing or unparseable.
		        	int textColor = Color.BLACK;
		        	if (categoryTextColor != null) {
		        		try {
			        		textColor = Color.parseColor(categoryTextColor);
		        		}
		        		catch (IllegalArgumentException exc) { }
		        	}
		        	
		        	textView.setTextColor(textColor);
		        	layoutRow.addView(textView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		        	// The row carries its Category as its tag so onClick can recover which
		        	// category was tapped.
		        	layoutRow.setTag(category);
		        	layoutRow.setOnClickListener(activity);
	    			
		        	LinearLayout layoutSeparator = new LinearLayout(activity);
		        	layoutSeparator.setBackgroundColor(Color.LTGRAY);
		        	
		        	layoutScrollContent.addView(layoutRow);
		        	// The separator height is in raw pixels, unlike the percentage-based margins.
		        	layoutScrollContent.addView(layoutSeparator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, new Integer(separatorSize)));
		        	LinearLayout.LayoutParams lpSeparator = (LinearLayout.LayoutParams)layoutSeparator.getLayoutParams();
		        	lpSeparator.leftMargin = new Integer(separatorMargins[0]) * w / 100;
		        	lpSeparator.topMargin = new Integer(separatorMargins[1]) * h / 100;
		        	lpSeparator.rightMargin = new Integer(separatorMargins[2]) * w / 100;
		        	lpSeparator.bottomMargin = new Integer(separatorMargins[3]) * h / 100;
		        	layoutSeparator.setLayoutParams(lpSeparator);
	        	}
	        	
		        if (displayCategoryIcon) {
		        	// The icon worker fetches each category's small image in turn and, after each
		        	// fetch, posts a MyRunnable that binds it. Holding the categories lock means
		        	// the whole pass runs as a single synchronized block.
		        	Thread th = new Thread() {
		        		public void run() {
		        			synchronized(categories) {
		        				for(Category category : categories) {
		        					network.getSmallImage(category.getImage());
		        					MyRunnable runDisplayCategory = new MyRunnable(category.getImage());
		        					runOnUiThread(runDisplayCategory);
		        				}
		        			}
		        		}
		        	};
		        	
		        	th.start();
		        }
	    	}
	    }
    };
    
    Runnable runDisplayError1 = new Runnable() {
	    public void run() {
	    	// If the activity is paused, the error is silently dropped rather than shown later.
	    	if (mIsActive) {
		    	AlertDialog alertDialog = new AlertDialog.Builder(CategoriesActivity.this).create();
				
				alertDialog.setTitle(resources.getString("CategoryActivityErrorTitle1"));
				alertDialog.setMessage(resources.getString("CategoryActivityErrorMessage1"));
				alertDialog.setButton(resources.getString("CategoryActivityErrorButton1"), new DialogInterface.OnClickListener() {
		  		  	public void onClick(DialogInterface dialog, int which) {
		  		  		onBackPressed();
					}
				});
	
				// The dialog cannot be dismissed by back or an outside tap; its only button
				// navigates back.
				alertDialog.setCancelable(false);
				alertDialog.show();
	    	}
	    }
    };
    
    Runnable runDisplayError2 = new Runnable() {
	    public void run() {
	    	if (mIsActive) {
		    	AlertDialog alertDialog = new AlertDialog.Builder(CategoriesActivity.this).create();
				
				alertDialog.setTitle(resources.getString("CategoryActivityErrorTitle2"));
				alertDialog.setMessage(resources.getString("CategoryActivityErrorMessage2"));
				alertDialog.setButton(resources.getString("CategoryActivityErrorButton2"), new DialogInterface.OnClickListener() {
		  		  	public void onClick(DialogInterface dialog, int which) {
		  		  		onBackPressed();
					}
				});
	
				alertDialog.setCancelable(false);
				alertDialog.show();
	    	}
	    }
    };
    
    @Override
	public void onClick(View view) {
		// Only category rows use this listener, so the tag is always the Category set when the row
		// was built.
		Category category = (Category) view.getTag();
		Intent intent = new Intent(activity, ItemsActivity.class);
		intent.putExtra("arg0", "ACTION_ITEMS_CATEGORY");
		intent.putExtra("arg1", category.getId());
		// The extras are arg0 (the action), arg1 (the category id) and arg3 (the local-set flag);
		// ItemsActivity reads these keys.
		intent.putExtra("arg3", category.isLocalSet());
		activity.startActivity(intent);
	}
    
    /**
     * Runs on the UI thread after an image fetch. It looks up the icon by key, reads the Image
     * from the network cache, and sets its bitmap. If any step yields null it does nothing, and
     * the default thumbnail stays.
     */
    class MyRunnable implements Runnable {
		String key = null;
		
		public MyRunnable(String key) {
			this.key = key;
		}
		
		public void run() {
			if (imageViews != null) {
				ImageView view = imageViews.get(key);
				if (view != null) {
					Image image = network.getImageFromCache(key);
					if (image != null) {
						Bitmap bitmap = image.getBitmap();
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						}
					}
				}
			}
		}
	}
    
    protected void parseCategories(String[] catArray) {
    	categories = new ArrayList<Category>();
    	AdultAppMartBillingClient inAppBillingClient = ((AndroidVODApplication)getApplication()).getInAppBillingLibrary();
    	
    	// A logged-in user with zero credits gets a free category, built from resources and marked
    	// as a local set, placed first in the list.
    	if(inAppBillingClient.isLoggedIn() && inAppBillingClient.getAvailebleCredits() == 0) {
    		Category cat = new Category();
    		cat.setId(resources.getString("FreeCategoryId"));
    		cat.setName(resources.getString("FreeCategoryName"));
    		cat.setLocalSet(true);
    		categories.add(cat);
    	}
    	
    	for(String s : catArray){
    		// Each entry is "id|name". StringTokenizer skips empty tokens, so "12|Drama" gives id
    		// "12" and name "Drama", while "|Drama" gives id "Drama" and a null name. Any tokens
    		// after the second are ignored.
    		StringTokenizer st = new StringTokenizer(s,"|");
    		String catId = null;
    		String catName = null;
    		if(st.hasMoreTokens()){
    			catId = st.nextToken();
    		}
    		if(st.hasMoreTokens()){
    			catName = st.nextToken();
    		}
    		Category cat = new Category();
    		cat.setId(catId);
    		cat.setName(catName);
    		cat.setLocalSet(false);
    		categories.add(cat);
		}
    	
		// This is called from onCreate on the UI thread, so the rows are built immediately.
		runOnUiThread(runDisplayCategories);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Ads
    
	private View adView;
	
	// ads.AdListener
	@Override
	public void onDismissScreen(Ad ad) { }

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode err) {
		// Ad callbacks may arrive off the UI thread, so the visibility change is posted through
		// the ad view. A failed load hides the whole ad strip.
		adView.post(new Runnable() {
            public void run() {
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
		// A received ad makes the ad strip visible again.
		adView.post(new Runnable() {
            public void run() {
            	if (adLayout != null) {
            		adLayout.setVisibility(View.VISIBLE);
            	}
            }
        });
	}
	
	// ReporoAdListener
	@Override
	public void onAdFailed(com.reporo.android.ads.AdView ad) {
		// This is the Reporo counterpart of onFailedToReceiveAd and hides the ad strip the same
		// way.
		adView.post(new Runnable() {
            public void run() {
            	if (adLayout != null) {
            		adLayout.setVisibility(View.GONE);
            	}
            }
        });
	}

	@Override
	public void onAdReceived(com.reporo.android.ads.AdView ad) {
		// This is the Reporo counterpart of onReceiveAd and shows the ad strip again.
		adView.post(new Runnable() {
            public void run() {
            	if (adLayout != null) {
            		adLayout.setVisibility(View.VISIBLE);
            	}
            }
        });
	}

	@Override
	public void onInterstitialFailed(InterstitialAd ad) { }

	@Override
	public void onInterstitialRecieved(InterstitialAd ad) { }
}
