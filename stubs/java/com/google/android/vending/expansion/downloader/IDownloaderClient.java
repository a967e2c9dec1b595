// Stand-in for the expansion downloader library (not served by any registry here): only what this app calls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The screen that shows a download. States: 1 idle, 2 fetching URL, 3 connecting, 4 downloading,
 * 5 completed, 7 paused by request, 8 and 9 need cellular permission, 15 failed: unlicensed.
 */
public interface IDownloaderClient {
    int STATE_IDLE = 1;
    int STATE_FETCHING_URL = 2;
    int STATE_COMPLETED = 5;
    int STATE_PAUSED_BY_REQUEST = 7;
    int STATE_FAILED_UNLICENSED = 15;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
