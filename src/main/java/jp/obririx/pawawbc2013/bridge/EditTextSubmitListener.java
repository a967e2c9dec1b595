/*
 * Click handler that copies the text of sourceField into targetField, then calls
 * textFieldShouldReturn on the editor with the stored key and tag.
 */
package jp.obririx.pawawbc2013.bridge;

import android.view.View;
import android.widget.EditText;

/**
 * EditTextのOKボタンを押した際に書き込むリスナー
 * 
 */
class EditTextSubmitListener implements View.OnClickListener {
	final JavaUtilEditText editor;

	private final EditText sourceField;

	private final EditText targetField;

	private final String key;

	/**
	 * Forwarded unchanged to textFieldShouldReturn.
	 */
	private final int tag;

	EditTextSubmitListener(JavaUtilEditText editor, EditText sourceField,
			EditText targetField, String key, int tag) {
		this.editor = editor;
		this.sourceField = sourceField;
		this.targetField = targetField;
		this.key = key;
		this.tag = tag;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// 入力値を転送する
		String text = sourceField.getText().toString();
		// The copy comes first, so textFieldShouldReturn already finds the new text in
		// targetField.
		targetField.setText(text);

		editor.textFieldShouldReturn(key, tag);
	}
}
