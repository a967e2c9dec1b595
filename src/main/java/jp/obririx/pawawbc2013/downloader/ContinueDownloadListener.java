/*
 * Click handler for the cellular-approval prompt: it lets the downloader service use mobile data,
 * resumes the download, then hides the prompt.
 */
package jp.obririx.pawawbc2013.downloader;

import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderService;

class ContinueDownloadListener implements View.OnClickListener {
    final MyDownloaderActivity activity;

    ContinueDownloadListener(final MyDownloaderActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(final View v) {
        // Set before the continue request so the flag is already in place when the download
        // resumes.
        activity.remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        activity.remoteService.requestContinueDownload();
        activity.approveCellular.setVisibility(View.GONE);
    }
}
