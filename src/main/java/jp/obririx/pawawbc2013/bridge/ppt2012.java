/*
 * PVRShell subclass that runs the base engine init first, then passes the app name string to
 * native code at string index 0.
 */
package jp.obririx.pawawbc2013.bridge;

public class ppt2012 extends PVRShell {
    @Override
    protected void initEngine() {
        super.initEngine();

        // アプリ名をネイティブ側に渡す
        SetString(0, getString(R.string.app_name));
    }
}
