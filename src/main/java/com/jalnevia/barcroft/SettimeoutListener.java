package com.jalnevia.barcroft;

import android.widget.ImageView;

/**
 * Called on the UI thread when a Utilities.SetTimeout runs out.
 */
public interface SettimeoutListener {
	void onTimeOut();

	void onTimeOut(String url, ImageView img);
}
