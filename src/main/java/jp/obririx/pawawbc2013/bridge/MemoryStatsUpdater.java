/*
 * Main-thread Runnable that writes the two debug texts into TextViews looked up in the monitor's
 * activity, skipping any view that is not found.
 */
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
		TextView memoryView = (TextView) monitor.view.activity
				.findViewById("debug text view left".hashCode());
		if (memoryView != null) {
			memoryView.setText(memoryText);
		}

		// 右側のデバッグテキストを更新する
		TextView fpsView = (TextView) monitor.view.activity
				.findViewById("debug text view right".hashCode());
		if (fpsView != null) {
			fpsView.setText(fpsText);
		}
	}
}
