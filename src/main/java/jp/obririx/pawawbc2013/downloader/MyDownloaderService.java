package jp.obririx.pawawbc2013.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * 
 * 通常のDownloaderを使うために必要なクラス
 * @see DownloaderService
 *
 */
public class MyDownloaderService extends DownloaderService {

    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5,
            6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
    };

    /**
     * Downloadの開始を遅らせる際に使うAlarmReceiverのクラス名を提供する.
     * @return コールするクラスのFullClassName
     */
    @Override
    public String getAlarmReceiverClassName() {
        // The downloader uses this name to target the receiver for delayed starts. MyAlarmReceiver
        // then calls startDownloadServiceIfRequired with this service class.
        return MyAlarmReceiver.class.getName();
    }

    /**
     * @return the public key for the publisher's key pair!
     */
    @Override
    public String getPublicKey() {
        // DownloaderService uses this publisher key.
        return BASE64_PUBLIC_KEY;
    }

    /**
     * return the SALT byte array!
     */
    @Override
    public byte[] getSALT() {
        // The same array object is returned on every call.
        return SALT;
    }
}
