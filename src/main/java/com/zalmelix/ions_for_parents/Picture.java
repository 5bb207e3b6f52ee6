/*
 * Full-screen viewer for one picture URL passed in the "Picture" intent extra. A menu action saves
 * it into an eSchool folder under the public Downloads directory. Glide loads the picture into a
 * zoomable image view with a placeholder and a cross-fade. A receiver registered in onResume and
 * unregistered in onPause passes each download completion, with its id, to
 * Common.downloadCompleted, so completions are handled only while this screen is in the
 * foreground.
 */
package com.zalmelix.ions_for_parents;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public class Picture extends AppCompatActivity {
	public String sPicture;
	public BroadcastReceiver brFileDownloaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Gets -1 when the broadcast carries no download id.
			long lDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			
			Common.downloadCompleted(Picture.this, getApplicationContext(), lDownloadId);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.picture);

		// Setup Crashlytics
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.setCrashlyticsCollectionEnabled(true);
		// Tags crash reports with the signed-in account taken from the App fields.
		crashlytics.setUserId(App.sAccountId);
		crashlytics.setCustomKey("Username", App.sUsername);
		crashlytics.setCustomKey("Type", App.sType);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Used both as the image source and as the source of the downloaded file's name.
		sPicture = getIntent().getStringExtra("Picture");
		
		GlideApp.with(this).load(sPicture).placeholder(R.mipmap.placeholder).transition(DrawableTransitionOptions.withCrossFade())
			.into((TouchImageView) findViewById(R.id.ivPicture));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.picture, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.iDownload:
				// Without write permission the item is reported as not handled and nothing is
				// downloaded.
				if (!Common.checkWritePermission(this, this)) {
					return false;
				}
				
				// The file name is the text after the last slash, so ".../hw/img12.jpg" gives
				// "img12.jpg"; with no slash, lastIndexOf returns -1 and the whole string is used.
				String sFileName = sPicture.substring(sPicture.lastIndexOf("/") + 1);
				File fDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "eSchool");
				
				if (!fDirectory.exists()) {
				    fDirectory.mkdirs();
				}
				
				File fFile = new File(fDirectory, sFileName);
				
				// A same-named file already in the folder counts as downloaded, so no second
				// request is queued.
				if (fFile.exists()) {
					Toast.makeText(this, "This Picture is already Downloaded on Phone", Toast.LENGTH_LONG).show();
				} else {
					Common.addToDownloads(getApplicationContext(), fDirectory, sPicture);
				}
			// After the download branch, control goes on to super.onOptionsItemSelected instead of
			// returning true.
			break ;

			case android.R.id.home:
				// The toolbar's up arrow behaves like Back.
				super.onBackPressed();

				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onPause() {
		super.onPause();
		
    	// Swallows the exception thrown when the receiver is not currently registered.
    	try {
			unregisterReceiver(brFileDownloaded);
		} catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        
    	registerReceiver(brFileDownloaded, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
