package com.jalnevia.barcroft;

import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches the app under Robolectric against the stand-in API server and
 * prints each tab with its rows and their cells. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity act = AppHarness.launch().get();
		ActionBar bar = act.getSupportActionBar();
		ListView list = (ListView) act.findViewById(R.id.VerticallistView);
		for (int t = 0; t < bar.getTabCount(); t++) {
			if (t > 0) {
				ListAdapter before = list.getAdapter();
				bar.selectTab(bar.getTabAt(t));
				AppHarness.waitFor("the next tab's rows", () -> list.getAdapter() != before && AppHarness.filled(act));
			}
			System.out.println("Tab: " + bar.getTabAt(t).getText());
			for (ViewGroup row : AppHarness.rows(act))
				System.out.println("  " + ((TextView) row.findViewById(R.id.rowTitle)).getText() + ": " + AppHarness.cells(row));
		}
	}
}
