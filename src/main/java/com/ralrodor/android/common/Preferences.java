/*
 * Persists favorite and purchased items in the default SharedPreferences and rebuilds them as Item
 * lists. Each item is flattened into five string entries, one per field, whose key is a field
 * prefix followed by the item ID. The static preferences and editor are shared by every method, so
 * initializeSharedPreferences must run before any other call; until then both fields are null and
 * any call throws a NullPointerException. The add and remove methods write through the shared
 * editor and commit at once, while the getters scan every stored entry and group the fields back
 * together by ID.
 */
package com.ralrodor.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralrodor.android.data.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Preferences {

    /**
     * Set once by initializeSharedPreferences; both getters read all entries from it.
     */
    private static SharedPreferences preferences;
    /**
     * One editor reused by every add and remove call; each call ends with commit, so no change is
     * left pending between calls.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Favorite key prefixes: item "42" is stored under "Item_42", "ThumbURL_42" and so on. No
     * prefix in either group is the start of another, so a key matches only one field branch in
     * the getters.
     */
    private static final String ITEM_TITLE = "Item_";
    private static final String THUMB_URL = "ThumbURL_";
    private static final String ITEM_CREDITS = "ItemCredits_";
    private static final String ITEM_LENGTH = "ItemLength_";
    private static final String ITEM_URL = "ItemUrl_";	
    
    /**
     * Purchased items use their own prefixes so both lists share one preferences file without
     * colliding; none of them starts with a favorite prefix, so getFavoriteItems never picks them
     * up.
     */
    private static final String PURCHASED_ITEM_TITLE = "Purchased_Item_";
    private static final String PURCHASED_THUMB_URL = "Purchased_ThumbURL_";
    private static final String PURCHASED_ITEM_CREDITS = "Purchased_ItemCredits_";
    private static final String PURCHASED_ITEM_LENGTH = "Purchased_ItemLength_";
    private static final String PURCHASED_ITEM_URL = "Purchased_ItemUrl_";
        
    
    /**
     * Must be called with a valid Context before any other method of this class.
     */
    public static void initializeSharedPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.commit(); 
    }

    
    /*
     * FAVORITES
     */   
    public static void addFavoriteItem(Item item) {
        // Adding an ID that is already stored overwrites its five entries. Credits are stored as
        // decimal text, e.g. 15 becomes "15", which getFavoriteItems parses back to an int.
        Log.d("QXPHOTOAPP: PREFERENCES", "Adding item: " + item.getId());
        editor.putString(ITEM_TITLE + item.getId(), item.getTitle());
        editor.putString(THUMB_URL + item.getId(), item.getThumbUrl());
        editor.putString(ITEM_CREDITS + item.getId(), String.valueOf(item.getCredits()));
        editor.putString(ITEM_LENGTH + item.getId(), item.getLength());
        editor.putString(ITEM_URL + item.getId(), item.getFullVideoUrl());

        // commit writes synchronously, so the next getFavoriteItems call sees all five entries.
        editor.commit();
    }

    /**
     * Removes the five entries for this ID; an ID with nothing stored leaves the preferences
     * unchanged.
     */
    public static void removeFavoriteItem(String itemId) {
    	Log.d("QXPHOTOAPP: PREFERENCES", "Removing item: " + itemId);
        editor.remove(ITEM_TITLE + itemId);
        editor.remove(THUMB_URL + itemId);
        editor.remove(ITEM_CREDITS + itemId);
        editor.remove(ITEM_LENGTH + itemId);
        editor.remove(ITEM_URL + itemId);
        
        editor.commit();
    }

    
    /**
     * Builds one Item per ID found under any favorite prefix, merging fields through a map keyed
     * by ID. An ID stored with only some of its fields yields an Item with only those fields set.
     * The list follows HashMap order rather than the order items were added, and is empty when
     * nothing is stored.
     */
    public static List<Item> getFavoriteItems() {
        Map<String, Item> map = new HashMap<String, Item>();
        // Values under these prefixes must be Strings, since every branch below casts the value to
        // String.
        Map<String, ?> preferencesMap = preferences.getAll();

        // Reconstruct full Item object from individual properties, for each item ID
        for (Map.Entry<String, ?> entry : preferencesMap.entrySet()) {
            if (entry.getKey().startsWith(ITEM_TITLE)) {
                // The ID is everything after the prefix: "Item_42" gives "42".
                String id = entry.getKey().substring(ITEM_TITLE.length());
                String title = (String) entry.getValue();

                // Entries for one ID arrive in any order, so whichever field comes first creates
                // the Item and later fields fill it in.
                Item item = map.get(id);
                if (item == null) {
                    item = new Item();
                }
                item.setId(id);
                item.setTitle(title);
                map.put(id, item);
            }
            
            if (entry.getKey().startsWith(THUMB_URL)) {
                String id = entry.getKey().substring(THUMB_URL.length());
                String image = (String) entry.getValue();

                Item item = map.get(id);
                if (item == null) {
                    item = new Item();
                }
                item.setId(id);
                item.setThumbUrl(image);
                map.put(id, item);
            }
            if (entry.getKey().startsWith(ITEM_CREDITS)) {
                String id = entry.getKey().substring(ITEM_CREDITS.length());
                String credStr = (String) entry.getValue();
                
                Item item = map.get(id);
                if (item == null) {
                    item = new Item();
                }
                // Missing or unparseable text leaves credits at 0; "abc" yields 0 instead of an
                // exception.
                int credits = 0;
                try {
                	credits = Integer.parseInt(credStr);
                } catch (NumberFormatException nfex) {
                	
                }
                item.setId(id);
                item.setCredits(credits);
                map.put(id, item);
            }
            if (entry.getKey().startsWith(ITEM_LENGTH)) {
                String id = entry.getKey().substring(ITEM_LENGTH.length());
                String length = (String) entry.getValue();

                Item item = map.get(id);
                if (item == null) {
                    item = new Item();
                }
                item.setId(id);
                item.setLength(length);
                map.put(id, item);
            }
            if (entry.getKey().startsWith(ITEM_URL)) {
                String id = entry.getKey().substring(ITEM_URL.length());
                // Holds the stored full video URL for this ID.
                String length = (String) entry.getValue();

                Item item = map.get(id);
                if (item == null) {
                    item = new Item();
                }
                item.setId(id);
                item.setFullVideoUrl(length);
                map.put(id, item);
            }            
            
        }
        
        // Copies the values into a new list, so the caller can change it without touching the map.
        return new ArrayList<Item>(map.values());
    }    
    
    /*
     * Purchased Items
     */
    public static void addPurchasedItem(Item item) {
        // Same five-entry layout as addFavoriteItem under the purchased prefixes; an item can be
        // both favorite and purchased because the keys never collide.
        Log.d("QXPHOTOAPP: PREFERENCES", "Adding purchased item: " + item.getId());
        editor.putString(PURCHASED_ITEM_TITLE + item.getId(), item.getTitle());
        editor.putString(PURCHASED_THUMB_URL + item.getId(), item.getThumbUrl());
        editor.putString(PURCHASED_ITEM_CREDITS + item.getId(), String.valueOf(item.getCredits()));
        editor.putString(PURCHASED_ITEM_LENGTH + item.getId(), item.getLength());
        editor.putString(PURCHASED_ITEM_URL + item.getId(), item.getFullVideoUrl());

        editor.commit();
    }

    /**
     * Removes only the purchased entries; a favorite with the same ID is kept.
     */
    public static void removePurchasedItem(String itemId) {
    	Log.d("QXPHOTOAPP: PREFERENCES", "Removing purchased item: " + itemId);
    	editor.remove(PURCHASED_ITEM_TITLE + itemId);
    	editor.remove(PURCHASED_THUMB_URL + itemId);
    	editor.remove(PURCHASED_ITEM_CREDITS + itemId);
    	editor.remove(PURCHASED_ITEM_LENGTH + itemId);
    	editor.remove(PURCHASED_ITEM_URL + itemId);
        
        editor.commit();
    }

    
    /**
     * Mirrors getFavoriteItems but matches only purchased prefixes, so favorite entries never
     * appear in this list.
     */
    public static List<Item> getPurchasedItems() {
        Map<String, Item> map = new HashMap<String, Item>();
        Map<String, ?> preferencesMap = preferences.getAll();

        // Reconstruct full Item object from individual properties, for each item ID
        for (Map.Entry<String, ?> entry : preferencesMap.entrySet()) {
            if (entry.getKey().startsWith(PURCHASED_ITEM_TITLE)) {
                String id = entry.getKey().substring(PURCHASED_ITEM_TITLE.length());
                String title = (String) entry.getValue();

                Item item = map.get(id);
                if (item == null) {
                    item = new Item();
                }
                item.setId(id);
                item.setTitle(title);
                map.put(id, item);
            }
            
            if (entry.getKey().startsWith(PURCHASED_THUMB_URL)) {
                String id = entry.getKey().substring(PURCHASED_THUMB_URL.length());
                String image = (String) entry.getValue();

                Item item = map.get(id);
                if (item == null) {
                    item = new Item();
                }
                item.setId(id);
                item.setThumbUrl(image);
                map.put(id, item);
            }
            if (entry.getKey().startsWith(PURCHASED_ITEM_CREDITS)) {
                String id = entry.getKey().substring(PURCHASED_ITEM_CREDITS.length());
                String credStr = (String) entry.getValue();
                
                Item item = map.get(id);
                if (item == null) {
                    item = new Item();
                }
                // As with favorites, missing or unparseable credits text yields 0.
                int credits = 0;
                try {
                	credits = Integer.parseInt(credStr);
                } catch (NumberFormatException nfex) {
                	
                }
                item.setId(id);
                item.setCredits(credits);
                map.put(id, item);
            }
            if (entry.getKey().startsWith(PURCHASED_ITEM_LENGTH)) {
                String id = entry.getKey().substring(PURCHASED_ITEM_LENGTH.length());
                String length = (String) entry.getValue();

                Item item = map.get(id);
                if (item == null) {
                    item = new Item();
                }
                item.setId(id);
                item.setLength(length);
                map.put(id, item);
            }
            if (entry.getKey().startsWith(PURCHASED_ITEM_URL)) {
                String id = entry.getKey().substring(PURCHASED_ITEM_URL.length());
                String length = (String) entry.getValue();

                Item item = map.get(id);
                if (item == null) {
                    item = new Item();
                }
                item.setId(id);
                item.setFullVideoUrl(length);
                map.put(id, item);
            }            
            
        }
        
        return new ArrayList<Item>(map.values());
    }    
}
