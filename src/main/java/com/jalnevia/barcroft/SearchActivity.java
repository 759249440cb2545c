/*
 * Each tap on the search button trims the query, shows the shared progress dialog and sends
 * request 15 with the URL-encoded words; the reply closes the dialog and either opens
 * SearchResultsActivity with the recipes or reports that nothing was found.
 */
package com.jalnevia.barcroft;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sends the typed words to SEARCH_URL and opens the recipes found in SearchResultsActivity.
 */
public class SearchActivity extends Activity implements AsyncTaskListner {
	/**
	 * Kept so the reply can quote what was searched; a second tap before the reply overwrites it.
	 */
	private String query = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		findViewById(R.id.searchBtn).setOnClickListener(v -> {
			query = ((EditText) findViewById(R.id.searchQuery)).getText().toString().trim();
			Utilities.showProgressDialog("", "Please Wait", this);
			GlobalObject.dataManagerObj.getData(GlobalObject.SEARCH_URL + Uri.encode(query), 15, this);
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onTaskCompleted(int rspType, Object data, Object view, ViewGroup parent, Map args) {
		Utilities.closeProgressDialog();
		// Null covers both a failed request and an empty result, since the parser gives null when
		// there are no recipes.
		if (data == null) {
			Utilities.showMsg("No recipes found for \"" + query + "\"", this);
			return;
		}
		Intent results = new Intent(this, SearchResultsActivity.class);
		results.putExtra("dataObj", (ArrayList<Object_Vods>) data);
		results.putExtra("key", 15);
		results.putExtra("title", "Results for \"" + query + "\"");
		startActivity(results);
	}
}
