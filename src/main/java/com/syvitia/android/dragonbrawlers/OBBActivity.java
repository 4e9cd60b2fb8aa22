/*
 * Full-screen screen that shows progress while the expansion file downloads. The inner
 * BroadcastDownloaderClient is registered in onStart and unregistered in onStop, so callbacks
 * arrive only while the activity is visible. On completion it notifies SDKInterface and closes the
 * activity; failure states show a toast, and progress events update the shared progress bar field.
 * A double back-press exits the whole process.
 */
package com.syvitia.android.dragonbrawlers;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.BroadcastDownloaderClient;
import com.syvitia.android.dragonbrawlers.utils.SDKInterface;

public class OBBActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.obbmain);
		
		// findViewById returns null when the layout has no view with this id, which is why every
		// use of mPB is null-checked.
		mPB = findViewById(R.id.progressBar);
		if (mPB != null) {
			mPB.setMax(100);
			mPB.setProgress(0);
		}
	}
	
	/**
	 * Built when the activity object is created, so it exists before onStart first registers it.
	 */
	private final DownloaderClient mClient = new DownloaderClient(this); 
	@Override
	protected void onStart() {
		super.onStart();
		mClient.register(this);
	}
	@Override
	protected void onStop() {
		// Unregistered before super.onStop so that no callbacks reach a stopped activity.
		mClient.unregister(this);
		super.onStop();
	}

	class DownloaderClient extends BroadcastDownloaderClient {
		Activity context;
		public DownloaderClient(OBBActivity context) {
			this.context = context;
		}

		@Override
		public void onDownloadStateChanged(int newState) {
			switch (newState)
			{
			case 5: // download completed
				SDKInterface.getInstance().DownloadOBBSuccess();
				context.finish();
				break;
			default:
				// states from 15 on are failures
				if (newState >= 15)
				{
					final int stringResource = Helpers.getDownloaderStringResourceIDFromState(newState);
					Toast.makeText(context, stringResource, Toast.LENGTH_SHORT).show();				
				}
				break;
			}
		}

		@Override
		public void onDownloadProgress(DownloadProgressInfo progress) {
			if (progress.mOverallTotal > 0) {
				String progressPercent = Helpers.getDownloadProgressPercent(progress.mOverallProgress, progress.mOverallTotal);
				SDKInterface.getInstance().Log("DownlaodObb progress: "+progressPercent);
				if (mPB != null) {
					// Both byte counts are shifted right by 8 (divided by 256) so they fit in an
					// int; for example 1,000,000,000 total bytes becomes a maximum of 3,906,250.
					mPB.setMax((int) (progress.mOverallTotal >> 8));
					mPB.setProgress((int) (progress.mOverallProgress >> 8));
				}
			}
		}
	}
	
	private ProgressBar mPB;

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * toast.
	 */
	private long firstTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK) {
	          long secondTime = System.currentTimeMillis();
	          // With a press at 10,000 ms, a second press at 11,500 ms (1,500 apart) exits; a
	          // press at 12,500 ms instead shows the toast again and restarts the window.
	          if (secondTime - firstTime > 2000) {
	              Toast.makeText(OBBActivity.this, "Click Again Exit Game", Toast.LENGTH_SHORT).show();
	              firstTime = secondTime;
	              return true;

	          } else {
	              finish();
	              System.exit(0);
	          }
	       }
		return super.onKeyDown(keyCode, event);
	}
}
