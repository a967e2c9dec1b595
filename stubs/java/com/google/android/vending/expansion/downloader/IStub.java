// Stand-in for the expansion downloader library (not served by any registry here): only what this app calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * The client's end of the connection to the download service.
 */
public interface IStub {
    void connect(Context c);

    void disconnect(Context c);

    Messenger getMessenger();
}
