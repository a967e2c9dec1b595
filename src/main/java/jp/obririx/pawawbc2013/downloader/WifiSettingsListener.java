/*
 * Click handler that opens the system Wi-Fi settings screen from the downloader activity, letting
 * the user connect to Wi-Fi for the download.
 */
package jp.obririx.pawawbc2013.downloader;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class WifiSettingsListener implements View.OnClickListener {
    final MyDownloaderActivity activity;

    WifiSettingsListener(final MyDownloaderActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(final View v) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
