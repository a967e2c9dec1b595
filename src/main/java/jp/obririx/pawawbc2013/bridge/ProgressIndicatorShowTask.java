/*
 * Runnable that builds a non-cancelable indicator dialog in JavaUtil.dialog and posts its show
 * after delayMillis. While a dialog is already held it does nothing, so repeated starts never
 * stack dialogs.
 */
package jp.obririx.pawawbc2013.bridge;

import android.app.Dialog;

/**
 * 進捗ゲージの表示をするRunnable
 * 
 */
class ProgressIndicatorShowTask implements Runnable {
	private final int delayMillis;

	ProgressIndicatorShowTask(int delayMillis) {
		this.delayMillis = delayMillis;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (JavaUtil.dialog == null) {
			JavaUtil.dialog = new Dialog(JavaUtil.context,
					R.style.Theme_CustomProgressDialog);
			JavaUtil.dialog.setContentView(R.layout.indicator);
			JavaUtil.dialog.setCancelable(false);
			// If the dismiss task clears JavaUtil.dialog before delayMillis pass, the delayed show
			// finds null and skips.
			JavaUtil.mainHandler.postDelayed(new ProgressIndicatorDelayedShow(
					this), delayMillis);
		}
	}
}
