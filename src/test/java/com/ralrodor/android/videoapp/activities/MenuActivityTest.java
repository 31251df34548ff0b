/*
 * Robolectric tests of what the main menu does with the served application information. The ad
 * service name picks which banner view is added, and its strip hides when no ad arrives. A higher
 * build number prompts an update, which is downloaded into the files folder and handed to an
 * install intent, or reported as failed. serveAppInfo builds that XML from the three varying
 * values.
 */
package com.ralrodor.android.videoapp.activities;

import static com.ralrodor.android.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrodor.android.host.MediaFolder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	static final String APP_INFO = "http://media.example/webmastercentral/mobile/getApplicationInformation";

	@Rule
	public MediaFolder media = new MediaFolder();

	@Before
	public void setUp() throws Exception {
		reset();
	}

	private void serveAppInfo(String adService, String build, String uri) throws Exception {
		media.put(APP_INFO, "<application><adServiceName>" + adService + "</adServiceName><adServiceAppId>42"
				+ "</adServiceAppId><appBuild>" + build + "</appBuild><appUri>" + uri + "</appUri></application>");
	}

	/**
	 * Waits for exactly one banner of the given class, then for its parent strip to become GONE,
	 * since no ad is served.
	 */
	private <T extends View> View bannerStrip(MainMenuActivity menu, Class<T> banner) {
		waitFor("the banner", () -> find(menu.getWindow().getDecorView(), banner).size() == 1);
		View strip = (View) find(menu.getWindow().getDecorView(), banner).get(0).getParent();
		waitFor("the strip to hide", () -> strip.getVisibility() == View.GONE);
		return strip;
	}

	@Test
	public void theAdServiceOfTheAppInfoGetsItsBannerAndTheStripHidesWithoutAnAd() throws Exception {
		serveAppInfo("reporo", "1", "");
		bannerStrip(start(new Intent(app(), MainMenuActivity.class)), com.reporo.android.ads.AdView.class);

		serveAppInfo("admob", "1", "");
		// A second start with another ad service name must get the other banner class, and build 1
		// brings no update prompt.
		bannerStrip(start(new Intent(app(), MainMenuActivity.class)), com.google.ads.AdView.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNewerRemoteBuildIsOfferedDownloadedAndInstalled() throws Exception {
		serveAppInfo("none", "2", "http://media.example/app/v2.apk");
		media.put("http://media.example/app/v2.apk", "APK");
		MainMenuActivity menu = start(new Intent(app(), MainMenuActivity.class));
		waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version of Video Central is available. Do you wish to update?",
				shadowOf(prompt).getMessage().toString());

		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = awaitStarted();
		File apk = new File(menu.getFilesDir(), "update.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("APK", new String(Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void aFailedUpdateDownloadSaysSo() throws Exception {
		// missing.apk is never served, so the download fails, a dialog shows the failure text and
		// no install intent is started.
		serveAppInfo("none", "2", "http://media.example/app/missing.apk");
		start(new Intent(app(), MainMenuActivity.class));
		waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The failure text is searched for in any TextView of the latest dialog, not only its
		// message.
		waitFor("the failure", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)
				.stream().anyMatch(t -> t.getText().toString().equals("The update could not be downloaded.")));
		assertNull(nextStarted());
	}
}
