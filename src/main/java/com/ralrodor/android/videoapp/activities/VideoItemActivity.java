/*
 * Full-screen player for the item last stored in AppCommons: onCreate shows a wait dialog, builds
 * a centered VideoView with media controls and starts streaming the item's full video URL. The
 * wait dialog is dismissed when the player is prepared, reports an error or the activity pauses,
 * and cancelling it finishes the activity. The options menu offers either add to or remove from
 * favorites, whichever applies to the current item, and reads and writes the favorite list through
 * Preferences.
 */
package com.ralrodor.android.videoapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralrodor.android.common.AppCommons;
import com.ralrodor.android.common.Preferences;
import com.ralrodor.android.common.Resources;
import com.ralrodor.android.data.Item;

import java.util.List;

public class VideoItemActivity extends Activity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener {
	private VideoView remoteVideo;
	private String remoteVideoUrl;
	private Resources resources;
	private FrameLayout layout = null;
	/**
	 * Id shared by showDialog, onCreateDialog and every dismissDialog call.
	 */
	private static final int WAITING_DIALOG_ID = 0;

	/**
	 * Cancelling the wait dialog, e.g. with back, leaves the player screen.
	 */
	private DialogInterface.OnCancelListener progressDialogCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			AppCommons.readFromBundle(savedInstanceState);
		}
		super.onCreate(savedInstanceState);
		this.resources = Resources.instance();

		// The wait dialog is shown before any view exists, so it covers the whole time until
		// onPrepared.
		showDialog(WAITING_DIALOG_ID);

		layout = new FrameLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Requested before setContentView below, as window features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		remoteVideo = new VideoView(this);
		remoteVideo.setOnCompletionListener(this);
		remoteVideo.setOnErrorListener(this);
		remoteVideo.setOnPreparedListener(this);
		remoteVideo.setMediaController(new MediaController(this));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		layout.addView(remoteVideo, params);
		setContentView(layout);

		// Start playback
		startPlayback();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppCommons.saveToBundle(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case WAITING_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this.resources
					.getString("ItemActivityProgress"));
			progressDialog.setOnCancelListener(progressDialogCancelListener);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void startPlayback() {
		// When no item is stored nothing plays, and the dialog stays until it is cancelled or the
		// activity pauses.
		Item item = AppCommons.getLastItem();
		if (item != null) {
			remoteVideoUrl = item.getFullVideoUrl();
			remoteVideo.setVideoURI(Uri.parse(remoteVideoUrl));
			remoteVideo.requestFocus();
			remoteVideo.start();
		}
	}

	@Override
	protected void onPause() {
		// dismissDialog throws IllegalArgumentException for a dialog id that was never shown, so
		// the exception is ignored here and in the callbacks below.
		try {
			dismissDialog(WAITING_DIALOG_ID);
		} catch (IllegalArgumentException e) {
			// Ignore
		}
		if (remoteVideo.isPlaying())
			remoteVideo.pause();

		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Orders 1 and 2 put Remove at index 0 and Add at index 1, which onPrepareOptionsMenu
		// relies on.
		menu.add(0, 1, 1, "Remove from favorites");
		menu.add(0, 2, 2, "Add to favorites");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Preferences is initialized with this context before every read or write; the loop
		// compares each favorite's id with the current item's, and an empty list leaves bFound
		// false, so only Add is shown.
		Preferences.initializeSharedPreferences(this);
		List<Item> items = Preferences.getFavoriteItems();
		boolean bFound = false;
		for (Item i : items) {
			if (i.getId().equals(AppCommons.getLastItem().getId())) {
				bFound = true;
			}
		}
		if (bFound) {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(false);
		} else {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids 1 and 2 match the items added in onCreateOptionsMenu.
		switch (item.getItemId()) {
		case 1:
			favoriteVideoRemove();
			break;
		case 2:
			favoriteVideoAdd();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both helpers act on the current item from AppCommons: add stores the whole item, remove goes
	 * by id.
	 */
	private void favoriteVideoAdd() {
		final Item item = AppCommons.getLastItem();
		Preferences.initializeSharedPreferences(this);
		Preferences.addFavoriteItem(item);
	}

	private void favoriteVideoRemove() {
		final Item item = AppCommons.getLastItem();
		Preferences.initializeSharedPreferences(this);
		Preferences.removeFavoriteItem(item.getId());
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d("#########", "MediaPlayer prepared");
		try {
			dismissDialog(WAITING_DIALOG_ID);
		} catch (IllegalArgumentException e) { /* Ignore */
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.i("#########", "MediaPlayer seek completed");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i("#########", "MediaPlayer onError: " + what);
		try {
			dismissDialog(WAITING_DIALOG_ID);
		} catch (IllegalArgumentException e) { /* Ignore */
		}
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d("#########", "MediaPlayer onBufferingUpdate percent:" + percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("#########", "MediaPlayer onCompletion called");
	}

}
