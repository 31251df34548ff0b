/*
 * Robolectric tests of the categories screen. openSignedIn goes from the main menu through the
 * login dialog, and rows are found as views tagged with a Category. Clicking a row starts the
 * items gallery, whose intent extras and loaded titles are checked. The MediaFolder rule serves
 * the two feeds the row clicks need. rows, openSignedIn and gallery are also reused by the other
 * activity tests.
 */
package com.ralrodor.android.videoapp.activities;

import static com.ralrodor.android.host.AppHost.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.data.Category;
import com.ralrodor.android.data.Item;
import com.ralrodor.android.common.ThumbnailGalleryView;
import com.ralrodor.android.host.MediaFolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {

	@Rule
	public MediaFolder media = new MediaFolder();

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/**
	 * Keeps every view in the window whose tag is a Category, in the order find returns them; the
	 * assertions on row positions depend on that order.
	 */
	static List<View> rows(android.app.Activity activity) {
		List<View> rows = new ArrayList<View>();
		for (View view : find(activity.getWindow().getDecorView(), View.class))
			if (view.getTag() instanceof Category)
				rows.add(view);
		return rows;
	}

	static String name(View row) {
		return ((Category) row.getTag()).getName();
	}

	/** From the main menu: ACTION_CATEGORIES signs in first, then opens the categories. */
	static CategoriesActivity openSignedIn() {
		MainMenuActivity menu = start(new Intent(app(), MainMenuActivity.class));
		// Nobody is signed in yet, so the action starts no activity until the login dialog is
		// answered with the positive button.
		AppCommons.handleAction(null, menu, "ACTION_CATEGORIES", "ACTION_NONE", "ACTION_NONE");
		assertNull(nextStarted());
		answerLogin("ann", "secret", DialogInterface.BUTTON_POSITIVE);
		return startNext();
	}

	@Test
	public void signedInAtZeroCreditsSeesTheFreeCategoryFirstAndRowsOpenTheirGalleries() throws Exception {
		// Only the free and comedy feeds are served, and the test clicks just those two rows.
		media.put("http://media.example/webmastercentral/mobile/getSet?offset=0&max=100&id=free",
				"<contents><content id=\"f1\" title=\"Free one\" thumbnail=\"/t/f1.png\" videoMedia=\"/v/f1.mp4\"/></contents>");
		media.put("http://media.example/webmastercentral/full_linktocategory.xml?catid=comedy",
				"<content><set><id>c1</id><title>Funny</title><time>1:00</time><thumbnail>http://media.example/t/c1.png</thumbnail></set></content>");
		CategoriesActivity categories = openSignedIn();
		waitFor("rows", () -> rows(categories).size() == 5);
		List<View> rows = rows(categories);
		assertEquals("Free videos", name(rows.get(0)));
		assertEquals("Comedy", name(rows.get(1)));
		assertEquals("Music", name(rows.get(4)));
		assertEquals("Free videos", find(rows.get(0), TextView.class).get(0).getText().toString());

		rows.get(0).performClick();
		Intent free = nextStarted();
		assertEquals(ItemsActivity.class.getName(), free.getComponent().getClassName());
		assertEquals("ACTION_ITEMS_CATEGORY", free.getStringExtra("arg0"));
		assertEquals("free", free.getStringExtra("arg1"));
		// getBooleanExtra defaults to false here and to true below, so each assertion proves the
		// extra was set explicitly: true for the free category, false for comedy.
		assertTrue(free.getBooleanExtra("arg3", false));
		assertEquals("Free one", gallery(start(free)).get(0).getTitle());

		rows.get(1).performClick();
		Intent comedy = nextStarted();
		assertEquals("comedy", comedy.getStringExtra("arg1"));
		assertFalse(comedy.getBooleanExtra("arg3", true));
		assertEquals("Funny", gallery(start(comedy)).get(0).getTitle());
	}

	/**
	 * Waits for exactly one gallery view with its items filled in, then looks it up again because
	 * the list inside the condition is not kept.
	 */
	static List<Item> gallery(ItemsActivity items) {
		waitFor("the gallery", () -> {
			List<ThumbnailGalleryView> views = find(items.getWindow().getDecorView(), ThumbnailGalleryView.class);
			return views.size() == 1 && views.get(0).getItems() != null;
		});
		return find(items.getWindow().getDecorView(), ThumbnailGalleryView.class).get(0).getItems();
	}

	@Test
	public void errorDialogLeadsBackToTheMainMenu() {
		CategoriesActivity categories = openSignedIn();
		categories.runDisplayError2.run();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Server error", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
		// The dialog's positive button returns to the main menu, and the flags must equal
		// FLAG_ACTIVITY_CLEAR_TOP alone, not merely contain it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent back = awaitStarted();
		assertEquals(MainMenuActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
	}
}
