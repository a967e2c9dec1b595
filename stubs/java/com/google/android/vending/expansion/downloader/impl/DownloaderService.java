// Stand-in for the expansion downloader library (not served by any registry here): only what this app calls.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The download service. Started, it asks the licence server which files to download. That server
 * is Google Play's and cannot be had here: its stand-in, {@link #askLicenseServer}, always
 * refuses, so the state becomes 15 (failed: unlicensed) and nothing is downloaded.
 */
public abstract class DownloaderService extends Service implements Handler.Callback {
    public static final String EXTRA_PENDING_INTENT = "EPI";
    private static final String PREFERENCES = "DownloaderService";

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
    private Messenger client;
    private int state = IDownloaderClient.STATE_IDLE;
    private int flags;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /**
     * True once a download has completed for this app version.
     */
    public static boolean isDownloadCompleted(Context context, int versionCode) {
        SharedPreferences p = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return p.getInt("state." + versionCode, 0) == IDownloaderClient.STATE_COMPLETED;
    }

    /**
     * Stand-in for the licence server: it always refuses.
     */
    private boolean askLicenseServer(String publicKey, byte[] salt) {
        return false;
    }

    private void checkLicense() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        if (!askLicenseServer(getPublicKey(), getSALT())) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    private void setState(int newState) {
        state = newState;
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putInt("state." + versionCode, state).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sendState();
    }

    private void sendState() {
        if (client != null) {
            try {
                client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicense();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                break;
            case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                checkLicense();
                break;
            case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                flags = msg.arg1;
                break;
            case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                client = msg.replyTo;
                sendState();
                break;
        }
        return true;
    }
}
