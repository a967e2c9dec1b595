/*
 * On each alarm broadcast, asks the expansion downloader library to start MyDownloaderService if
 * the download still needs it. A NameNotFoundException from that call is printed and otherwise
 * ignored.
 */
package jp.obririx.pawawbc2013.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * アラーム受信時に、必要であればDownloadServiceを開始する
 */
public class MyAlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, MyDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}	// onReceive
}	// class
