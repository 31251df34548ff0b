/*
 * Shows a dialog with a status line and downloads the file at AppCommons.getRemoteAppUri() on a
 * background thread into private app storage as update.apk. Back on the UI thread, it either
 * dismisses and passes the file name to AppCommons.installApplication, or shows a failure message.
 * The URI is read once, each time show() runs.
 */
package com.ralrodor.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the remote build named by AppCommons.getRemoteAppUri() into the files folder, then
 * asks the system to install it.
 */
public class AppUpdateDialog extends Dialog {
	
	private static final String FILE_NAME = "update.apk";
	
	private final Activity activity;
	private final TextView messageView;
	
	public AppUpdateDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		setTitle("Update");
		messageView = new TextView(activity);
		messageView.setPadding(10, 10, 10, 10);
		messageView.setText("Downloading update...");
		setContentView(messageView);
	}
	
	@Override
	public void show() {
		super.show();
		final String uri = AppCommons.getRemoteAppUri();
		new Thread() {
			@Override
			public void run() {
				// The download blocks on the network, so it runs off the UI thread. Its result
				// comes back through runOnUiThread because views may only be changed there.
				final boolean downloaded = download(uri);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (downloaded) {
							dismiss();
							AppCommons.installApplication(activity, FILE_NAME);
						} else {
							messageView.setText("The update could not be downloaded.");
						}
					}
				});
			}
		}.start();
	}
	
	private boolean download(String uri) {
		// A null URI counts as a failed download and leaves any earlier file untouched.
		if (uri == null) {
			return false;
		}
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = new URL(uri).openStream();
			out = activity.openFileOutput(FILE_NAME, Activity.MODE_PRIVATE);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException ignore) {}
		}
	}

}
