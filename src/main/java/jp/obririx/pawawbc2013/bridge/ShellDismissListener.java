/*
 * Click handler that only closes the dialog it is attached to, with no call into native code.
 */
package jp.obririx.pawawbc2013.bridge;

import android.content.DialogInterface;

/**
 * ダイアログのボタンを押したときにダイアログを閉じるリスナー
 * 
 */
class ShellDismissListener implements DialogInterface.OnClickListener {
	final PVRShell shell;

	ShellDismissListener(PVRShell shell) {
		this.shell = shell;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.
	 * content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
