/*
 * Runnable that hides the keyboard for the field under key by calling JavaUtilEditText.hideIME2,
 * with the singleton looked up when it runs.
 */
package jp.obririx.pawawbc2013.bridge;

/**
 * EditTextのキーボードを閉じるRunnable
 * 
 */
class EditTextBlurTask implements Runnable {
	private final String key;

	EditTextBlurTask(String key) {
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
		// キーボードを閉じる
		utilEditText.hideIME2(key);
	}
}
