package jp.obririx.pawawbc2013.bridge;

import android.widget.TextView;

/**
 * メモリ実行状態をUIに反映するメインスレッドのRunnable
 * 
 */
class MemoryStatsUpdater implements Runnable {
	final MemoryMonitorThread monitor;

	private final String memoryText;

	private final String fpsText;

	MemoryStatsUpdater(MemoryMonitorThread monitor, String memoryText,
			String fpsText) {
		this.monitor = monitor;
		this.memoryText = memoryText;
		this.fpsText = fpsText;
	}

	public void run() {
		// 左側のデバッグテキストを更新する
		TextView debugText1 = (TextView) monitor.view.activity
				.findViewById("debug text view left".hashCode());
		if (debugText1 != null) {
			debugText1.setText(memoryText);
		}

		// 右側のデバッグテキストを更新する
		TextView debugText2 = (TextView) monitor.view.activity
				.findViewById("debug text view right".hashCode());
		if (debugText2 != null) {
			debugText2.setText(fpsText);
		}
	}
}
