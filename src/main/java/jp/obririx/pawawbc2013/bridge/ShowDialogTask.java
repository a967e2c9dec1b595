/*
 * Runnable that builds and shows a non-cancelable alert with one negative button, whose
 * DialogButtonListener reports buttonIndex when pressed. The shown dialog is stored in
 * JavaUtil.alertDialog, and the listener clears it.
 */
package jp.obririx.pawawbc2013.bridge;

import android.app.AlertDialog;

/**
 * ダイアログ表示をするRunnable
 * 
 */
class ShowDialogTask implements Runnable {
	private final String title;

	private final String message;

	private final String buttonText;

	private final int buttonIndex;

	ShowDialogTask(String title, String message, String buttonText,
			int buttonIndex) {
		this.title = title;
		this.message = message;
		this.buttonText = buttonText;
		this.buttonIndex = buttonIndex;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				JavaUtil.context);
		builder.setTitle(title);
		builder.setMessage(message);
		// The back key cannot close the dialog, so the button, which notifies native code, is the
		// only way out.
		builder.setCancelable(false);
		builder.setNegativeButton(buttonText, new DialogButtonListener(this,
				buttonIndex));
		AlertDialog dialog = builder.create();

		dialog.show();

		// Stored after show, replacing any earlier reference.
		JavaUtil.alertDialog = dialog;
	}

}
