/*
 * Starts notification setup with the receiving context whenever any broadcast reaches this
 * receiver.
 */
package com.jalnevia.barcroft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		Utilities.initNotificationService(context);
	}
}
