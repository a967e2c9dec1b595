/*
 * Runnable that dismisses JavaUtil.dialog and sets it to null; it does nothing when no dialog is
 * held, so repeated calls have no effect.
 */
package jp.obririx.pawawbc2013.bridge;

/**
 * 進捗ゲージを非表示にするRunnable
 * 
 */
class ProgressIndicatorDismissTask implements Runnable {

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (JavaUtil.dialog != null) {
			JavaUtil.dialog.dismiss();
			JavaUtil.dialog = null;
		}
	}
}
