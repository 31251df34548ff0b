package com.ralrodor.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;

import com.ralrodor.android.common.AppCommons;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part of a device for the app under Robolectric: Wi-Fi connected, the main looper run
 * while background threads work, and each started activity brought up as Android would.
 */
public final class AppHost {

	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fresh device: Wi-Fi connected and no AppCommons state left from an earlier test. */
	public static void reset() {
		connectWifi();
		AppCommons.readFromBundle(new Bundle());
	}

	public static void connectWifi() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	public static void disconnect() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for the given time, letting background threads work. */
	public static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("time", () -> System.currentTimeMillis() >= end);
	}

	/** The intent started last by the app, or null; it is taken off the list. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits until the app starts an activity and returns its intent, taken off the list. */
	public static Intent awaitStarted() {
		waitFor("an activity to start", () -> shadowOf(app()).peekNextStartedActivity() != null);
		return nextStarted();
	}

	/** Brings up the activity that the app started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext() {
		Intent intent = nextStarted();
		if (intent == null)
			throw new AssertionError("no activity was started");
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Brings up the launcher activity of the manifest, as the launcher would. */
	public static <T extends Activity> T launch() {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** The views of that type under root, in layout order. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** Puts a file for the media server stand-in: url http://HOST/PATH?QUERY goes to FOLDER/HOST/PATH?QUERY. */
	public static void put(File folder, String url, byte[] content) throws IOException {
		File file = new File(folder, url.substring("http://".length()));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	public static void put(File folder, String url, String content) throws IOException {
		put(folder, url, content.getBytes(StandardCharsets.UTF_8));
	}

	/** A real PNG picture, 64 by 48, from the sample folder. */
	public static byte[] png() throws IOException {
		return Files.readAllBytes(Paths.get("stubs/media/media.example/webmastercentral/thumbs/v101.png"));
	}

	/** Answers the billing sign-in dialog in front with the button given (BUTTON_POSITIVE or BUTTON_NEGATIVE). */
	public static void answerLogin(String userName, String password, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = find(dialog.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(userName);
		fields.get(1).setText(password);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
