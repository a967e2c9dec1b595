/*
 * Validates downloaded expansion files off the UI thread by reading every zip entry to its end and
 * comparing its CRC-32 with the value stored in the zip. onPreExecute switches the downloader
 * screen to a validating state with a close button. doInBackground walks
 * MyDownloaderActivity.expansionFiles in order and reports byte progress through onProgressUpdate.
 * onPostExecute then either starts the main activity or offers a delete-and-close button. The task
 * checks the activity's destroyed flag to stop early and returns false on the first failure of any
 * kind.
 */
package jp.obririx.pawawbc2013.downloader;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.obririx.pawawbc2013.bridge.R;

/**
 * 届いた拡張ファイルをバリデートするタスク。
 * 各ファイルをzipとして最後まで読み、エントリごとのCRC-32をヘッダの値と比べる。
 */
class DownloadController extends AsyncTask<Object, DownloadProgressInfo, Boolean> {
    final MyDownloaderActivity activity;

    DownloadController(final MyDownloaderActivity owner) {
        activity = owner;
    }

    private void setStatusText(final int stringResId) {
        activity.statusText1.setText(stringResId);
        activity.statusText2.setText(stringResId);
    }

    @Override
    protected void onPreExecute() {
        activity.downloaderDashboard.setVisibility(View.VISIBLE);
        activity.approveCellular.setVisibility(View.GONE);
        setStatusText(R.string.text_validating);
        activity.pauseButton.setOnClickListener(new CloseClickListener(this));
        activity.pauseButton.setText(R.string.text_button_close);
    }

    /**
     * 進捗をバイト数で通知する
     */
    private void publish(final long total, final long progress, final long startTime) {
        // Speed is in bytes per millisecond and the remaining time in milliseconds; max(1, …)
        // keeps the divisor nonzero in the first millisecond. Example: 512000 of 1024000 bytes
        // after 1000 ms gives 512 bytes/ms and 1000 ms left.
        final float speed = (float) progress / Math.max(1, SystemClock.uptimeMillis() - startTime);
        publishProgress(new DownloadProgressInfo(total, progress, (long) ((total - progress) / speed), speed));
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        long total = 0;
        for (ExpansionInfo info : MyDownloaderActivity.expansionFiles) {
            total += info.fileSize;
        }
        final long startTime = SystemClock.uptimeMillis();
        final byte[] buffer = new byte[256 * 1024];
        /* 確認済みファイルのバイト数 */
        long checked = 0;
        for (ExpansionInfo info : MyDownloaderActivity.expansionFiles) {
            final String fileName = Helpers.getExpansionAPKFileName(activity, info.isMain, info.fileVersion);
            try (ZipFile zip = new ZipFile(Helpers.generateSaveFileName(activity, fileName))) {
                // read counts uncompressed entry bytes within this file, and once the file is done
                // progress is set to checked plus the file's recorded size.
                long read = 0;
                final Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    final ZipEntry entry = entries.nextElement();
                    final CRC32 crc = new CRC32();
                    try (InputStream in = zip.getInputStream(entry)) {
                        int length;
                        while ((length = in.read(buffer)) >= 0) {
                            /* Activityが破棄されたら中断 */
                            if (activity.destroyed) {
                                return false;
                            }
                            crc.update(buffer, 0, length);
                            read += length;
                            publish(total, checked + read, startTime);
                        }
                    }
                    // The CRC is compared only after the entry is read in full; an entry whose zip
                    // header holds no CRC reports -1, which CRC32 never produces, so it fails.
                    if (crc.getValue() != entry.getCrc()) {
                        return false;
                    }
                }
            } catch (IOException e) {
                // A missing file, a damaged zip (ZipException is an IOException) or a read error
                // all end validation as failed.
                e.printStackTrace();
                return false;
            }
            checked += info.fileSize;
            publish(total, checked, startTime);
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(DownloadProgressInfo... values) {
        activity.onDownloadProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            setStatusText(R.string.text_validation_complete);
            // onPostExecute runs on the UI thread, so this Handler posts to the main looper and
            // the main activity starts after this method returns.
            new Handler().post(new MainActivityStarter(this));
        } else {
            setStatusText(R.string.text_validation_failed);
            activity.pauseButton.setOnClickListener(new FinishDownloadListener(this));
            activity.pauseButton.setText(R.string.text_button_delete_close);
        }
    }
}
