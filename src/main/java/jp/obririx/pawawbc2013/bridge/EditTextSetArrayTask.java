/*
 * Runnable that passes its key and int array to JavaUtilEditText.setFrame. The array is kept by
 * reference, so caller changes made before run are seen.
 */
package jp.obririx.pawawbc2013.bridge;

/**
 * EditText に対しての座標・サイズを変えるRunnable
 * 
 */
class EditTextSetArrayTask implements Runnable {
	private final String key;

	private final int[] values;

	EditTextSetArrayTask(String key, int[] values) {
		this.key = key;
		this.values = values;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		JavaUtilEditText utilEditText = JavaUtilEditText.getInstance();
		utilEditText.setFrame(key, values);
	}
}
