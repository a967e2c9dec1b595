/*
 * GL renderer that delays native init after each surface creation, then hands every frame to
 * native code. onSurfaceCreated shows the indicator and sets pendingFrames to 10. RenderLoopThread
 * calls consumeWarmupFrame each tick and requests no render while it returns true. The first
 * onDrawFrame after the count runs out calls InitView, stops the indicator and sets the count back
 * to 10. After that, each frame dispatches queued Java events and renders, and the process is
 * killed when RenderScene returns false. pendingFrames and initialized are shared across threads
 * under a lock on this.
 */
package jp.obririx.pawawbc2013.bridge;

import android.opengl.GLSurfaceView;
import android.os.Process;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.obririx.pawawbc2013.w.util.Util;

/**
 * 毎回の描画処理を担うレンダラー
 * 
 */
class GameRenderer implements GLSurfaceView.Renderer {
	/**
	 * 1秒間にいくつの描画処理を実行したか
	 */
	private static int fps;

	/**
	 * 初期化前に待つ残りフレーム数
	 */
	private int pendingFrames = 0;

	/**
	 * 既にInitView済みの場合 true
	 */
	private boolean initialized = false;

	/**
	 * FPS計測区間の開始時刻
	 */
	private long lastFpsTime;

	/**
	 * 今FPS計測区間としてカウントした合計
	 */
	private int frameCounter;

	/**
	 * 直前の1秒間に実行した描画処理回数を返す
	 * 
	 * @return fps
	 */
	public static int getFps() {
		// Static, so it is shared by all instances; it is reset by the constructor and read by
		// MemoryMonitorThread.
		return fps;
	}

	public GameRenderer() {
		fps = 0;
		lastFpsTime = SystemClock.elapsedRealtime();
		frameCounter = 0;
	}

	/**
	 * 初期化フレームを消費する
	 * 
	 * @return フレームを消費したらtrue、すべて消費したのであればfalse
	 */
	public boolean consumeWarmupFrame() {
		synchronized (this) {
			boolean result = pendingFrames > 0;
			// It decrements even at 0. From 10, calls one through ten return true, and the
			// eleventh returns false and leaves -1.
			pendingFrames--;
			return result;
		}
	}

	/**
	 * 1フレームを描画する
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			if (!initialized && pendingFrames <= 0) {
				// The count is re-armed, so the loop thread skips another 10 ticks after InitView.
				pendingFrames = 10;
				initialized = true;
				// 初期化をしてもらう
				PVRShell.InitView();
				// インジケーターを閉じる
				JavaUtil.stopIndicator();
			}
		}
		if (initialized) {
			// Java層が持っているイベントを処理する
			JavaUtilEvent.dispatchEvents();

			boolean gameLoopActive = PVRShell.RenderScene();
			// ゲーム側から終了命令があれば、アプリを終了する。
			if (!gameLoopActive) {
				PVRShell.QuitApplication();
				// The whole process ends right after QuitApplication.
				Process.killProcess(Process.myPid());
			}

			// 1秒ごとにフレームを実行した回数をカウントする
			if (Util.debuggable) {
				long currentTime = SystemClock.elapsedRealtime();
				// Frames within a second are counted, and the frame that reaches 1000 ms publishes
				// the count instead of adding to it.
				if (currentTime - lastFpsTime >= 1000) {
					lastFpsTime = currentTime;
					fps = frameCounter;
					frameCounter = 0;
				} else {
					frameCounter++;
				}
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		synchronized (this) {
			// インジケーターを表示し、初期化待ちの状態に戻す
			JavaUtil.startIndicator(0);
			// A new surface repeats the warm-up and InitView.
			pendingFrames = 10;
			initialized = false;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// ウィンドウサイズをネイティブ側に渡す
		PVRShell.SetInt(2, width);
		// Indexes 2 and 3 receive width and height.
		PVRShell.SetInt(3, height);
	}
}
