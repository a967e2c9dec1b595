/*
 * Delayed show posted by ProgressIndicatorShowTask. If ProgressIndicatorDismissTask has set
 * JavaUtil.dialog to null during the delay, nothing is shown.
 */
package jp.obririx.pawawbc2013.bridge;

/**
 * 進捗ゲージの実際の表示処理をするRunnable
 * 
 */
class ProgressIndicatorDelayedShow implements Runnable {
	final ProgressIndicatorShowTask task;

	ProgressIndicatorDelayedShow(ProgressIndicatorShowTask task) {
		this.task = task;
	}

	/*
	 * (非 Javadoc) 既にポストされたプログレス表示が後から実行されることがあるので、
	 * ダイアログが解除されている場合は表示処理をしない
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (JavaUtil.dialog != null) {
			JavaUtil.dialog.show();
		}
	}
}
