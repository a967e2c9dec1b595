/*
 * Mutable wrapper around one EditText, whose public field can be read or replaced after
 * construction.
 */
package jp.obririx.pawawbc2013.bridge;

import android.widget.EditText;

/**
 * EditTextを紐付けるためのクラス
 * 
 * 一度セットしたEditTextを保持し続けるために利用
 * 
 */
class EditTextHolder {
	public EditTextHolder(EditText editText) {
		super();
		this.editText = editText;
	}

	public EditText editText;
}
