package com.jalnevia.barcroft;

import android.app.Activity;

/**
 * Stand-in for the Chromecast handler, a cast device that is not rebuilt here: it finds no device
 * and only has the members that the app calls.
 */
public class ChromeCastHandler {
	public ChromeCastHandler(Activity activity) {
		Utilities.logDebug("ChromeCastHandler: cast stand-in for " + activity);
	}

	public void deinit() {
		Utilities.logDebug("ChromeCastHandler: deinit(): cast stand-in ended");
	}
}
