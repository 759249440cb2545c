/*
 * Shows the recipe list from the intent in a ListView whose cells reuse recycled views, set the
 * title and load the image through the shared image loader; a tap starts MediaPlayerActivity with
 * the same list and the tapped position.
 */
package com.jalnevia.barcroft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;

/**
 * Lists the recipes handed in as dataObj (search results or favourites) under the given title;
 * tapping one plays it.
 */
public class SearchResultsActivity extends Activity {
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		// The same list backs the adapter and the click handler, so a position maps to the recipe
		// shown there.
		final ArrayList<Object_Vods> vods = (ArrayList<Object_Vods>) getIntent().getSerializableExtra("dataObj");
		((TextView) findViewById(R.id.resultsTitle)).setText(getIntent().getStringExtra("title"));
		ListView list = (ListView) findViewById(R.id.resultsList);
		list.setAdapter(new ArrayAdapter<Object_Vods>(this, R.layout.homescreen_cols, vods) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell still holds its old title and image, so both are set every time.
				View cell = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.homescreen_cols, parent, false);
				((TextView) cell.findViewById(R.id.vodTitle)).setText(vods.get(position).title);
				GlobalObject.imageLoader.displayImage(vods.get(position).imageUrl, (ImageView) cell.findViewById(R.id.vodImg));
				return cell;
			}
		});
		list.setOnItemClickListener((parent, view, position, id) -> {
			Intent play = new Intent(this, MediaPlayerActivity.class);
			// The whole list travels with the index, which is how the player finds its recipe.
			play.putExtra("vodList", vods);
			play.putExtra("position", position);
			startActivity(play);
		});
	}
}
