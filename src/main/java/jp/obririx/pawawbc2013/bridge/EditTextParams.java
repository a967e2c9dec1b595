/*
 * Plain holder of four values in mutable public fields, which default to 0 and null.
 */
package jp.obririx.pawawbc2013.bridge;

/**
 * EditTextを表示するためのパラメーターを入れておくクラス
 * 
 */
class EditTextParams {
	public int inputType;

	public int returnType;

	public int maxLength;

	public String text;
}
