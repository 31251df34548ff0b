/*
 * Robolectric tests of the paid-item path. Choosing the single item of the new-videos gallery asks
 * for sign-in and then opens its details. There, play first offers access to the whole app and
 * then the item itself, through a billing screen's card form. Card payments succeed only after the
 * billing client's static switch is turned on, and tearDown turns it off again. Credits bought by
 * card are then spent on the whole app from the secondary menu. setUp serves the one-item feed,
 * its thumbnail and the free category.
 */
package com.ralrodor.android.videoapp.activities;

import static com.ralrodor.android.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavik.aambilling.AdultAppMartBillingClient;
import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.common.DynamicButton;
import com.ralrodor.android.common.Preferences;
import com.ralrodor.android.host.MediaFolder;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailsActivityTest {

	@Rule
	public MediaFolder media = new MediaFolder();

	@Before
	public void setUp() throws Exception {
		reset();
		// One set, titled City with length 12:30, whose thumbnail is served too so the gallery can
		// load it.
		media.put("http://media.example/webmastercentral/allstraight.xml", "<content><set><id>v1</id><title>City</title>"
				+ "<time>12:30</time><thumbnail>http://media.example/t/v1.png</thumbnail></set></content>");
		media.put("http://media.example/t/v1.png", png());
		media.put("http://media.example/webmastercentral/mobile/getSet?offset=0&max=100&id=free",
				"<contents><content id=\"f1\" title=\"Free\" thumbnail=\"/t/v1.png\" videoMedia=\"/v/f1.mp4\"/></contents>");
	}

	@After
	public void tearDown() {
		// The switch is static and outlives the test, so resetting it makes later tests start with
		// card payments declined.
		AdultAppMartBillingClient.setCardPaymentsAllowed(false);
	}

	static ImageView firstThumb(ItemsActivity items) {
		// The feed has one item, so the gallery is ready when exactly one thumbnail appears.
		waitFor("the gallery", () -> ItemsActivityTest.thumbs(items).size() == 1);
		return ItemsActivityTest.thumbs(items).get(0);
	}

	/**
	 * Joins the text of every TextView with newlines, so assertions can check a label with
	 * contains whichever view shows it.
	 */
	static String texts(Activity activity) {
		StringBuilder all = new StringBuilder();
		for (TextView view : find(activity.getWindow().getDecorView(), TextView.class))
			all.append(view.getText()).append('\n');
		return all.toString();
	}

	public static String lastDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Signs in from the gallery by choosing the paid item, which then opens its details. */
	private ItemDetailsActivity details() {
		firstThumb(ItemsActivityTest.open("ACTION_ITEMS_NEW")).performClick();
		assertNull(nextStarted());
		answerLogin("ann", "secret", DialogInterface.BUTTON_POSITIVE);
		ItemDetailsActivity details = start(awaitStarted());
		// contains is case-sensitive, so the two strings match the two statuses separately.
		waitFor("the status", () -> texts(details).contains("Not purchased") || texts(details).contains("Purchased"));
		return details;
	}

	private void play(ItemDetailsActivity details) {
		List<ImageView> images = find(details.getWindow().getDecorView(), ImageView.class);
		// The last ImageView in the window is clicked as the play control. Idling the main looper
		// runs the posted work, so the offer dialog exists on return.
		images.get(images.size() - 1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Fills the billing screen's card form for ann and submits it. */
	static void payByCard(Activity billing, boolean record) {
		List<EditText> fields = find(billing.getWindow().getDecorView(), EditText.class);
		// Values go to the first six EditTexts in window order, and the second CheckBox is set to
		// the record flag.
		String[] values = { "ann", "secret", "4111111111111111", "Ann Smith", "12", "2030" };
		for (int i = 0; i < values.length; i++)
			fields.get(i).setText(values[i]);
		find(billing.getWindow().getDecorView(), CheckBox.class).get(1).setChecked(record);
		button(billing, "Submit").performClick();
	}

	/**
	 * Matches the exact button text and fails the test when no button has it.
	 */
	public static Button button(Activity activity, String text) {
		for (Button button : find(activity.getWindow().getDecorView(), Button.class))
			if (button.getText().toString().equals(text))
				return button;
		throw new AssertionError("no button " + text);
	}

	@Test
	public void aPaidItemSignsInFirstThenOpensDetailsAndAFreeItemPlays() {
		ItemsActivity items = ItemsActivityTest.open("ACTION_ITEMS_NEW");
		firstThumb(items).performClick();
		// A paid item with nobody signed in starts nothing until the login is answered.
		assertNull(nextStarted());
		answerLogin("ann", "secret", DialogInterface.BUTTON_POSITIVE);
		assertEquals(ItemDetailsActivity.class.getName(), awaitStarted().getComponent().getClassName());
		// Once signed in, the same click opens the details at once, so nextStarted is used without
		// waiting.
		firstThumb(items).performClick();
		assertEquals(ItemDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("City", AppCommons.getLastItem().getTitle());

		// arg3 true marks the free category, whose item plays straight away.
		ItemsActivity free = start(new Intent(app(), ItemsActivity.class).putExtra("arg0", "ACTION_ITEMS_CATEGORY")
				.putExtra("arg1", "free").putExtra("arg3", true));
		firstThumb(free).performClick();
		assertEquals(VideoItemActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void detailsShowTheAccountTheItemAndItsStatusWithTheFullThumbnail() {
		ItemDetailsActivity details = details();
		String texts = texts(details);
		assertTrue(texts, texts.contains("Welcome, ann"));
		assertTrue(texts, texts.contains("Available credits: 0"));
		assertTrue(texts, texts.contains("Title: City"));
		// 50 credits show as $0.50, which is 100 credits per dollar, matching the 995 credits at
		// $9.95 below.
		assertTrue(texts, texts.contains("Price: 50 credits ($0.50)"));
		assertTrue(texts, texts.contains("Length: 12:30"));
		assertTrue(texts, texts.contains("Not purchased"));
		ImageView thumb = find(details.getWindow().getDecorView(), ImageView.class).get(0);
		int width = details.getWindowManager().getDefaultDisplay().getWidth();
		// The thumbnail's height is 48/64 of the display width: on a 320-pixel-wide display that
		// is 48 * 320 / 64 = 240.
		waitFor("the full thumbnail", () -> thumb.getLayoutParams().height == 48 * width / 64);
	}

	@Test
	public void playOffersTheAppThenTheItemWhoseCardPaymentIsDeclinedUnlessAllowed() {
		ItemDetailsActivity details = details();
		play(details);
		assertEquals("Get unlimited access to all movies at 995 credits (USD $9.95) for 14 days instead?",
				lastDialogMessage());
		// The negative button turns down the whole-app offer and leads on to the item's own
		// purchase on the billing screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Activity billing = start(awaitStarted());
		payByCard(billing, false);
		// With card payments off, the billing screen closes, a toast and a dialog report the
		// decline, and no purchase is stored.
		waitFor("the decline", () -> billing.isFinishing());
		assertEquals("The card payment was declined", ShadowToast.getTextOfLatestToast());
		assertEquals("Purchase error: The card payment was declined", lastDialogMessage());
		// Purchased items are read through Preferences, initialised with the details screen as
		// context.
		Preferences.initializeSharedPreferences(details);
		assertTrue(Preferences.getPurchasedItems().isEmpty());

		// With card payments on, confirming the success dialog starts the video, closes the
		// billing screen and gives the item 24 hours of viewing.
		AdultAppMartBillingClient.setCardPaymentsAllowed(true);
		play(details);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Activity paid = start(awaitStarted());
		payByCard(paid, false);
		waitFor("the payment", () -> "Payment successful".equals(lastDialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(VideoItemActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertTrue(paid.isFinishing());
		assertTrue(texts(details).contains("Viewing time left: 24 hours 0 minutes"));
		assertEquals("City", Preferences.getPurchasedItems().get(0).getTitle());

		play(details);
		// A purchased item plays at once: no offer dialog is answered before the video starts.
		assertEquals(VideoItemActivity.class.getName(), awaitStarted().getComponent().getClassName());
	}

	@Test
	public void creditsBoughtByCardPayForTheWholeAppFromTheMenuButtonOnce() {
		ItemDetailsActivity details = details();
		AdultAppMartBillingClient.setCardPaymentsAllowed(true);
		button(details, "Buy more credits").performClick();
		Activity billing = start(awaitStarted());
		waitFor("the packages", () -> billing.findViewById(android.R.id.text1) != null);
		android.widget.ListView list = find(billing.getWindow().getDecorView(), android.widget.ListView.class).get(0);
		// Waits for the package list's rows, then clicks the second package (position 1), which
		// buys the 1000 credits asserted below.
		list.performItemClick(list.getChildAt(1), 1, 1);
		payByCard(billing, false);
		waitFor("the payment", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Payment successful".equals(lastDialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the result", () -> "Purchase successful".equals(lastDialogMessage()));
		assertTrue(texts(details).contains("Available credits: 1000"));

		SecondaryMenuActivity menu = start(new Intent(app(), SecondaryMenuActivity.class));
		DynamicButton buyApp = find(menu.getWindow().getDecorView(), DynamicButton.class).get(2);
		assertEquals("ACTION_BUY_APP", buyApp.getAction());
		AppCommons.handleAction(buyApp, menu, buyApp.getAction(), null, null);
		waitFor("the purchase", () -> "Unlimited access purchased sucessfully".equals(lastDialogMessage()));
		AppCommons.handleAction(buyApp, menu, buyApp.getAction(), null, null);
		waitFor("the refusal", () -> "You already purchased full application access".equals(lastDialogMessage()));
		// The first purchase spends 995 of the 1000 credits, leaving 5; the second is refused and
		// spends nothing.
		assertEquals(5, AdultAppMartBillingClient.getInstance().getAvailebleCredits());
	}
}
