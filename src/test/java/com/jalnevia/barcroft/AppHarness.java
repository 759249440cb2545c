package com.jalnevia.barcroft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Starts a fresh stand-in API server behind the proxy setting, launches the main screen as the
 * manifest does, and runs the main looper while the background work goes on.
 */
class AppHarness {
	static ApiServer server;

	static void startServer() throws Exception {
		if (server != null)
			server.stop();
		server = new ApiServer(0);
		proxyTo(server.port());
	}

	static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** A port that nothing listens on. */
	static int deadPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The launcher activity for a guest, once its tabs and the first tab's rows are filled. */
	static ActivityController<MainActivity> launch() throws Exception {
		startServer();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		GlobalObject.uid = 0;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the rows", () -> filled(c.get()));
		return c;
	}

	/** Waits until the list is rebuilt with new rows, as after a login. */
	static void waitForReload(MainActivity act) throws InterruptedException {
		ListAdapter before = list(act).getAdapter();
		waitFor("the reloaded rows", () -> list(act).getAdapter() != before && filled(act));
	}

	static boolean filled(MainActivity act) {
		return !rows(act).isEmpty() && rows(act).stream().allMatch(r -> cells(r).size() > 0);
	}

	static ListView list(MainActivity act) {
		return (ListView) act.findViewById(R.id.VerticallistView);
	}

	static List<ViewGroup> rows(MainActivity act) {
		List<ViewGroup> rows = new ArrayList<>();
		for (int i = 0; i < list(act).getChildCount(); i++)
			rows.add((ViewGroup) list(act).getChildAt(i));
		return rows;
	}

	/** The titles of a row's cells, "More videos" included. */
	static List<String> cells(ViewGroup row) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) row.findViewById(R.id.cell)).getChildCount(); i++)
			titles.add(text(cell(row, i), cell(row, i).findViewById(R.id.vodTitle) != null ? R.id.vodTitle : R.id.actionTitle));
		return titles;
	}

	static View cell(ViewGroup row, int i) {
		return ((ViewGroup) row.findViewById(R.id.cell)).getChildAt(i);
	}

	static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** An action bar menu item's title, as the screen last prepared it. */
	static String menuTitle(MainActivity act, int id) {
		return ((Toolbar) act.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id).getTitle().toString();
	}

	static String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Fills the latest dialog's username and password form and presses its OK. */
	static void submitForm(String user, String password) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) shadowOf(d).getView();
		((EditText) form.getChildAt(0)).setText(user);
		((EditText) form.getChildAt(1)).setText(password);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void login(MainActivity act, String user, String password) throws InterruptedException {
		shadowOf(act).clickMenuItem(R.id.action_login);
		submitForm(user, password);
		waitFor("the login", () -> menuTitle(act, R.id.login_status).equals("Hi " + user));
	}

	/** Builds the screen that from started last, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
