/*
 * Runnable that makes the same hideIME2 call for its key as EditTextBlurTask, looking up the
 * singleton when it runs.
 */
package jp.obririx.pawawbc2013.bridge;

/**
 * EditTextのIMEを隠すRunnable
 * 
 */
class EditTextCommitTask implements Runnable {
	private final String key;

	EditTextCommitTask(String key) {
		this.key = key;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		JavaUtilEditText utilEditText = JavaUtilEditText.getInstance();
		// IMEを隠す
		utilEditText.hideIME2(key);
	}
}
