/*
 * Dismiss listener that sets the dialog field of the JavaUtilEditText it was built with to null.
 * After a dismissal, that field no longer refers to the closed dialog.
 */
package jp.obririx.pawawbc2013.bridge;

import android.content.DialogInterface;

/**
 * EditTextが閉じられたときに、アクティブなダイアログを解除するリスナー
 * 
 */
class EditTextDismissListener implements DialogInterface.OnDismissListener {
	final JavaUtilEditText editor;

	EditTextDismissListener(JavaUtilEditText editor) {
		this.editor = editor;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android
	 * .content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		editor.dialog = null;
	}

}
