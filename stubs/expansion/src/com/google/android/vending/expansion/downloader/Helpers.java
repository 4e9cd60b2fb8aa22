// Stand-in for the APK-expansion downloader library's Helpers: state -> message string, progress -> percent text.
package com.google.android.vending.expansion.downloader;

public class Helpers {

    /** The downloader's failure states 15..19 (IDownloaderClient.STATE_FAILED_*) to their message strings. */
    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case 15: return R.string.state_failed_unlicensed;
            case 16: return R.string.state_failed_fetching_url;
            case 17: return R.string.state_failed_sdcard_full;
            case 18: return R.string.state_failed_cancelled;
            default: return R.string.state_failed;
        }
    }

    /** "42%" for 42 of 100 bytes. */
    public static String getDownloadProgressPercent(long overallProgress, long overallTotal) {
        return overallProgress * 100 / overallTotal + "%";
    }
}
