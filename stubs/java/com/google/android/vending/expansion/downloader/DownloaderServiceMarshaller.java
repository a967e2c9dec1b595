// Stand-in for the expansion downloader library (not served by any registry here): only what this app calls.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Sends the client's commands to the download service as messages.
 */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    public static IDownloaderService CreateProxy(Messenger msg) {
        return new Proxy(msg);
    }

    private static class Proxy implements IDownloaderService {
        private final Messenger service;

        Proxy(Messenger service) {
            this.service = service;
        }

        /**
         * The library carries the flags and the client messenger in the message's data Bundle;
         * this stub uses arg1 and replyTo instead.
         */
        private void send(int what, int arg1, Messenger replyTo) {
            Message message = Message.obtain(null, what, arg1, 0);
            message.replyTo = replyTo;
            try {
                service.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void requestPauseDownload() {
            send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
        }

        @Override
        public void requestContinueDownload() {
            send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
        }

        @Override
        public void setDownloadFlags(int flags) {
            send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
        }

        @Override
        public void onClientUpdated(Messenger clientMessenger) {
            send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
        }
    }
}
