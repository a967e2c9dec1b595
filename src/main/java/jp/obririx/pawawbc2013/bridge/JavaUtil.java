/*
 * Entry points the native side calls to change the screen; each static method only wraps its
 * arguments in a task and posts it to mainHandler, so the work runs later on that handler's
 * thread. PVRShell.initEngine sets context and mainHandler, and until then these methods throw
 * NullPointerException. Text-field methods pass their field key, such as _nameTextField, through
 * unchanged.
 */
package jp.obririx.pawawbc2013.bridge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

/**
 * ネイティブ側からの画面操作を、メインスレッドのタスクとして実行する
 * 
 */
public class JavaUtil {
	/**
	 * ゲームのアクティビティ
	 */
	static Context context;

	/**
	 * メインスレッドのハンドラ
	 */
	static Handler mainHandler;

	/**
	 * 進捗ゲージのダイアログ
	 */
	static Dialog dialog;

	/**
	 * 表示中のダイアログ
	 */
	static AlertDialog alertDialog;

	/**
	 * ダイアログのボタンが押されたことをネイティブ側に通知する
	 */
	static native void notifyClickedButtonAtIndex(int dialogIndex, int buttonIndex);

	/**
	 * 進捗ゲージを指定時間後に表示する
	 */
	public static void startIndicator(int delayMillis) {
		// Nothing is shown here; the delay goes to the task, and GameShellTest shows a 500 ms
		// delay keeping the dialog hidden until the looper has advanced that far.
		mainHandler.post(new ProgressIndicatorShowTask(delayMillis));
	}

	/**
	 * 進捗ゲージを閉じる
	 */
	public static void stopIndicator() {
		mainHandler.post(new ProgressIndicatorDismissTask());
	}

	/**
	 * ボタンがひとつのダイアログを表示する
	 */
	public static void showDialog(String title, String message, String buttonText, int buttonIndex) {
		mainHandler.post(new ShowDialogTask(title, message, buttonText, buttonIndex));
	}

	public static void setText(String key, String text) {
		mainHandler.post(new EditTextSetTextTask(key, text));
	}

	public static void setHidden(String key, boolean hidden) {
		mainHandler.post(new EditTextSetFlagTask(key, hidden));
	}

	public static void setFrame(String key, int[] frame) {
		mainHandler.post(new EditTextSetArrayTask(key, frame));
	}

	public static void blur(String key) {
		mainHandler.post(new EditTextBlurTask(key));
	}

	public static void commit(String key) {
		mainHandler.post(new EditTextCommitTask(key));
	}
}
