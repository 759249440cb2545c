/*
 * Lets the user enter a username and password and shares an image with a message through TwitPic.
 * onCreate reads the message and image path from the launching intent. The sign-in button creates
 * the progress dialog and calls onSignFunc, which loads the image through the shared image loader,
 * compresses it to JPEG and uploads it on a worker thread in post_twitpic. Results come back to
 * mHandler as code 3 for success or 4 for failure, and the result alert closes the screen.
 */
package com.dorridex.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.harrison.lee.twitpic4j.TwitPic;
import com.harrison.lee.twitpic4j.TwitPicResponse;
import com.harrison.lee.twitpic4j.exception.TwitPicException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.jalnevia.barcroft.GlobalObject;
import com.jalnevia.barcroft.R;
import com.jalnevia.barcroft.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PostOnTwitterActivity extends Activity {

	private Button signbtn = null;
	private EditText usernameedit = null;
	private EditText passwordedit = null;
	private String message = null;
	private String path = null;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the window flags and the no-title feature are set before setContentView, since
		// window features must be requested before content is added.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_login);

		signbtn = (Button) findViewById(R.id.twitter_sign_in_btn);
		usernameedit = (EditText) findViewById(R.id.twitter_user_name_edit);
		passwordedit = (EditText) findViewById(R.id.twitter_password_edit);

		// get extra data
		Intent intent = getIntent();
		// message is the text posted with the image, and path is the image location given to the
		// image loader; either is null if the intent lacks that extra.
		message = intent.getStringExtra("msg");
		path = intent.getStringExtra("path");
		this.setListener();
	}

	public void setListener() {
		signbtn.setOnClickListener(clickListener);
	}

	/**
	 * Runs on the worker thread, so it reports only through mHandler. An exception leaves
	 * tpResponse null, so only the catch block's failure code is sent; a status other than "ok"
	 * also sends 4.
	 */
	public void post_twitpic(String uname, String password, byte[] data) {

		Log.v("recipetv", this.path);

		Utilities.logDebug("uname: " + uname);

		TwitPic tpRequest = new TwitPic(uname, password);

        TwitPicResponse tpResponse = null;
        
        try{
        	tpResponse = tpRequest.uploadAndPost(data, message);
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	mHandler.sendEmptyMessage(4);
	    }catch (TwitPicException e) {
	    	e.printStackTrace();
	    	mHandler.sendEmptyMessage(4);
	    } 

		if(tpResponse!=null){
	        tpResponse.dumpVars();
	
	        // Verify Response...
	        if(tpResponse.getStatus().equals("ok")){
	            //Success
	        	mHandler.sendEmptyMessage(3);
	        } else {
	        	mHandler.sendEmptyMessage(4);
	        }
		}
	}

	public void onSignFunc() {
		final String uname = usernameedit.getText().toString();
		final String password = passwordedit.getText().toString();

		// Here the alert's title "Information" is not empty, so dismissing it keeps the screen
		// open for another attempt.
		if ("".equals(uname) || "".equals(password)) {
			showMessage("Information",
					"Username/Password is empty.\nPlease enter again.");
		} else {
			// progressDialog must already exist, because the click listener creates it just before
			// calling this method.
			progressDialog.setMessage("Please wait...");
			progressDialog.show();
			GlobalObject.imageLoader.loadImage(path, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
					final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
					
					// the upload goes over the network, which the main thread may not do
					new Thread(new Runnable() {
						@Override
						public void run() {
							post_twitpic(uname, password, buffer.toByteArray());
						}
					}).start();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed or cancelled image load sends failure code 4 without trying an
					// upload.
					mHandler.sendEmptyMessage(4);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					mHandler.sendEmptyMessage(4);
				}
			});
		}
	}

	/**
	 * The handler is built on the main thread while the activity is created, so codes sent from
	 * the upload thread are handled where dialogs may be touched; codes other than 3 and 4 are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				progressDialog.hide();
				showMessage("",
							"This video has been shared on your twitter account");
				break;
			case 4:
				progressDialog.hide();
				showMessage("", "Sharing failed. Please try again");
				break;
			}
		}
	};

	/**
	 * With an empty title, pressing OK also finishes the activity, which is how both result
	 * messages end the sharing screen.
	 */
	public void showMessage(String title, String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// an empty title marks a result message, which closes the screen
				if ("".equals(title)) {
					finish();
				}
				dialog.dismiss();
			}
		});

		Dialog dialog = builder.create();
		dialog.show();

	}

	public byte[] getImageData(String path) {
		return null;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.twitter_sign_in_btn:
				// A new ProgressDialog is made on every tap, before onSignFunc shows it.
				progressDialog = new ProgressDialog(PostOnTwitterActivity.this);
				onSignFunc();
				break;
			}
		}
	};
}
