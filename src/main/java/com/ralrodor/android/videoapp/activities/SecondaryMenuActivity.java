/*
 * Builds its menu from the entries named SecondaryMenuItems through MenuActivity's default
 * builder.
 */
package com.ralrodor.android.videoapp.activities;

public class SecondaryMenuActivity extends MenuActivity {

	@Override
	protected void buildInterface() {
		buildInterfaceDefault("SecondaryMenuItems");
	}

}
