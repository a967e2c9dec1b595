/*
 * Reports a press on the ShowDialogTask button to native code by index, then clears the dialog
 * reference that ShowDialogTask stored in JavaUtil.alertDialog.
 */
package jp.obririx.pawawbc2013.bridge;

import android.content.DialogInterface;

/**
 * ダイアログのボタンが押されたときにネイティブ側に通知するリスナー
 * 
 */
class DialogButtonListener implements DialogInterface.OnClickListener {
	final ShowDialogTask dialogTask;

	/**
	 * Set when the dialog is built, and reported instead of the which argument.
	 */
	private final int buttonIndex;

	DialogButtonListener(ShowDialogTask dialogTask, int buttonIndex) {
		this.dialogTask = dialogTask;
		this.buttonIndex = buttonIndex;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.
	 * content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The first argument is always 0 here.
		JavaUtil.notifyClickedButtonAtIndex(0, buttonIndex);
		JavaUtil.alertDialog = null;
	}
}
