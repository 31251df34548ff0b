/*
 * Robolectric tests of the menu screens' DynamicButtons, the HTML screen and the options menus.
 * touch sends a synthetic MotionEvent inside or beside a button, and art reads which drawable
 * resource its background came from. started waits for the next intent and checks its target
 * class. options builds a menu the way the system does, and assertEntries checks the titles in
 * display order. One test signs in through CategoriesActivityTest.openSignedIn and then out again,
 * so its later menus show the signed-out entries.
 */
package com.ralrodor.android.videoapp.activities;

import static com.ralrodor.android.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ralrodor.android.common.DynamicButton;
import com.ralrodor.android.videofeeds.webmastercentral.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuButtonsTest {

	@Before
	public void setUp() {
		reset();
	}

	static DynamicButton button(Activity activity, String name) {
		for (DynamicButton button : find(activity.getWindow().getDecorView(), DynamicButton.class))
			if (button.getName().equals(name))
				return button;
		throw new AssertionError("no button " + name);
	}

	/**
	 * Inside is one pixel right of the button's left edge, outside ten pixels past its right edge.
	 * y is always one below its top, and times and meta state are 0.
	 */
	static void touch(DynamicButton button, int action, boolean inside) {
		float x = inside ? button.getLeft() + 1 : button.getRight() + 10;
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, button.getTop() + 1, 0));
	}

	static void tap(DynamicButton button) {
		touch(button, MotionEvent.ACTION_DOWN, true);
		touch(button, MotionEvent.ACTION_UP, true);
	}

	/**
	 * Reads the resource id the background drawable was created from, which tells the normal art
	 * from the pushed art.
	 */
	static int art(DynamicButton button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	static Intent started(Class<?> type) {
		Intent intent = awaitStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void aTouchShowsThePushedArtAndLiftingInsideRunsTheAction() {
		MainMenuActivity menu = start(new Intent(app(), MainMenuActivity.class));
		DynamicButton more = button(menu, "button_more");
		assertEquals(R.drawable.button_more, art(more));
		// Down inside shows the pushed art, moving outside restores the normal art, and lifting
		// outside starts nothing.
		touch(more, MotionEvent.ACTION_DOWN, true);
		assertEquals(R.drawable.button_more_pushed, art(more));
		touch(more, MotionEvent.ACTION_MOVE, false);
		assertEquals(R.drawable.button_more, art(more));
		touch(more, MotionEvent.ACTION_UP, false);
		assertNull(nextStarted());

		// A full tap restores the normal art and opens the secondary menu with six buttons.
		tap(more);
		assertEquals(R.drawable.button_more, art(more));
		SecondaryMenuActivity secondary = start(started(SecondaryMenuActivity.class));
		assertEquals(6, find(secondary.getWindow().getDecorView(), DynamicButton.class).size());
	}

	@Test
	public void eachMenuButtonRunsItsAction() {
		MainMenuActivity menu = start(new Intent(app(), MainMenuActivity.class));
		tap(button(menu, "button_new"));
		assertEquals("ACTION_ITEMS_NEW", started(ItemsActivity.class).getStringExtra("arg0"));
		tap(button(menu, "button_exit"));
		assertTrue(menu.isFinishing());

		SecondaryMenuActivity secondary = start(new Intent(app(), SecondaryMenuActivity.class));
		tap(button(secondary, "button_help"));
		Intent help = started(HTMLActivity.class);
		// The help button passes the page name with a leading space, and the page still loads from
		// the asset url.
		assertEquals(" help.html", help.getStringExtra("arg1"));
		HTMLActivity html = start(help);
		assertEquals("file:///android_asset/help.html", shadowOf(find(html.getWindow().getDecorView(),
				WebView.class).get(0)).getLastLoadedUrl());

		tap(button(secondary, "button_share"));
		// Share opens a chooser whose inner intent sends the app's text as text/plain.
		Intent chooser = awaitStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Video Central", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Watch videos on your phone with Video Central: http://media.example/webmastercentral",
				send.getStringExtra(Intent.EXTRA_TEXT));

		tap(button(secondary, "button_back"));
		// Back reopens the main menu with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(MainMenuActivity.class).getFlags());
	}

	@Test
	public void htmlShowsAUrlOrItsContent() {
		// ACTION_HTML_URL loads arg1 as a url without its leading space, while ACTION_HTML_CONTENT
		// loads arg1 as the page's data.
		HTMLActivity url = start(new Intent(app(), HTMLActivity.class).putExtra("arg0", "ACTION_HTML_URL")
				.putExtra("arg1", " http://media.example/terms.html"));
		assertEquals("http://media.example/terms.html",
				shadowOf(find(url.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());
		HTMLActivity content = start(new Intent(app(), HTMLActivity.class).putExtra("arg0", "ACTION_HTML_CONTENT")
				.putExtra("arg1", "<b>Hello</b>"));
		assertEquals("<b>Hello</b>",
				shadowOf(find(content.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadData().data);
	}

	/**
	 * Calls onCreateOptionsMenu and then onPrepareOptionsMenu on a new menu, so each call reflects
	 * the activity's current state; callers call it again after a change.
	 */
	static RoboMenu options(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	static void assertEntries(Menu menu, String... titlesInOrder) {
		List<MenuItem> entries = new ArrayList<MenuItem>();
		for (int i = 0; i < menu.size(); i++)
			entries.add(menu.getItem(i));
		// Items are sorted by their order value, since index order in the menu need not be display
		// order; each entry must also have an icon.
		entries.sort(Comparator.comparingInt(MenuItem::getOrder));
		assertEquals(titlesInOrder.length, entries.size());
		for (int i = 0; i < entries.size(); i++) {
			assertEquals(titlesInOrder[i], entries.get(i).getTitle().toString());
			assertNotNull(entries.get(i).getIcon());
		}
	}

	@Test
	public void optionsMenusListTheirEntriesInOrderWithIconsAndRunThem() {
		MainMenuActivity menu = start(new Intent(app(), MainMenuActivity.class));
		RoboMenu options = options(menu);
		// On the main menu, ids 1, 3, 4 and 5 run Favorites, Purchased, Help and Share, and Help's
		// page name has no leading space.
		assertEntries(options, "Favorites", "Categories", "Purchased", "Help", "Share", "Login");
		menu.onOptionsItemSelected(options.findItem(1));
		assertEquals("ACTION_ITEMS_FAVORITES", started(ItemsActivity.class).getStringExtra("arg0"));
		menu.onOptionsItemSelected(options.findItem(3));
		assertEquals("ACTION_ITEMS_PURCHASED", started(ItemsActivity.class).getStringExtra("arg0"));
		menu.onOptionsItemSelected(options.findItem(4));
		assertEquals("help.html", started(HTMLActivity.class).getStringExtra("arg1"));
		menu.onOptionsItemSelected(options.findItem(5));
		assertEquals(Intent.ACTION_CHOOSER, awaitStarted().getAction());

		CategoriesActivity categories = CategoriesActivityTest.openSignedIn();
		options = options(categories);
		assertEntries(options, "Main menu", "Favorites", "Purchased", "Help", "Share", "Logout");
		// Signed in, id 0 is Main menu and id 6 reads Logout instead of Login.
		categories.onOptionsItemSelected(options.findItem(0));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(MainMenuActivity.class).getFlags());
		// signed in, Logout opens the main menu first, then signs out
		categories.onOptionsItemSelected(options.findItem(6));
		started(MainMenuActivity.class);
		waitFor("the sign-out", () -> options(categories).findItem(6).getTitle().toString().equals("Login"));

		ItemsActivity items = start(new Intent(app(), ItemsActivity.class).putExtra("arg0", "ACTION_ITEMS_FAVORITES"));
		options = options(items);
		assertEntries(options, "Favorites", "Categories", "Purchased", "Help", "Share", "Login");
		// With nobody signed in again, id 2 opens the Login dialog.
		items.onOptionsItemSelected(options.findItem(2));
		assertEquals("Login", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
