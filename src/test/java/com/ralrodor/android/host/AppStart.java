package com.ralrodor.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralrodor.android.common.DynamicButton;

import java.io.File;
import java.io.FileOutputStream;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would (README): the media server stand-in on the sample folder, the
 * launcher activity, the splash's two seconds; then prints the screen in front with its buttons and
 * writes its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MediaServer server = new MediaServer(new File("stubs/media"));
		server.start();
		AppHost.connectWifi();
		AppHost.launch();
		AppHost.waitFor("the splash's two seconds", () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		Activity front = AppHost.startNext();
		AppHost.runFor(1000);

		System.out.println("In front: " + front.getClass().getName());
		View root = front.getWindow().getDecorView();
		for (DynamicButton button : AppHost.find(root, DynamicButton.class))
			System.out.println("  button " + button.getName() + " -> " + button.getAction()
					+ (button.getActionArg0() != null ? " " + button.getActionArg0() : ""));

		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
		server.stop();
	}
}
