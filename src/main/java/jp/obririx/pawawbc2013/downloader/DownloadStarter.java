package jp.obririx.pawawbc2013.downloader;

class DownloadStarter implements Runnable {
    final DownloadController controller;

    DownloadStarter(final DownloadController owner) {
        controller = owner;
    }

    @Override
    public void run() {
        controller.activity.startMainActivity();
    }
}
