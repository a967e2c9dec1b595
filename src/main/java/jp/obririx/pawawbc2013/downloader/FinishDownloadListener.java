/*
 * Click handler that deletes the activity's expansion files and then finishes the activity, so
 * deletion happens before the screen closes.
 */
package jp.obririx.pawawbc2013.downloader;

import android.view.View;

class FinishDownloadListener implements View.OnClickListener {
    final DownloadController controller;

    FinishDownloadListener(final DownloadController owner) {
        controller = owner;
    }

    @Override
    public void onClick(final View v) {
        controller.activity.deleteExpansionFiles();
        controller.activity.finish();
    }
}
