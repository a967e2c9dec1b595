/*
 * Runnable that passes its key and boolean to JavaUtilEditText.setHidden, with the singleton
 * looked up when it runs.
 */
package jp.obririx.pawawbc2013.bridge;

/**
 * EditText の表示・非表示を切り替えるRunnable
 * 
 */
class EditTextSetFlagTask implements Runnable {
	private final String key;

	private final boolean flag;

	EditTextSetFlagTask(String key, boolean flag) {
		this.key = key;
		this.flag = flag;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		JavaUtilEditText utilEditText = JavaUtilEditText.getInstance();
		utilEditText.setHidden(key, flag);
	}
}
