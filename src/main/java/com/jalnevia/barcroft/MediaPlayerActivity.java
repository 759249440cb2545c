/*
 * Takes the recipe list and index from the intent, shows the chosen recipe's title and starts
 * streaming its video at once; the share button passes the title as msg and the image URL as path
 * to PostOnTwitterActivity.
 */
package com.jalnevia.barcroft;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorridex.datamanager.Object_Vods;
import com.dorridex.twitter.PostOnTwitterActivity;

import java.util.ArrayList;

/**
 * Plays the recipe at "position" of "vodList"; its share button opens PostOnTwitterActivity.
 */
public class MediaPlayerActivity extends Activity {
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_player);
		ArrayList<Object_Vods> vods = (ArrayList<Object_Vods>) getIntent().getSerializableExtra("vodList");
		// A missing position picks the first recipe; an index beyond the list throws.
		final Object_Vods vod = vods.get(getIntent().getIntExtra("position", 0));
		((TextView) findViewById(R.id.playerTitle)).setText(vod.title);
		VideoView video = (VideoView) findViewById(R.id.videoView);
		video.setVideoURI(Uri.parse(vod.videoUrl));
		video.start();
		findViewById(R.id.shareBtn).setOnClickListener(v -> {
			Intent share = new Intent(this, PostOnTwitterActivity.class);
			share.putExtra("msg", vod.title);
			share.putExtra("path", vod.imageUrl);
			startActivity(share);
		});
	}
}
