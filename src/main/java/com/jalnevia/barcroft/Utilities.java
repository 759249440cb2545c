/*
 * Static helpers the screens share: one progress dialog held in a static field that each new wait
 * replaces and each error closes, alert messages keyed by error code, the login, logout and
 * registration dialogs that send requests 9, 10 and 14 to DataManager with the calling activity as
 * listener, and the repeating alarm that wakes NotificationReceiver.
 */
package com.jalnevia.barcroft;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorridex.datamanager.AsyncTaskListner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

/**
 * Helpers shared by the screens: device facts, the image loader, dialogs and messages, the
 * account dialogs and the notification alarm.
 */
public class Utilities {
	/**
	 * At most one dialog is tracked; showing a new one closes the previous first.
	 */
	private static ProgressDialog progressDialog = null;

	public static void logDebug(String msg) {
		Log.d(GlobalObject.appName, msg);
	}

	public static String getDeviceId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static ImageLoader initImageLoader(Context ctx) {
		// Images are cached in memory and on disk for every display call that passes no options of
		// its own.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		ImageLoader loader = ImageLoader.getInstance();
		loader.init(new ImageLoaderConfiguration.Builder(ctx).defaultDisplayImageOptions(options).build());
		return loader;
	}

	public YumeInterface initYumeInst() {
		return new YumeInterface();
	}

	/** 0 for a tablet (a large or bigger screen), 1 for a phone. */
	public int checkDeviceType(Context ctx) {
		// Masks the size bits of screenLayout; large and extra-large give 0, while small, normal
		// and undefined give 1.
		int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 0 : 1;
	}

	public static String getMaufacturerString(Context ctx) {
		// Locale.US keeps the lower-casing the same whatever the device language, e.g. "Samsung"
		// becomes "samsung-".
		return Build.MANUFACTURER.toLowerCase(Locale.US) + "-";
	}

	public static void showProgressDialog(String title, String msg, Context ctx) {
		closeProgressDialog();
		progressDialog = ProgressDialog.show(ctx, title, msg);
	}

	public static void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Cleared even when the dialog was already gone, so the next show starts fresh.
		progressDialog = null;
	}

	/** An error also ends the wait that a progress dialog shows. */
	public static void showErrorMsg(int code, Context ctx) {
		closeProgressDialog();
		String msg;
		switch (code) {
			case 0: msg = "This category could not be loaded."; break;
			case 3: msg = "Could not reach the server. Please check your connection and try again."; break;
			case 6: msg = "Registration failed. The username may already be taken."; break;
			case 8: msg = "You are already registered and logged in."; break;
			case 10: msg = "You have no favorites yet."; break;
			// Codes not listed, such as 1, 2 or 4, fall back to the generic message.
			default: msg = "Something went wrong. Please try again.";
		}
		showMsg(msg, ctx);
	}

	public static void showMsg(String msg, Context ctx) {
		new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton("OK", null).show();
	}

	/** A guest gets the login form (request 9), a user the logout question (request 14). */
	public static AlertDialog.Builder handleLoginFeature(final Activity act) {
		// uid 0 means a guest. The activity must implement AsyncTaskListner, or the cast fails
		// when the button is pressed.
		if (GlobalObject.uid == 0)
			return accountForm(act, "Login", 9);
		return new AlertDialog.Builder(act).setTitle("Logout")
				.setMessage("Do you want to log out, " + GlobalObject.uname + "?")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Logout", (dialog, which) -> {
					showProgressDialog("", "Please Wait", act);
					// The empty param is ignored by request 14, which only needs the device id.
					GlobalObject.dataManagerObj.getData("", 14, (AsyncTaskListner) act);
				});
	}

	public static AlertDialog.Builder handleRegistrationFeature(Activity act) {
		return accountForm(act, "Register", 10);
	}

	/** A username and password form whose OK sends both as request type (9 login, 10 register). */
	private static AlertDialog.Builder accountForm(final Activity act, String title, final int type) {
		LinearLayout form = new LinearLayout(act);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText user = new EditText(act);
		user.setHint("Username");
		final EditText pass = new EditText(act);
		pass.setHint("Password");
		pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		form.addView(user);
		form.addView(pass);
		return new AlertDialog.Builder(act).setTitle(title).setView(form)
				.setNegativeButton("Cancel", null)
				.setPositiveButton(title, (dialog, which) -> {
					showProgressDialog("", "Please Wait", act);
					// Order matters: DataManager reads the username from index 0 and the password
					// from index 1.
					String[] fields = { user.getText().toString(), pass.getText().toString() };
					GlobalObject.dataManagerObj.getData(fields, type, (AsyncTaskListner) act);
				});
	}

	/** While notifications are on, one repeating alarm wakes NotificationReceiver every notificationInterval hours. */
	public static void initNotificationService(Context ctx) {
		if (!GlobalObject.enableNotification)
			return;
		// Hours to milliseconds, e.g. an interval of 6 gives 21,600,000 ms; the first wake-up is
		// one interval from now.
		long interval = GlobalObject.notificationInterval * AlarmManager.INTERVAL_HOUR;
		// Same request code and intent each time, so a repeat call updates the existing
		// PendingIntent and setRepeating replaces the old alarm instead of adding one.
		PendingIntent alarm = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, NotificationReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
				.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, alarm);
	}

	/** Calls l.onTimeOut(url, img) on the UI thread after ms milliseconds. */
	public static class SetTimeout {
		public SetTimeout(int ms, final SettimeoutListener l, final String url, final ImageView img) {
			// Building the object starts the timer, and the callback runs on the main thread even
			// when the object is built on a worker.
			new Handler(Looper.getMainLooper()).postDelayed(() -> l.onTimeOut(url, img), ms);
		}
	}
}
