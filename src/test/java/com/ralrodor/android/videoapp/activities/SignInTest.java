/*
 * Robolectric tests of signing in and out from the main menu through the billing client's login
 * dialog. setUp resets state and starts the MainMenuActivity that both tests share through menu.
 * loginTitle rebuilds the options menu to read the title of the sign-in entry. The fifth
 * DynamicButton in the window is the login button, whose name switches between the login and
 * logout art.
 */
package com.ralrodor.android.videoapp.activities;

import static com.ralrodor.android.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.daldavik.aambilling.AdultAppMartBillingClient;
import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.common.DynamicButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private MainMenuActivity menu;

	@Before
	public void setUp() {
		reset();
		menu = start(new Intent(app(), MainMenuActivity.class));
	}

	/**
	 * onCreateOptionsMenu and then onPrepareOptionsMenu are both called, in Android's order, so
	 * the title shown is the one prepare leaves. The entry is found by item id 6, not by position.
	 */
	private String loginTitle() {
		RoboMenu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		menu.onPrepareOptionsMenu(options);
		return options.findItem(6).getTitle().toString();
	}

	@Test
	public void theLoginButtonSignsInAndOutAndItsArtAndTheMenuFollow() {
		// Index 4 is the fifth DynamicButton found in the decor view.
		DynamicButton login = find(menu.getWindow().getDecorView(), DynamicButton.class).get(4);
		assertEquals("button_aam_login", login.getName());
		assertEquals("Login", loginTitle());

		// The button's own action goes through handleAction as a click would. With the stub client
		// a new name such as "ann" opens an account, so the sign-in succeeds.
		AppCommons.handleAction(login, menu, login.getAction(), null, null);
		answerLogin("ann", "secret", DialogInterface.BUTTON_POSITIVE);
		assertTrue(AdultAppMartBillingClient.getInstance().isLoggedIn());
		assertEquals("button_aam_logout", login.getName());
		assertEquals("Logout", loginTitle());

		AppCommons.handleAction(login, menu, login.getAction(), null, null);
		// logoutAsync clears the user on its own thread and posts the callback to the main looper.
		// The test therefore waits for the name to flip back rather than asserting at once.
		waitFor("the sign-out", () -> login.getName().equals("button_aam_login"));
		assertFalse(AdultAppMartBillingClient.getInstance().isLoggedIn());
		assertEquals("Login", loginTitle());
	}

	@Test
	public void aFailedSignInBeforeTheCategoriesSaysSoAndCancelSaysNothing() {
		// Asking for the categories while signed out brings up the login dialog that answerLogin
		// answers.
		AppCommons.handleAction(null, menu, "ACTION_CATEGORIES", "ACTION_NONE", "ACTION_NONE");
		// The stub answers an empty name with code 1 and "User name is empty", which the app shows
		// after "Login error: ".
		answerLogin("", "secret", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Login error: User name is empty", ItemDetailsActivityTest.lastDialogMessage());

		AppCommons.handleAction(null, menu, "ACTION_CATEGORIES", "ACTION_NONE", "ACTION_NONE");
		// Cancel gives code 5 "Cancelled": no error dialog replaces the login one, nothing is
		// started and the user stays signed out.
		answerLogin("ann", "secret", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Login", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(nextStarted());
		assertFalse(AdultAppMartBillingClient.getInstance().isLoggedIn());
	}
}
