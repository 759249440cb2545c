package com.jalnevia.barcroft;

import static com.jalnevia.barcroft.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void startShowsATabPerRootCategoryAndTheFirstTabsRows() throws Exception {
		MainActivity act = launch().get();
		ActionBar bar = act.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Desserts", bar.getTabAt(2).getText());
		assertEquals("Eggs", text(rows(act).get(0), R.id.rowTitle));
		assertEquals("Pancakes", text(rows(act).get(1), R.id.rowTitle));
	}

	@Test
	public void aRowShowsItsFirstPageWithImagesAndAnotherTabItsOwnRows() throws Exception {
		MainActivity act = launch().get();
		ViewGroup eggs = rows(act).get(0);
		assertEquals(11, cells(eggs).size());
		assertEquals("More videos", cells(eggs).get(10));
		// the first seven images load at once, the others after 6 s
		ImageView first = (ImageView) cell(eggs, 0).findViewById(R.id.vodImg);
		ImageView eighth = (ImageView) cell(eggs, 7).findViewById(R.id.vodImg);
		waitFor("the first image", () -> first.getDrawable() != null);
		assertNull(eighth.getDrawable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitFor("the eighth image", () -> eighth.getDrawable() != null);

		act.getSupportActionBar().selectTab(act.getSupportActionBar().getTabAt(1));
		waitForReload(act);
		assertEquals(Arrays.asList("Roast chicken", "Chicken tikka masala", "Lemon chicken", "More videos"), cells(rows(act).get(0)));
		assertEquals("Pasta", text(rows(act).get(1), R.id.rowTitle));
	}

	@Test
	public void moreVideosAppendsTheNextPageUntilTheRowEnds() throws Exception {
		ViewGroup eggs = rows(launch().get()).get(0);
		cell(eggs, 10).performClick();
		waitFor("the second page", () -> cells(eggs).size() == 14);
		assertEquals("Poached eggs on toast", cells(eggs).get(10));
		assertEquals("More videos", cells(eggs).get(13));

		cell(eggs, 13).performClick();
		waitFor("the end of the row", () -> cells(eggs).size() == 13);
		assertFalse(cells(eggs).contains("More videos"));
		assertEquals("Sorry, No more videos available at this time", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resumeRefetchesTheTabOrEverythingWhenTheUserChanged() throws Exception {
		ActivityController<MainActivity> c = launch();
		MainActivity act = c.get();
		ActionBar.Tab tab = act.getSupportActionBar().getTabAt(0);
		c.pause().resume();
		waitForReload(act);
		assertSame(tab, act.getSupportActionBar().getTabAt(0));

		c.pause();
		GlobalObject.uid = 1;
		GlobalObject.uname = "chef";
		c.resume();
		waitFor("the new tabs", () -> act.getSupportActionBar().getTabAt(0) != tab && filled(act));
		assertEquals("Hi chef", menuTitle(act, R.id.login_status));
	}

	@Test
	public void aServerThatIsDownGivesTheConnectionError() throws Exception {
		startServer();
		proxyTo(deadPort());
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the error", () -> latestMessage() != null);
		assertEquals("Could not reach the server. Please check your connection and try again.", latestMessage());
		assertEquals(0, act.getSupportActionBar().getTabCount());
	}
}
