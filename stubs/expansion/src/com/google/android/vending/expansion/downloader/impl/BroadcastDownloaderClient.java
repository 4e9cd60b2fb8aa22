// Stand-in for the APK-expansion downloader library's BroadcastDownloaderClient (v5): receives the downloader
// service's state and progress broadcasts and hands them to the two callbacks.
package com.google.android.vending.expansion.downloader.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

public abstract class BroadcastDownloaderClient {

    /** Sent by the downloader service with an int extra EXTRA_STATE. */
    public static final String ACTION_STATE_CHANGED = "com.google.android.vending.expansion.downloader.ACTION_STATE_CHANGED";
    /** Sent by the downloader service with long extras EXTRA_OVERALL_TOTAL and EXTRA_OVERALL_PROGRESS. */
    public static final String ACTION_PROGRESS = "com.google.android.vending.expansion.downloader.ACTION_PROGRESS";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_OVERALL_TOTAL = "overall_total";
    public static final String EXTRA_OVERALL_PROGRESS = "overall_progress";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_STATE_CHANGED.equals(intent.getAction())) {
                onDownloadStateChanged(intent.getIntExtra(EXTRA_STATE, -1));
            } else if (ACTION_PROGRESS.equals(intent.getAction())) {
                onDownloadProgress(new DownloadProgressInfo(intent.getLongExtra(EXTRA_OVERALL_TOTAL, 0),
                        intent.getLongExtra(EXTRA_OVERALL_PROGRESS, 0)));
            }
        }
    };

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_STATE_CHANGED);
        filter.addAction(ACTION_PROGRESS);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister(Context context) {
        context.unregisterReceiver(receiver);
    }

    public abstract void onDownloadStateChanged(int newState);

    public abstract void onDownloadProgress(DownloadProgressInfo progress);
}
