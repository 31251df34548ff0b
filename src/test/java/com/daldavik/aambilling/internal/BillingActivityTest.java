/*
 * Drives the billing screen under Robolectric. A main menu activity is started, sign-in dialogs
 * are answered through AppHost, and a credit purchase brings up the billing activity, whose
 * package list and card form the tests fill in. Results passed to the purchase callback are
 * collected in answers. tearDown switches card payments off again so one test's static setting
 * does not reach the next.
 */
package com.daldavik.aambilling.internal;

import static com.ralrodor.android.host.AppHost.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.daldavik.aambilling.AAMResult;
import com.daldavik.aambilling.AdultAppMartBillingClient;
import com.ralrodor.android.videoapp.activities.ItemDetailsActivityTest;
import com.ralrodor.android.videoapp.activities.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

	private final List<AAMResult> answers = new ArrayList<AAMResult>();
	private MainMenuActivity menu;

	@Before
	public void setUp() {
		// reset gives each test connected Wi-Fi and an empty AppCommons state before the menu
		// starts.
		reset();
		menu = start(new Intent(app(), MainMenuActivity.class));
		// Cleared after the menu starts, so size checks count only what the test itself causes.
		l.purchaseLog.clear();
	}

	@After
	public void tearDown() {
		AdultAppMartBillingClient.setCardPaymentsAllowed(false);
	}

	/**
	 * Starts a credit purchase from the menu and brings up the activity it launches. It then waits
	 * for three packages to appear and picks the first, which the assertion pins to the 500-credit
	 * package id.
	 */
	private BillingActivity buyCredits() {
		AdultAppMartBillingClient.getInstance().buyCredits(menu, result -> answers.add(result));
		BillingActivity billing = start(awaitStarted());
		// The packages arrive asynchronously, so waitFor keeps running the main looper until three
		// children are visible.
		waitFor("the packages", () -> billing.ag.getVisibility() == View.VISIBLE && billing.ag.getChildCount() == 3);
		assertEquals(View.GONE, billing.ai.getVisibility());
		billing.ag.performItemClick(billing.ag.getChildAt(0), 0, 0);
		assertEquals("credits_500", billing.al.id);
		return billing;
	}

	private void fill(BillingActivity billing, String password, boolean record) {
		billing.n.setText("ann");
		billing.o.setText(password);
		billing.p_2.setText("4111111111111111");
		billing.q.setText("Ann Smith");
		billing.r.setText("12");
		billing.s.setText("2030");
		billing.u.setChecked(record);
	}

	private void submit(BillingActivity billing) {
		ItemDetailsActivityTest.button(billing, "Submit").performClick();
	}

	private void signIn() {
		// The result is ignored; answerLogin fills the latest dialog's two fields, presses its
		// positive button and idles the looper.
		AdultAppMartBillingClient.getInstance().login(menu, result -> { });
		answerLogin("ann", "secret", DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void theFormIsCheckedAndADeclinedPaymentIsShownRecordedAndGrantsNothing() {
		signIn();
		BillingActivity billing = buyCredits();
		// An empty form is refused before any payment attempt, and the user name is checked first.
		submit(billing);
		assertEquals("Please enter your user name", ShadowToast.getTextOfLatestToast());
		fill(billing, "wrong", true);
		submit(billing);
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());

		fill(billing, "secret", true);
		submit(billing);
		// Card payments stay disallowed in this test, so the correct password leads to a decline
		// rather than credits.
		waitFor("the decline", () -> "The card payment was declined".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, AdultAppMartBillingClient.getInstance().getAvailebleCredits());
		waitFor("the record", () -> l.purchaseLog.size() == 1);
		// Only the prefix is compared; passing the line as the message prints it in full when it
		// differs.
		assertTrue(l.purchaseLog.get(0), l.purchaseLog.get(0).startsWith("credits|USD|500 credits|5.00|ann|credits_500|"));
		// A decline leaves the screen open; it is the Cancel click below that finishes it.
		assertFalse(billing.isFinishing());

		ItemDetailsActivityTest.button(billing, "Cancel").performClick();
		assertTrue(billing.isFinishing());
		assertEquals(5, answers.get(0).getResultCode());
	}

	@Test
	public void anAllowedPaymentAddsTheCreditsAndCancellingItsDialogClosesWithSuccess() {
		signIn();
		// With card payments allowed, the same form succeeds. record is false here, and the log
		// stays empty.
		AdultAppMartBillingClient.setCardPaymentsAllowed(true);
		BillingActivity billing = buyCredits();
		fill(billing, "secret", false);
		submit(billing);
		waitFor("the dialog", () -> "Payment successful".equals(ItemDetailsActivityTest.lastDialogMessage()));
		// Cancelling the success dialog, rather than pressing one of its buttons, is what ends the
		// purchase with result code 0.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		waitFor("the answer", () -> answers.size() == 1);
		assertEquals(0, answers.get(0).getResultCode());
		assertEquals(500, AdultAppMartBillingClient.getInstance().getAvailebleCredits());
		assertTrue(l.purchaseLog.isEmpty());
	}

	@Test
	public void openedSignedOutTheScreenSignsInFirst() {
		// No sign-in happens first, so the package list stays hidden until a login succeeds.
		AdultAppMartBillingClient.getInstance().buyCredits(menu, result -> answers.add(result));
		BillingActivity billing = start(awaitStarted());
		assertEquals(View.GONE, billing.ag.getVisibility());
		// An empty password is refused with a toast and the packages stay hidden. The login is
		// then restarted with a BillingLoginListener bound to the billing activity.
		answerLogin("ann", "", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Login error: Password is empty", ShadowToast.getTextOfLatestToast());

		AdultAppMartBillingClient.getInstance().login(billing, new BillingLoginListener(billing));
		answerLogin("ann", "secret", DialogInterface.BUTTON_POSITIVE);
		waitFor("the packages", () -> billing.ag.getVisibility() == View.VISIBLE && billing.ah.size() == 3);
	}
}
