/*
 * Input filter that vetoes edits to the field registered under key. filter passes the cursor
 * position, the replaced range and the new text to JavaUtilEditText.shouldChangeCharactersInRange.
 * It blanks the insertion when that call refuses or the text contains a newline; returning null
 * keeps the input as typed.
 */
package jp.obririx.pawawbc2013.bridge;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.EditText;

/**
 * EditTextの変換処理をするフィルター
 * 
 */
class EditTextInputFilter implements InputFilter {
	private String key;

	public EditTextInputFilter(String key) {
		this.key = key;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.text.InputFilter#filter(java.lang.CharSequence, int, int,
	 * android.text.Spanned, int, int)
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		JavaUtilEditText editor = JavaUtilEditText.getInstance();
		EditText editText = editor.getEditText(key);
		// With no field registered under key, every edit is accepted unchanged.
		if (editText == null) {
			return null;
		}
		int pos = JavaUtilEditText.getCursorPosition(editText);
		final String string = source.toString();
		boolean changeChars = editor.shouldChangeCharactersInRange(key, pos,
				dstart, dend, string);
		// 改行を含むか変更が許可されない場合は入力を取り消す
		if (string.indexOf("\n") >= 0 || !changeChars) {
			// Returns an empty replacement of the same kind as the source, so pressing Enter,
			// which inserts "\n", leaves the text unchanged.
			return (source instanceof Spanned) ? new SpannableString("")
					: "";
		}
		return null;
	}
}
