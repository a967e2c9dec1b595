/*
 * Runnable that DownloadController posts once validation passes; run starts the main activity
 * through the controller's activity.
 */
package jp.obririx.pawawbc2013.downloader;

class MainActivityStarter implements Runnable {
    final DownloadController controller;

    MainActivityStarter(final DownloadController owner) {
        controller = owner;
    }

    @Override
    public void run() {
        controller.activity.startMainActivity();
    }
}
