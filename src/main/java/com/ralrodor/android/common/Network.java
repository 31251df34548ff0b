/*
 * Fetches and caches the app's remote data as a process-wide singleton that init must create
 * before instance() returns anything. Category and per-category item lists are held in memory and
 * refetched when empty or older than CACHE_TIME. Each fetch parses XML through retrieveXML into
 * one of the SAX handlers and retries on failure, up to as many times as there are servers. Error
 * codes are stored beside the data so callers can read them afterwards through getCategoriesError
 * and getItemsError. Thumbnails go through a synchronized ImageCache, while full images and set
 * items are fetched uncached.
 */
package com.ralrodor.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.util.Log;
import android.util.Xml;

import com.ralrodor.android.data.Category;
import com.ralrodor.android.data.Image;
import com.ralrodor.android.data.Item;
import com.ralrodor.android.data.Items;
import com.ralrodor.android.data.Servers;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Network {
	public static final int ERROR_NONE                   = 0;
	public static final int ERROR_NO_CONNECTION          = 1;
	public static final int ERROR_MALFORMED_URL          = 2;
	public static final int ERROR_IO                     = 3;
	public static final int ERROR_SAX                    = 4;
	
	/**
	 * Two hours in milliseconds (2 × 60 × 60 × 1000 = 7,200,000), compared against differences of
	 * Date.getTime() values.
	 */
	public static final long CACHE_TIME                  = 2 * 60 * 60 * 1000;
	
	/**
	 * Set by init; instance() returns null until then.
	 */
	private static Network network                       = null;
	/**
	 * Built from the "Servers" string array by whichever fetch needs it first; getSmallImage only
	 * downloads once this exists.
	 */
	private Servers servers 							 = null;
	
	private List<Category> categories                    = new ArrayList<Category>();
	private Date categoriesRetrieved                     = new Date();
	private int categoriesError                          = ERROR_NONE;
	
	/**
	 * Keyed by category string, including the special keys "_new", "_popular", "_favorites" and
	 * "_purchased"; each entry holds its list, fetch time and error code.
	 */
	private Map<String, Items> items = new HashMap<String, Items>();
	
	private ImageCache images                            = new ImageCache(20);
	
	/**
	 * Set by getItems to the entry it just returned; callers may also set it directly.
	 */
	private Items lastItems = null;
	
	private Context context = null;
	private Resources resources = null;
	
	private Network(Context context, Resources resources)
	{
		this.context = context;
		this.resources = resources;
	}
	
	public static void init(Context context, Resources resources)
	{
		network = new Network(context, resources);
	}
	
	public static Network instance()
	{
		return network;
	}
	
	public Items getLastItems()
	{
		return lastItems;
	}
	
	public void setLastItems(Items lastItems)
	{
		this.lastItems = lastItems;
	}
	
	public List<Category> getCategories()
	{
		// Example: a list fetched 2 h 5 min ago gives a difference above 7,200,000, so it is
		// refetched; an empty list is refetched on every call, including after a failed fetch.
		if(categories.size() == 0 || (new Date().getTime() - categoriesRetrieved.getTime()) > CACHE_TIME)
			retrieveCategories();
		
		return categories;
	}
	
	private void retrieveCategories()
	{
		if(isConnected())
		{
			// The timestamp is taken before the tries, so a failed fetch that still produced
			// entries counts as fresh; only an empty result forces a retry on the next call.
			categoriesRetrieved = new Date();
			Log.d("QXPHOTOAPP: NETWORK", "GET_CAT@" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(categoriesRetrieved));
			
			categories = new ArrayList<Category>();
			
			if (servers == null)
			{
				servers = new Servers(resources.getStringArray("Servers"));
			}
	
			int tryCount = 0;
			
			// Each pass uses a new parser, and the list is replaced with whatever the last parser
			// gathered, even when that pass failed. Example: with three servers all failing, three
			// passes run and categoriesError keeps the last code.
			do {
				categoriesError = ERROR_NONE;
				NetworkCategoriesXMLParser categoriesParser = new NetworkCategoriesXMLParser();
				categoriesError = retrieveXML(servers.getServer() + "/full_category.xml", (DefaultHandler) categoriesParser);
				categories = categoriesParser.getCategories();
				
				if(categoriesError != ERROR_NONE)
					servers.markAsBad();
				
				++tryCount;
			}
			while(categoriesError != ERROR_NONE && tryCount < (servers.getSize()));
		}
		else
		{
			// The cached list is left as it was; only the error code changes.
			categoriesError = ERROR_NO_CONNECTION;
		}
	}
	
	/**
	 * Fetches remote app settings into AppCommons, retrying like the category fetch, but without
	 * checking connectivity first.
	 */
	public void retrieveAppInfo()
	{
		if (servers == null)
		{
			servers = new Servers(resources.getStringArray("Servers"));
		}

		int tryCount = 0;
		int errorCode = ERROR_NONE;
		
		do {
			AppInfoXmlParser appInfoParser = new AppInfoXmlParser();
			errorCode = retrieveXML("http://media.example/" 
					+ resources.getString("Application") 
					+ "/mobile/getApplicationInformation", appInfoParser);
			
			// Values are copied even from a failed parse; version and URI are then cleared to null
			// below when the pass failed.
			AppCommons.setAdServiceName(appInfoParser.getAdServiceName());
			AppCommons.setAdServiceAppId(appInfoParser.getAdServiceAppId());
			AppCommons.setRemoteAppVer(appInfoParser.getAppBuild());
			AppCommons.setRemoteAppUri(appInfoParser.getAppUri());
			
			Log.d("AndroidVODApp", "Ad service name: " + AppCommons.getAdServiceName());
			Log.d("AndroidVODApp", "Ad service id: " + AppCommons.getAdServiceAppId());
			Log.d("AndroidVODApp", "App ver: " + AppCommons.getRemoteAppVer());
			Log.d("AndroidVODApp", "App URL: " + AppCommons.getRemoteAppUri());
			
			if(errorCode != ERROR_NONE)
			{
				servers.markAsBad();
				AppCommons.setRemoteAppVer(null);
				AppCommons.setRemoteAppUri(null);
			}
			
			++tryCount;
		}
		while(errorCode != ERROR_NONE && tryCount < (servers.getSize()));
	}
	
	public int getCategoriesError()
	{
		return categoriesError;
	}
	
	/**
	 * Returns the list for a category, refreshing it first when needed; the final lookup reads the
	 * entry that retrieveItems stores whenever a refresh ran.
	 */
	public List<Item> getItems(String category)
	{
		Items categoryItems = null;
		
		if(items.get(category) == null)
			categoryItems = new Items();
		else
			categoryItems = items.get(category);
		
		// Favorites and purchased items are always reloaded; other categories are cached
		if(category.equals("_favorites") || category.equals("_purchased"))
		{
			retrieveItems(category);
		}
		else if(categoryItems.getItems().size() == 0 || (new Date().getTime() - categoryItems.getRetrieved().getTime()) > CACHE_TIME)
		{
			retrieveItems(category);
		}
		
		setLastItems(items.get(category));
			
		return items.get(category).getItems();
	}
	
	/**
	 * Loads set items from server
	 * @param id Parent set ID
	 * @return Loaded set items
	 */
	public List<Item> retrieveSetItems(String id) 
	{
		// Shadows the items map: set contents are fetched once per call, with no retry over
		// servers and no caching, and the error code stays in this local object.
		Items items = new Items();
		
		if(isConnected() == true)
		{
			items.setRetrieved(new Date());
			Log.d("QXPHOTOAPP: NETWORK", "GET_ITM@" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(items.getRetrieved()));
			items.setError(ERROR_NONE);
			
			NetworkSetItemsXMLParser setItemsXMLHandler = new NetworkSetItemsXMLParser();
			
			// If encoding fails, the raw id is sent unchanged.
			String encodedId = id;
			try {
				encodedId = URLEncoder.encode(id, "UTF-8");
			} catch (UnsupportedEncodingException ignore) {}
			
			items.setError(retrieveXML("http://media.example/" 
					+ resources.getString("Application") 
					+ "/mobile/getSet?offset=0&max=100&id=" + encodedId, setItemsXMLHandler));
			
			items.setItems(setItemsXMLHandler.getItems());
		}
		else
		{
			items.setError(ERROR_NO_CONNECTION);
		}
		
		return items.getItems();
	}
	
	/**
	 * Loads items from server
	 * @param category Category key
	 */
	private void retrieveItems(String category)
	{
		// A new entry is built and always stored at the end, replacing any cached one even when
		// the fetch failed or the device was offline, so getItemsError reports the latest attempt.
		Items categoryItems = new Items();
		
		if(isConnected() == true)
		{
			categoryItems.setRetrieved(new Date());
			Log.d("QXPHOTOAPP: NETWORK", "GET_ITM@" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(categoryItems.getRetrieved()));
			
			int tryCount = 0;
			
			if (servers == null)
			{
				servers = new Servers(resources.getStringArray("Servers"));
			}
			
			do {
				categoryItems.setError(ERROR_NONE);
							
				NetworkItemsXMLParser itemsParser = new NetworkItemsXMLParser();
				
				// "_new" and "_popular" both request the same feed; any other non-special key is
				// URL-encoded and sent as catid.
				if(category.equals("_new"))
				{
					categoryItems.setError(retrieveXML(servers.getServer() + "/allstraight.xml", (DefaultHandler) itemsParser));
				}
				else if(category.equals("_popular"))
				{
					categoryItems.setError(retrieveXML(servers.getServer() + "/allstraight.xml", (DefaultHandler) itemsParser));
				}
				else if(category.equals("_favorites") || category.equals("_purchased"))
				{
					// No request is made for favorites or purchased items, so the error stays
					// ERROR_NONE and the loop ends after one pass.
					categoryItems.setError(ERROR_NONE);
				}
				else
				{
					String encodedCat = category;
					try {
						encodedCat = URLEncoder.encode(category, "UTF-8");
					} catch (UnsupportedEncodingException ignore) {}
					
					categoryItems.setError(retrieveXML(servers.getServer() + "/full_linktocategory.xml?catid=" + encodedCat, (DefaultHandler) itemsParser));
				}
				
				// Favorites and purchased lists come from stored preferences instead of the
				// parser.
				if(category.equals("_favorites"))
				{
					Preferences.initializeSharedPreferences(context);
					categoryItems.setItems(Preferences.getFavoriteItems());
				}
				else if(category.equals("_purchased"))
				{
					Preferences.initializeSharedPreferences(context);
					categoryItems.setItems(Preferences.getPurchasedItems());
				}
				else
				{
					categoryItems.setItems(itemsParser.getItems());
				}
				
				if(categoryItems.getError() != ERROR_NONE)
				{
					servers.markAsBad();
				}
				
				++tryCount;
			}
			while(categoryItems.getError() != ERROR_NONE && tryCount < (servers.getSize()));
		}
		else
		{
			categoryItems.setError(ERROR_NO_CONNECTION);
		}
		
		items.put(category, categoryItems);
	}
	
	/**
	 * A category never fetched reports the error code of a fresh Items.
	 */
	public int getItemsError(String category)
	{
		Items categoryItems = null;
		
		if(items.get(category) == null)
			categoryItems = new Items();
		else
			categoryItems = items.get(category);
		
		return categoryItems.getError();
	}
	
	public Image getSmallImage(String imageURL)
	{
		Image image = null;
		
		// Locking the cache makes lookup, download and insert one step, so a second caller for the
		// same URL waits and then finds it cached; downloads also run one at a time.
		synchronized(images)
		{
			image = getImageFromCache(imageURL);
		
			// Before any server list exists, only cached images are returned and nothing is
			// downloaded.
			if(image == null && servers != null)
			{
				int tryCount = 0;
				Bitmap bmp = null;
				
				do {
					// Retries the same URL up to as many times as there are servers; sample size 4
					// decodes at a quarter of width and height, so 800×600 becomes 200×150.
					bmp = retrieveBitmap(imageURL, 4);
					++tryCount;
				}
				while(bmp == null && tryCount < (servers.getSize()));
				
				if(bmp != null)
				{
					image = new Image();
					image.setBitmap(bmp);
					image.setUrl(imageURL);
					images.put(imageURL, image);
				}
			}
		}
		
		return image;
	}
	
	public Bitmap retrieveOriginalImage(String imageURL)
	{
		// Sample size 1 decodes at full resolution.
		return retrieveBitmap(imageURL, 1);
	}
	
	public Image getImageFromCache(String imageURL)
	{
		return images.get(imageURL);
	}
	
	private boolean isConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected when either network type 1 or type 0 reports a connection.
		return cm.getNetworkInfo(1).isConnected() || cm.getNetworkInfo(0).isConnected();
	}
	
	/**
	 * Returns one of the ERROR_ codes; the handler keeps whatever it parsed before a failure, and
	 * callers read it regardless of the code.
	 */
	private int retrieveXML(String sURL, DefaultHandler xmlHandler)
	{
		Log.d("QXPHOTOAPP: NETWORK", "GET_XML@" + sURL);
		int result = ERROR_IO;
		
		// These properties are set on every call before the connection opens; the connect timeout
		// is also set on the connection itself below.
		System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
        System.setProperty("sun.net.client.defaultReadTimeout", "12000");
		
		URL url = null;
		URLConnection connection = null;
		
		try {
			url = new URL(sURL);
		} catch (MalformedURLException e) {
			return ERROR_MALFORMED_URL;
		}
		
		try {
			connection = url.openConnection();
		} catch (IOException e) {
			return ERROR_IO;
		}
		
		try {
			connection.setConnectTimeout(10000);
			// Parses the response as UTF-8 straight into the handler; a timeout or other I/O
			// failure gives ERROR_IO, malformed XML gives ERROR_SAX.
			Xml.parse(connection.getInputStream(), Xml.Encoding.UTF_8, xmlHandler);
			result = ERROR_NONE;
		}
		catch (SocketTimeoutException e) {
			result = ERROR_IO;
		}
		catch (IOException e)
		{
			result = ERROR_IO;
		}
		catch (SAXException e)
		{
			result = ERROR_SAX;
		}
		
		return result;
	}
	
	/**
	 * Returns null when the URL is malformed, the status is not 200 OK, reading fails or decoding
	 * runs out of memory; the stream and connection are closed in every case.
	 */
	private Bitmap retrieveBitmap(String sURL, int sampleSize)
	{
		Log.d("QXPHOTOAPP: NETWORK", "GET_BMP@" + sURL);
		HttpURLConnection httpUrlConnection = null;
		InputStream inputStream = null;
		Bitmap im = null;
		URL url = null;
		
		try
		{
			url = new URL(sURL);
			httpUrlConnection = (HttpURLConnection)url.openConnection();
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setConnectTimeout(30000);
			httpUrlConnection.setReadTimeout(30000);
		
			if(httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				inputStream = httpUrlConnection.getInputStream();
				FlushedInputStream fip = new FlushedInputStream(inputStream);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				
				// decodeStream returns null if the data cannot be decoded as an image.
				im = BitmapFactory.decodeStream(fip, null, options);
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {
		} finally {
			try {
				if(inputStream != null) 		inputStream.close();
				if(httpUrlConnection != null)	httpUrlConnection.disconnect();
			} catch (IOException ignore) {}
		}
		
		return im;
	}
}
