// Stand-in for the expansion downloader library (not served by any registry here): only what this app calls.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Connects a client to the download service, and starts the service while a download is needed.
 */
public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    /**
     * The library numbers LVL_CHECK_REQUIRED 1 and DOWNLOAD_REQUIRED 2; this stub returns 2 under
     * the name LVL_CHECK_REQUIRED.
     */
    public static final int LVL_CHECK_REQUIRED = 2;

    /**
     * Starts the service with the pending intent unless this app version's download has completed.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        if (DownloaderService.isDownloadCompleted(context, versionCode)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }

    /**
     * The same, with the pending intent that an alarm's intent carries.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        PendingIntent pendingIntent = notificationClient.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
    }

    public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService) {
        return new Stub(itf, downloaderService);
    }

    private static class Stub implements IStub, ServiceConnection, Handler.Callback {
        private final IDownloaderClient client;
        private final Class<?> serviceClass;
        private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
        private boolean bound;

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            this.client = client;
            this.serviceClass = serviceClass;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Only state changes reach the client here; the library also forwards progress
            // messages to onDownloadProgress.
            if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                client.onDownloadStateChanged(msg.arg1);
            }
            return true;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            client.onServiceConnected(new Messenger(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void connect(Context c) {
            bound = c.bindService(new Intent(c, serviceClass), this, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void disconnect(Context c) {
            if (bound) {
                c.unbindService(this);
                bound = false;
            }
        }

        @Override
        public Messenger getMessenger() {
            return messenger;
        }
    }
}
