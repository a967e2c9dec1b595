/*
 * Debug thread that runs until requestStop. About once a second, it builds a memory text and an
 * FPS text and posts them to the view's main-thread handler in a MemoryStatsUpdater. The memory
 * text covers system memory plus native and Java heap use. The FPS text covers the
 * RenderLoopThread and GameRenderer counts. WindowSurfaceFactory starts it only when
 * Util.debuggable is set.
 */
package jp.obririx.pawawbc2013.bridge;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.SystemClock;

/**
 * メモリ使用量とFPSを1秒ごとにデバッグ表示へ送るスレッド
 * 
 */
class MemoryMonitorThread extends Thread {
	final GameSurfaceView view;
	/**
	 * volatile, so a requestStop from another thread is seen by the loop.
	 */
	private volatile boolean running;

	public MemoryMonitorThread(GameSurfaceView view) {
		super(MemoryMonitorThread.class.getSimpleName());
		this.view = view;
		this.running = true;
	}

	public void requestStop() {
		running = false;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		Runtime runtime = Runtime.getRuntime();

		while (running) {
			StringBuffer buf = new StringBuffer();
			// Without an ActivityManager the system line is left out and the text starts with the
			// newline.
			if (view.activityManager != null) {
				ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();

				view.activityManager.getMemoryInfo(info);

				buf.append("linux heap: ")
						.append("avail=")
						.append(String.format("%.3fMB",
								info.availMem / 1024.0f / 1024.0f)).append(", ")
						.append("low=").append(info.lowMemory);
			}

			// LinuxのC(C++)言語のヒープ領域
			long nativeHeapSize = Debug.getNativeHeapAllocatedSize();
			// Dalvik (Java)の Heap領域
			long dalvikHeapSize = runtime.totalMemory() - runtime.freeMemory();

			buf.append("\n");
			buf.append("application heap: ")
					.append("native=")
					.append(String.format("%.3fMB",
							nativeHeapSize / 1024.0f / 1024.0f)).append(", ")
					.append("java=")
					.append(String.format("%.3fMB",
							dalvikHeapSize / 1024.0f / 1024.0f));

			final String memoryText = buf.toString();
			// %3d pads each count to three characters.
			final String fpsText = String.format(
					"update %3dfps\n" + "render %3dfps\n",
					RenderLoopThread.getRenderFps(), GameRenderer.getFps());

			// The text is posted rather than set here, so the TextViews are touched only on the
			// handler's thread.
			view.handler.post(new MemoryStatsUpdater(this, memoryText, fpsText));

			long startTime = SystemClock.elapsedRealtime();
			// Waiting in 10 ms steps ends the loop within about 10 ms of requestStop, inside
			// destroySurface's 100 ms join; interrupts are ignored.
			while (running && SystemClock.elapsedRealtime() - startTime < 1000) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
		}
	}
}
