/*
 * Carries an exit message to the UI thread: PVRShell.displayExitMessage posts it with
 * runOnUiThread, and run passes the message to showExitMessage.
 */
package jp.obririx.pawawbc2013.bridge;

/**
 * エンジンの終了メッセージを表示するRunnable
 * 
 */
class ExitMessageTask implements Runnable {
	final PVRShell shell;

	private final String message;

	ExitMessageTask(PVRShell shell, String message) {
		this.shell = shell;
		this.message = message;
	}

	@Override
	public void run() {
		shell.showExitMessage(message);
	}
}
