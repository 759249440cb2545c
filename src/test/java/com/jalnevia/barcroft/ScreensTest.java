package com.jalnevia.barcroft;

import static com.jalnevia.barcroft.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.dorridex.twitter.PostOnTwitterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void tappingACellPlaysItsRecipeAlsoAfterMoreVideos() throws Exception {
		MainActivity act = launch().get();
		ViewGroup eggs = rows(act).get(0);
		cell(eggs, 10).performClick();
		waitFor("the second page", () -> cells(eggs).size() == 14);
		cell(eggs, 11).performClick();
		MediaPlayerActivity player = next(act, MediaPlayerActivity.class);
		assertEquals("Cloud eggs", text(player, R.id.playerTitle));
		VideoView video = (VideoView) player.findViewById(R.id.videoView);
		assertEquals("http://rapi.recipetv.example/video/12.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
	}

	@Test
	public void searchShowsTheMatchesOrAMessageAndATapPlaysOne() throws Exception {
		MainActivity act = launch().get();
		shadowOf(act).clickMenuItem(R.id.action_search);
		SearchActivity search = next(act, SearchActivity.class);
		((EditText) search.findViewById(R.id.searchQuery)).setText("zzz");
		search.findViewById(R.id.searchBtn).performClick();
		waitFor("the message", () -> "No recipes found for \"zzz\"".equals(latestMessage()));

		((EditText) search.findViewById(R.id.searchQuery)).setText("chick");
		search.findViewById(R.id.searchBtn).performClick();
		SearchResultsActivity results = next(search, SearchResultsActivity.class);
		assertEquals("Results for \"chick\"", text(results, R.id.resultsTitle));
		ListView list = (ListView) results.findViewById(R.id.resultsList);
		shadowOf(list).populateItems();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(text(list.getChildAt(i), R.id.vodTitle));
		assertEquals(Arrays.asList("Roast chicken", "Chicken tikka masala", "Lemon chicken"), titles);

		shadowOf(list).performItemClick(2);
		assertEquals("Lemon chicken", text(next(results, MediaPlayerActivity.class), R.id.playerTitle));
	}

	@Test
	public void shareUploadsTheRecipesImageOrSaysWhatFailed() throws Exception {
		MainActivity act = launch().get();
		cell(rows(act).get(0), 1).performClick();
		MediaPlayerActivity player = next(act, MediaPlayerActivity.class);
		player.findViewById(R.id.shareBtn).performClick();
		PostOnTwitterActivity share = next(player, PostOnTwitterActivity.class);
		share.findViewById(R.id.twitter_sign_in_btn).performClick();
		assertEquals("Information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		signIn(share);
		waitFor("the upload", () -> "This video has been shared on your twitter account".equals(latestMessage()));
		assertEquals(Arrays.asList("me"), server.uploads);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the screen to close", share::isFinishing);

		proxyTo(deadPort());
		player.findViewById(R.id.shareBtn).performClick();
		signIn(next(player, PostOnTwitterActivity.class));
		waitFor("the failure", () -> "Sharing failed. Please try again".equals(latestMessage()));
	}

	static void signIn(PostOnTwitterActivity share) {
		((EditText) share.findViewById(R.id.twitter_user_name_edit)).setText("me");
		((EditText) share.findViewById(R.id.twitter_password_edit)).setText("pw");
		share.findViewById(R.id.twitter_sign_in_btn).performClick();
	}
}
