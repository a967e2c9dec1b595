/*
 * Singleton that lets any thread start Kiwi achievement and leaderboard work: each method posts a
 * Runnable holding this instance and the event id to a Handler on the main looper, and the
 * handlers behind those runnables queue the result events for the engine.
 */
package jp.obririx.pawawbc2013.bridge;

import android.os.Handler;
import android.os.Looper;

/**
 * Kiwiの実績・ランキング処理をメインスレッドで開始する
 * 
 */
public class JavaUtilKiwi {
	private static JavaUtilKiwi instance = new JavaUtilKiwi();

	/**
	 * 処理のハンドラはLooperが必要なので、メインスレッドで実行する
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private JavaUtilKiwi() {
	}

	public static JavaUtilKiwi getInstance() {
		return instance;
	}

	public void unlockAchievement(String achievementId, int eventId) {
		mainHandler.post(new AchievementUnlockRunnable(this, achievementId, eventId));
	}

	public void submitLeaderboard(int eventId) {
		mainHandler.post(new LeaderboardSubmitRunnable(this, eventId));
	}

	public void refreshLeaderboard(int eventId) {
		mainHandler.post(new LeaderboardRefreshRunnable(this, eventId));
	}
}
