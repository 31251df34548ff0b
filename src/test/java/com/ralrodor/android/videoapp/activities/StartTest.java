/*
 * Robolectric tests of the splash screen handing over to the main menu. setUp calls connectWifi
 * before each test, and each test launches a SplashActivity through AppHost.
 */
package com.ralrodor.android.videoapp.activities;

import static com.ralrodor.android.host.AppHost.*;
import static org.junit.Assert.*;

import com.ralrodor.android.common.DynamicButton;
import com.ralrodor.android.videofeeds.webmastercentral.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		connectWifi();
	}

	@Test
	public void splashOpensMainMenuWithEachButtonOfMainMenuItems() {
		SplashActivity splash = launch();
		// awaitStarted gives the intent the splash started, and start turns it into the main menu.
		MainMenuActivity menu = start(awaitStarted());
		assertTrue(splash.isFinishing());

		String[] entries = menu.getResources().getStringArray(R.array.MainMenuItems);
		List<DynamicButton> buttons = find(menu.getWindow().getDecorView(), DynamicButton.class);
		assertEquals(entries.length, buttons.size());
		for (int i = 0; i < entries.length; i++) {
			// Each MainMenuItems entry is space-separated. Field 0 must match the button's name
			// and field 5 its action, in the same order as the buttons.
			String[] fields = entries[i].split(" ");
			assertEquals(fields[0], buttons.get(i).getName());
			assertEquals(fields[5], buttons.get(i).getAction());
		}
	}

	@Test
	public void backOnSplashStopsTheMainMenuFromOpening() {
		SplashActivity splash = launch();
		splash.onBackPressed();
		// After back and runFor(2500), the splash is finishing and nothing has been started.
		runFor(2500);
		assertTrue(splash.isFinishing());
		assertNull(nextStarted());
	}
}
