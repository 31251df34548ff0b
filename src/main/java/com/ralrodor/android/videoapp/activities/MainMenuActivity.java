/*
 * Builds its menu from the entries named MainMenuItems through MenuActivity's default builder.
 */
package com.ralrodor.android.videoapp.activities;

public class MainMenuActivity extends MenuActivity {

	@Override
	protected void buildInterface() {
		buildInterfaceDefault("MainMenuItems");
	}

}
