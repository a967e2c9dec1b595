/*
 * Runnable that passes its key and text to JavaUtilEditText.setText2, with the singleton looked up
 * when it runs.
 */
package jp.obririx.pawawbc2013.bridge;

/**
 * EditText に対してsetTextするRunnable
 * 
 */
class EditTextSetTextTask implements Runnable {
	private final String key;

	private final String text;

	EditTextSetTextTask(String key, String text) {
		this.key = key;
		this.text = text;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		JavaUtilEditText utilEditText = JavaUtilEditText.getInstance();
		utilEditText.setText2(key, text);
	}
}
