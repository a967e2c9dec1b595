/*
 * Background thread that paces rendering at about 30 ticks a second. Each tick consumes a renderer
 * warm-up frame, requests a render only when none remain, and then waits until about 33 ms have
 * passed since the tick began. When Util.debuggable is set, it counts ticks per second into a
 * static read by getRenderFps. WindowSurfaceFactory creates it with each surface and stops it on
 * destroy.
 */
package jp.obririx.pawawbc2013.bridge;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import jp.obririx.pawawbc2013.w.util.Util;

/**
 * 決められた時間間隔に達したと判断して、描画をリクエストするスレッド
 */
class RenderLoopThread extends Thread {
	/**
	 * Static and shared across instances; each constructor resets it to 0.
	 */
	private static int lastFps;
	/**
	 * volatile, so a requestStop from another thread ends the loop.
	 */
	private volatile boolean running;
	private GLSurfaceView view;

	/**
	 * 直前の1秒間に実行したループ回数を返す
	 * 
	 * @return fps
	 */
	public static int getRenderFps() {
		return lastFps;
	}

	/**
	 * 描画リクエストを発行するループを停止するリクエストを記録する
	 */
	public void requestStop() {
		running = false;
	}

	/**
	 * 指定のビューでアニメーションのスレッドを作成する
	 * 
	 * @param view
	 *            画像更新対象のビュー
	 */
	public RenderLoopThread(GLSurfaceView view, GameRenderer renderer) {
		super(RenderLoopThread.class.getSimpleName());
		this.view = view;
		this.renderer = renderer;
		this.running = true;
		lastFps = 0;
		lastFpsTime = SystemClock.elapsedRealtime();
		frameCounter = 0;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		while (running) {
			final long startTime = SystemClock.elapsedRealtime();

			// 初期化待ちのフレーム中は描画をリクエストしない
			if (!renderer.consumeWarmupFrame()) {
				// requestRender only marks the view dirty and the GL thread draws later, so ticks
				// and drawn frames can differ.
				view.requestRender();
			}

			// 約33ミリ秒が経過するまで待つ
			while (running
					&& SystemClock.elapsedRealtime() - startTime < (1000 / 30)) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}
			}

			// 1秒ごとにループを実行した回数をカウントする
			if (Util.debuggable) {
				long currentTime = SystemClock.elapsedRealtime();
				// Uses the same counting scheme as GameRenderer: the tick that reaches 1000 ms
				// publishes the count and is not counted.
				if (currentTime - lastFpsTime >= 1000) {
					lastFpsTime = currentTime;
					lastFps = frameCounter;
					frameCounter = 0;
				} else {
					frameCounter++;
				}
			}
		}
	}

	private long lastFpsTime;

	private int frameCounter;

	private GameRenderer renderer;
}
