/*
 * Touch listener that opens the keyboard through showIME2(key, false) when the finger lifts, and
 * consumes every touch.
 */
package jp.obririx.pawawbc2013.bridge;

import android.view.MotionEvent;
import android.view.View;

/**
 * EditTextのタッチイベントを拾うためのリスナー
 * 
 */
class EditTextTouchListener implements View.OnTouchListener {
	final JavaUtilEditText editor;

	private final String key;

	EditTextTouchListener(JavaUtilEditText editor, String key) {
		this.editor = editor;
		this.key = key;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		// ACTION_DOWN does nothing, but the event is still consumed.
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			editor.showIME2(key, false);
			break;
		}
		// Returning true for every action means the view's own onTouchEvent never runs for these
		// events.
		return true;
	}
}
