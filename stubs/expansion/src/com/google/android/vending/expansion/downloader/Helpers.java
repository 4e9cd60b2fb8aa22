// Stand-in for the APK-expansion downloader library's Helpers: state -> message string, progress -> percent text.
package com.google.android.vending.expansion.downloader;

public class Helpers {

    /** The downloader's state numbers 1..19 (IDownloaderClient.STATE_*) to their message strings. */
    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case 1: return R.string.state_idle;
            case 2: return R.string.state_fetching_url;
            case 3: return R.string.state_connecting;
            case 4: return R.string.state_downloading;
            case 5: return R.string.state_completed;
            case 6: return R.string.state_paused_network_unavailable;
            case 7: return R.string.state_paused_by_request;
            case 8: return R.string.state_paused_wifi_disabled;
            case 9: return R.string.state_paused_wifi_unavailable;
            case 10: return R.string.state_paused_wifi_disabled;
            case 11: return R.string.state_paused_wifi_unavailable;
            case 12: return R.string.state_paused_roaming;
            case 13: return R.string.state_paused_network_setup_failure;
            case 14: return R.string.state_paused_sdcard_unavailable;
            case 15: return R.string.state_failed_unlicensed;
            case 16: return R.string.state_failed_fetching_url;
            case 17: return R.string.state_failed_sdcard_full;
            case 18: return R.string.state_failed_cancelled;
            case 19: return R.string.state_failed;
            default: return R.string.state_unknown;
        }
    }

    /** "42%" for 42 of 100 bytes; "" while the total is not known. */
    public static String getDownloadProgressPercent(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        return Long.toString(overallProgress * 100 / overallTotal) + "%";
    }
}
