/*
 * Robolectric tests of the items gallery opened from the main menu. Thumbnails are the ImageViews
 * tagged with an Item, and a thumbnail counts as loaded when its id is 1 and it holds a bitmap.
 * One test checks that only rows in view load, and that scrolling loads later rows while clearing
 * early ones. The others check the server and connection error dialogs. open and thumbs are reused
 * by other tests.
 */
package com.ralrodor.android.videoapp.activities;

import static com.ralrodor.android.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.common.ObservableScrollView;
import com.ralrodor.android.data.Item;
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
public class ItemsActivityTest {

	static final String S1 = "http://media.example/webmastercentral";

	@Rule
	public MediaFolder media = new MediaFolder();

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/** A gallery opened from the main menu, as its button does. */
	static ItemsActivity open(String arg0) {
		MainMenuActivity menu = start(new Intent(app(), MainMenuActivity.class));
		// No button is passed, and arg0 picks which gallery the items screen shows.
		AppCommons.handleAction(null, menu, "ACTION_ITEMS", arg0, null);
		return start(awaitStarted());
	}

	static List<ImageView> thumbs(ItemsActivity activity) {
		List<ImageView> thumbs = new ArrayList<ImageView>();
		for (ImageView view : find(activity.getWindow().getDecorView(), ImageView.class))
			if (view.getTag() instanceof Item)
				thumbs.add(view);
		return thumbs;
	}

	/**
	 * The scroll test expects id 1 once a thumbnail's bitmap is shown and id 0 once it has been
	 * cleared.
	 */
	static boolean loaded(ImageView thumb) {
		return thumb.getId() == 1 && bitmap(thumb) != null;
	}

	static Bitmap bitmap(ImageView thumb) {
		// Null when there is no drawable or it is not a BitmapDrawable.
		return thumb.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) thumb.getDrawable()).getBitmap() : null;
	}

	@Test
	public void thumbnailsOfTheFirstRowsLoadAndAScrollLoadsTheRowsThatComeIntoView() throws Exception {
		StringBuilder feed = new StringBuilder("<content>");
		for (int i = 0; i < 30; i++) {
			// Thirty items whose lengths run 1:00 to 1:09 and repeat, e.g. i = 23 gives "1:0" + 3
			// = "1:03", each with its own served thumbnail.
			feed.append("<set><id>v" + i + "</id><title>Video " + i + "</title><time>1:0" + (i % 10)
					+ "</time><thumbnail>http://media.example/t/v" + i + ".png</thumbnail></set>");
			media.put("http://media.example/t/v" + i + ".png", png());
		}
		media.put(S1 + "/allstraight.xml", feed.append("</content>").toString());

		ItemsActivity items = open("ACTION_ITEMS_NEW");
		waitFor("the first thumbnail", () -> thumbs(items).size() == 30 && loaded(thumbs(items).get(0)));
		List<ImageView> thumbs = thumbs(items);
		assertEquals("Video 0", ((Item) thumbs.get(0).getTag()).getTitle());
		// Thumbnails 0 and 2 share a parent and 3 does not, so the first row holds exactly three
		// items.
		assertEquals(thumbs.get(0).getParent(), thumbs.get(2).getParent());
		assertNotEquals(thumbs.get(2).getParent(), thumbs.get(3).getParent());
		// Rows far below the screen are not loaded before scrolling.
		assertFalse(loaded(thumbs.get(29)));

		ObservableScrollView scroll = find(items.getWindow().getDecorView(), ObservableScrollView.class).get(0);
		// Scrolling by the content's full height brings the last rows into view and takes the
		// first rows out of it.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		waitFor("the last thumbnail", () -> loaded(thumbs.get(29)));
		waitFor("the first rows to be cleared", () -> thumbs.get(0).getId() == 0);
		assertNull(bitmap(thumbs.get(0)));
	}

	@Test
	public void failingServersShowTheServerErrorAndItsButtonGoesBack() {
		// No feed is served for this gallery, so loading fails with the server error dialog.
		ItemsActivity items = open("ACTION_ITEMS_POPULAR");
		waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Server error", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent back = awaitStarted();
		assertEquals(MainMenuActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(thumbs(items).isEmpty());
	}

	@Test
	public void noConnectionShowsTheConnectionError() {
		// Disconnected before the gallery opens, loading shows the connection error instead.
		disconnect();
		open("ACTION_ITEMS_NEW");
		waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
