package jp.obririx.pawawbc2013.downloader;

import android.view.View;

class ContinueDownloadListener implements View.OnClickListener {
    final MyDownloaderActivity activity;

    ContinueDownloadListener(final MyDownloaderActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(final View v) {
        // flag 1 permits downloading over the mobile network
        activity.remoteService.setDownloadFlags(1);
        activity.remoteService.requestContinueDownload();
        activity.approveCellular.setVisibility(View.GONE);
    }
}
