/*
 * Robolectric tests of the video screen and the stored item lists. setUp builds one item and makes
 * it the last item; VideoItemActivity plays that item, and its options menu adds it to or removes
 * it from favorites. The favorites and purchased galleries read items back through Preferences.
 * The last test writes a bad stored value directly to check how one item is rebuilt.
 */
package com.ralrodor.android.videoapp.activities;

import static com.ralrodor.android.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.VideoView;

import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.common.Preferences;
import com.ralrodor.android.data.Item;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesAndVideoTest {

	private Item item;

	@Before
	public void setUp() {
		reset();
		item = new Item();
		item.setId("clip_2_b");
		item.setTitle("Harbour");
		item.setThumbUrl("http://media.example/t/h.png");
		item.setCredits(50);
		item.setLength("03:10");
		item.setFullVideoUrl("http://media.example/v/h.mp4");
		// as the gallery does when an item is chosen
		AppCommons.setLastItem(item);
	}

	@Test
	public void theVideoPlaysTheLastItemBehindAWaitUntilPrepared() {
		VideoItemActivity video = start(new Intent(app(), VideoItemActivity.class));
		VideoView view = find(video.getWindow().getDecorView(), VideoView.class).get(0);
		assertEquals("http://media.example/v/h.mp4", shadowOf(view).getVideoURIString());
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals("Loading video…", shadowOf((ProgressDialog) wait).getMessage().toString());
		// Calling the prepared listener as the player would must close the loading dialog;
		// cancelling that dialog on a second screen must finish that screen.
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		assertFalse(wait.isShowing());

		VideoItemActivity cancelled = start(new Intent(app(), VideoItemActivity.class));
		ShadowDialog.getLatestDialog().cancel();
		waitFor("the video screen to close", cancelled::isFinishing);
	}

	@Test
	public void favoritesAreAddedListedWithTheirPropertiesAndRemoved() {
		VideoItemActivity video = start(new Intent(app(), VideoItemActivity.class));
		// Entry 1 removes the item from favorites and entry 2 adds it; exactly one of them is
		// visible, and they switch after the add.
		RoboMenu menu = MenuButtonsTest.options(video);
		assertFalse(menu.findItem(1).isVisible());
		assertTrue(menu.findItem(2).isVisible());
		video.onOptionsItemSelected(menu.findItem(2));
		// options builds a fresh menu on each call, so it is rebuilt after the add to see the new
		// visibility.
		menu = MenuButtonsTest.options(video);
		assertEquals("Remove from favorites", menu.getItem(0).getTitle());
		assertTrue(menu.findItem(1).isVisible());
		assertFalse(menu.findItem(2).isVisible());

		ItemsActivity favorites = start(new Intent(app(), ItemsActivity.class).putExtra("arg0", "ACTION_ITEMS_FAVORITES"));
		// Every property set in setUp must come back from storage unchanged.
		List<Item> listed = CategoriesActivityTest.gallery(favorites);
		assertEquals(1, listed.size());
		Item stored = listed.get(0);
		assertEquals("clip_2_b", stored.getId());
		assertEquals("Harbour", stored.getTitle());
		assertEquals("http://media.example/t/h.png", stored.getThumbUrl());
		assertEquals(50, stored.getCredits());
		assertEquals("03:10", stored.getLength());
		assertEquals("http://media.example/v/h.mp4", stored.getFullVideoUrl());

		// Removing through entry 1 empties favorites and makes the add entry visible again.
		video.onOptionsItemSelected(menu.findItem(1));
		assertTrue(Preferences.getFavoriteItems().isEmpty());
		assertTrue(MenuButtonsTest.options(video).findItem(2).isVisible());
	}

	@Test
	public void purchasedItemsAreListedApartFromFavorites() {
		// The lists are used here without opening an activity, so Preferences is initialised with
		// the application context first.
		Preferences.initializeSharedPreferences(app());
		Preferences.addPurchasedItem(item);
		ItemsActivity purchased = start(new Intent(app(), ItemsActivity.class).putExtra("arg0", "ACTION_ITEMS_PURCHASED"));
		assertEquals("Harbour", CategoriesActivityTest.gallery(purchased).get(0).getTitle());
		// Buying an item does not add it to favorites.
		assertTrue(Preferences.getFavoriteItems().isEmpty());
	}

	@Test
	public void storedPropertiesThatAreMissingOrNoNumberLeaveTheRestOfTheItem() {
		Preferences.initializeSharedPreferences(app());
		item.setTitle(null);
		Preferences.addFavoriteItem(item);
		// Credits are stored as a string under ItemCredits_ plus the id. A non-number there reads
		// back as 0, while the id, the null title and the length survive.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("ItemCredits_clip_2_b", "many").commit();
		List<Item> favorites = Preferences.getFavoriteItems();
		assertEquals(1, favorites.size());
		assertEquals("clip_2_b", favorites.get(0).getId());
		assertNull(favorites.get(0).getTitle());
		assertEquals(0, favorites.get(0).getCredits());
		assertEquals("03:10", favorites.get(0).getLength());
	}
}
