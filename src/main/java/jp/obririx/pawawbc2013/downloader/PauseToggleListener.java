/*
 * Click handler that toggles the download between paused and running and then flips the activity's
 * paused state.
 */
package jp.obririx.pawawbc2013.downloader;

import android.view.View;

class PauseToggleListener implements View.OnClickListener {
    final MyDownloaderActivity activity;

    PauseToggleListener(final MyDownloaderActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(final View v) {
        // The branch reads the state from before the flip, so the request sent matches the new
        // state set below.
        if (activity.paused) {
            activity.remoteService.requestContinueDownload();
        } else {
            activity.remoteService.requestPauseDownload();
        }
        activity.setPausedState(!activity.paused);
    }
}
