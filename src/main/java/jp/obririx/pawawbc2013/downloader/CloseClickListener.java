/*
 * Click handler that closes the download screen by finishing the activity held by its owning
 * controller.
 */
package jp.obririx.pawawbc2013.downloader;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final DownloadController controller;

    CloseClickListener(final DownloadController owner) {
        controller = owner;
    }

    @Override
    public void onClick(final View v) {
        controller.activity.finish();
    }
}
