/*
 * Runnable that starts the activity's download task, passing one new Object as the execute
 * argument.
 */
package jp.obririx.pawawbc2013.downloader;

class DownloadTaskRunner implements Runnable {
    final MyDownloaderActivity activity;

    DownloadTaskRunner(final MyDownloaderActivity owner) {
        activity = owner;
    }

    @Override
    public void run() {
        activity.downloadTask.execute(new Object());
    }
}
