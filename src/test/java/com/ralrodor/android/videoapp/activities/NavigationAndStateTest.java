/*
 * Robolectric tests of back navigation between the app's screens, of app state surviving a
 * recreated screen, and of the crash-report setup. Each test starts from reset() in setUp. The
 * tests then drive activities through AppHost's static helpers and the helpers of sibling test
 * classes. They assert on the intents that were started, the texts shown, and the values
 * AppCommons hands back.
 */
package com.ralrodor.android.videoapp.activities;

import static com.ralrodor.android.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.VideoView;

import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.data.Item;
import com.ralrodor.android.videofeeds.webmastercentral.R;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationAndStateTest {

	@Before
	public void setUp() {
		reset();
	}

	@Test
	public void backGoesToTheMainMenuExceptFromACategorysGalleryWhichReturnsToTheCategories() {
		// Leaving the categories screen must start MainMenuActivity. assertEquals on getFlags()
		// means FLAG_ACTIVITY_CLEAR_TOP is the only flag set on that intent, not one among
		// several.
		CategoriesActivity categories = CategoriesActivityTest.openSignedIn();
		categories.onBackPressed();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, MenuButtonsTest.started(MainMenuActivity.class).getFlags());

		// Every listing except a category's goes back to the main menu. The listing name is the
		// assertion message, so a failure names which listing broke.
		for (String listing : new String[] { "ACTION_ITEMS_NEW", "ACTION_ITEMS_POPULAR", "ACTION_ITEMS_FAVORITES",
				"ACTION_ITEMS_PURCHASED" }) {
			// The listing kind travels in the "arg0" extra, which is read by ItemsActivity.
			ItemsActivity items = start(new Intent(app(), ItemsActivity.class).putExtra("arg0", listing));
			items.onBackPressed();
			assertEquals(listing, Intent.FLAG_ACTIVITY_CLEAR_TOP,
					MenuButtonsTest.started(MainMenuActivity.class).getFlags());
		}

		// A category listing also needs "arg1", the category name.
		ItemsActivity category = start(new Intent(app(), ItemsActivity.class).putExtra("arg0", "ACTION_ITEMS_CATEGORY")
				.putExtra("arg1", "comedy"));
		category.onBackPressed();
		// From a category's gallery, back finishes this screen and starts nothing. nextStarted()
		// giving null is what separates this case from the menu cases above.
		assertTrue(category.isFinishing());
		assertNull(nextStarted());
	}

	/** Saves the screen's state, loses the process's, and brings the screen back from the saved bundle. */
	private static Bundle saveAndLoseState(Class<? extends android.app.Activity> type) {
		Bundle saved = new Bundle();
		// A fresh activity of the given type is set up and its instance state written into saved.
		Robolectric.buildActivity(type).setup().saveInstanceState(saved);
		// Writing the bundle to a Parcel and reading a new Bundle back makes every value go
		// through parceling, so restored shares no live objects with the running screen.
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		// Without the app's class loader, values of the app's own classes could not be found when
		// restored is read.
		restored.setClassLoader(Item.class.getClassLoader());
		// This comes after the save, so the saved bundle already holds the state this call is
		// meant to wipe.
		AppCommons.readFromBundle(new Bundle());
		return restored;
	}

	@Test
	public void aRecreatedScreenGetsTheAppStateBackAndStillShowsTheLastItem() {
		MainMenuActivity menu = start(new Intent(app(), MainMenuActivity.class));
		// A null button and ACTION_LOGIN open the sign-in dialog, which answerLogin then fills and
		// confirms.
		AppCommons.handleAction(null, menu, "ACTION_LOGIN", null, null);
		answerLogin("ann", "secret", DialogInterface.BUTTON_POSITIVE);
		Item item = new Item();
		item.setId("v9");
		item.setTitle("Harbour");
		item.setFullVideoUrl("http://media.example/v/9.mp4");
		AppCommons.setLastItem(item);
		AppCommons.setAdServiceName("none");
		AppCommons.setAdServiceAppId("42");
		AppCommons.setRemoteAppVer("1");
		AppCommons.setRemoteAppUri("http://media.example/app.apk");
		// The token is read before the state is lost, so the assert after recreation can compare
		// it.
		String token = AppCommons.getUniqueAppToken();

		Bundle saved = saveAndLoseState(ItemDetailsActivity.class);
		ItemDetailsActivity details = Robolectric.buildActivity(ItemDetailsActivity.class).setup(saved).get();
		// "Harbour" is the title set on the last item above, so the recreated details screen must
		// have got that item back from the bundle.
		assertTrue(ItemDetailsActivityTest.texts(details).contains("Title: Harbour"));
		assertEquals("none", AppCommons.getAdServiceName());
		assertEquals("42", AppCommons.getAdServiceAppId());
		assertEquals("1", AppCommons.getRemoteAppVer());
		assertEquals("http://media.example/app.apk", AppCommons.getRemoteAppUri());
		assertEquals(token, AppCommons.getUniqueAppToken());

		// The same round trip is run for the video screen. Its first VideoView must point at the
		// full video URL of the same item.
		saved = saveAndLoseState(VideoItemActivity.class);
		VideoItemActivity video = Robolectric.buildActivity(VideoItemActivity.class).setup(saved).get();
		assertEquals("http://media.example/v/9.mp4",
				shadowOf(find(video.getWindow().getDecorView(), VideoView.class).get(0)).getVideoURIString());
	}

	@Test
	public void crashReportsGoThroughAcraAsAToastWithTheAppVersion() {
		// The ACRA config and custom data are only checked once the main menu has started.
		start(new Intent(app(), MainMenuActivity.class));
		assertEquals(ReportingInteractionMode.TOAST, ACRA.getConfig().mode());
		assertEquals(R.string.CrashReportText, ACRA.getConfig().resToastText());
		// "AppVer" is expected to carry the version string "1.0.1".
		assertEquals("1.0.1", ErrorReporter.getInstance().getCustomData("AppVer"));
	}
}
