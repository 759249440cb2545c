/*
 * Each alarm asks DataManager for request 16 and keeps the broadcast alive with goAsync until the
 * reply arrives. A non-null message is posted as notification 1 on the recipes channel, so a newer
 * message replaces the older one; a null reply shows nothing.
 */
package com.jalnevia.barcroft;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.dorridex.datamanager.AsyncTaskListner;

import java.util.Map;

/**
 * Woken by the alarm of Utilities.initNotificationService: fetches NOTIFICATION_URL and shows the
 * message it carries as a notification that opens the main screen.
 */
public class NotificationReceiver extends BroadcastReceiver implements AsyncTaskListner {
	private Context ctx;
	private PendingResult pending;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context outlives this receiver call, which the later reply still needs.
		ctx = context.getApplicationContext();
		pending = goAsync();
		GlobalObject.dataManagerObj.getData(GlobalObject.NOTIFICATION_URL, 16, this);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onTaskCompleted(int rspType, Object data, Object view, ViewGroup parent, Map args) {
		if (data != null) {
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel("recipes", GlobalObject.appTitle, NotificationManager.IMPORTANCE_DEFAULT));
			PendingIntent open = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
			nm.notify(1, new Notification.Builder(ctx, "recipes").setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(GlobalObject.appTitle).setContentText((String) data)
					.setContentIntent(open).setAutoCancel(true).build());
		}
		// Runs for a null reply too; without it the pending broadcast would never finish.
		pending.finish();
	}
}
