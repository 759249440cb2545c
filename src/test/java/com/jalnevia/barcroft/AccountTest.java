/*
 * Robolectric tests of login, logout, registration and favourites that drive MainActivity through
 * its menu and dialogs against the local API server that AppHarness starts fresh for each launch.
 * Each test clicks, fills forms with submitForm and then waits with waitFor, which idles the main
 * looper so DataManager's replies get delivered. The tests rely on the server knowing the account
 * "chef" with password "secret", and on cell 2 of the first row being a recipe whose favourite
 * state can be toggled.
 */
package com.jalnevia.barcroft;

import static com.jalnevia.barcroft.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Test
	public void loginWithAWrongPasswordShowsTheReasonAndWithTheRightOneGreetsTheUser() throws Exception {
		MainActivity act = launch().get();
		assertEquals("Hi Guest", menuTitle(act, R.id.login_status));
		shadowOf(act).clickMenuItem(R.id.action_login);
		submitForm("chef", "wrong");
		// The refusal text is the server's own msg rather than a fixed error message, and no user
		// id is set.
		waitFor("the refusal", () -> "Wrong password for chef".equals(latestMessage()));
		assertEquals(0, GlobalObject.uid);

		// The same screen can still log in afterwards, and the menu then offers Logout.
		login(act, "chef", "secret");
		assertEquals("Logout", menuTitle(act, R.id.action_login));
	}

	@Test
	public void logoutShowsTheServersMessageAndTheGuestMenu() throws Exception {
		MainActivity act = launch().get();
		login(act, "chef", "secret");
		shadowOf(act).clickMenuItem(R.id.action_login);
		assertEquals("Logout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the logout", () -> menuTitle(act, R.id.login_status).equals("Hi Guest"));
		// The message shown is the server's msg from request 14.
		assertEquals("Goodbye chef, you are logged out", latestMessage());
		assertEquals("Login", menuTitle(act, R.id.action_login));
	}

	@Test
	public void registerLogsANewUserInAndRefusesATakenNameOrAUser() throws Exception {
		MainActivity act = launch().get();
		shadowOf(act).clickMenuItem(R.id.action_register);
		submitForm("chef", "other");
		// chef already exists, so registration is refused with the message for error code 6.
		waitFor("the refusal", () -> "Registration failed. The username may already be taken.".equals(latestMessage()));

		shadowOf(act).clickMenuItem(R.id.action_register);
		submitForm("cook", "pw");
		waitFor("the new user", () -> menuTitle(act, R.id.login_status).equals("Hi cook"));
		// Once a user is logged in, the register item answers at once with the already-registered
		// message, with no request to wait for.
		shadowOf(act).clickMenuItem(R.id.action_register);
		assertEquals("You are already registered and logged in.", latestMessage());
	}

	@Test
	public void theFavouriteIconAsksAGuestToLogInThenAddsAndRemoves() throws Exception {
		MainActivity act = launch().get();
		// For a guest the icon shows the add drawable, and tapping it opens the login form instead
		// of sending a request.
		View guestFav = cell(rows(act).get(0), 2).findViewById(R.id.favInd);
		assertEquals(R.drawable.add, shadowOf(guestFav.getBackground()).getCreatedFromResId());
		guestFav.performClick();
		submitForm("chef", "secret");
		// A successful login rebuilds the rows with a new adapter, so the cell is looked up again
		// afterwards.
		waitForReload(act);

		View fav = cell(rows(act).get(0), 2).findViewById(R.id.favInd);
		fav.performClick();
		waitFor("the addition", () -> "This video has been added to your favorites".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.remove, shadowOf(fav.getBackground()).getCreatedFromResId());
		fav.performClick();
		waitFor("the removal", () -> "This video has been removed from your favorites list".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.add, shadowOf(fav.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aLostConnectionEndsTheWaitOfALoginOrAFavouriteWithTheError() throws Exception {
		MainActivity act = launch().get();
		// Pointing the proxy at a closed port makes every connection fail, so each request's reply
		// is null.
		proxyTo(deadPort());
		shadowOf(act).clickMenuItem(R.id.action_login);
		submitForm("chef", "secret");
		waitFor("the login's error", () -> "Could not reach the server. Please check your connection and try again.".equals(latestMessage()));
		// The error also closed the progress dialog.
		assertFalse(waiting());

		proxyTo(server.port());
		shadowOf(act).clickMenuItem(R.id.action_login);
		submitForm("chef", "secret");
		waitForReload(act);
		proxyTo(deadPort());
		cell(rows(act).get(0), 2).findViewById(R.id.favInd).performClick();
		// The progress dialog is up as soon as the tap is handled, before the failed reply arrives
		// and closes it.
		assertTrue(waiting());
		waitFor("the favourite's error", () -> !waiting());
	}

	static boolean waiting() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void theFavouritesListFollowsAGuestsLoginAndShowsWhatWasAdded() throws Exception {
		MainActivity act = launch().get();
		shadowOf(act).clickMenuItem(R.id.action_fav);
		submitForm("chef", "secret");
		waitForReload(act);
		// A guest opening favourites is asked to log in first; after the reload the empty list
		// shows the text for error code 10.
		waitFor("the empty list's error", () -> "You have no favorites yet.".equals(latestMessage()));

		cell(rows(act).get(0), 2).findViewById(R.id.favInd).performClick();
		waitFor("the addition", () -> ShadowToast.getTextOfLatestToast() != null);
		shadowOf(act).clickMenuItem(R.id.action_fav);
		SearchResultsActivity favs = next(act, SearchResultsActivity.class);
		assertEquals("Favorites", text(favs, R.id.resultsTitle));
		ListView list = (ListView) favs.findViewById(R.id.resultsList);
		// Only the recipe just added appears, under the title the server gives it.
		assertEquals(1, list.getCount());
		assertEquals("Shakshuka", text(list.getChildAt(0), R.id.vodTitle));
	}
}
