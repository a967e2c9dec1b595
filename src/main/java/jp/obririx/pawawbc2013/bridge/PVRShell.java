/*
 * Activity that hosts the game engine. onCreate runs initEngine, which hands this activity and a
 * main-thread Handler to JavaUtil and fills a RelativeLayout with the GameSurfaceView and, in
 * debuggable builds, two debug text views. It then lets JavaUtilEditText create its text fields
 * once the layout has a size. Touches and the back key are queued through JavaUtilEvent for the
 * engine to drain instead of being handled here, and pause, resume and destroy are forwarded to
 * the surface view and JavaUtilEditText.
 */
package jp.obririx.pawawbc2013.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obririx.pawawbc2013.w.util.Util;

/**
 * ゲームエンジンを動かすアクティビティ
 * 
 */
public class PVRShell extends Activity implements ViewTreeObserver.OnGlobalLayoutListener {
	private static final String TAG = PVRShell.class.getSimpleName();

	/**
	 * ゲームのサーフェスビュー
	 */
	private GameSurfaceView surfaceView;

	/**
	 * サーフェスビューとテキストフィールドを載せるレイアウト
	 */
	private RelativeLayout layout;

	/*
	 * ネイティブ側の設定と処理
	 */
	static native int GetInt(int index);
	static native boolean GetBool(int index);
	static native boolean IsDefined(String name);
	static native void SetInt(int index, int value);
	static native void SetString(int index, String value);
	static native void InitView();
	static native void ReleaseView();
	static native boolean RenderScene();
	static native void QuitApplication();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initEngine();
	}

	/**
	 * 画面とエンジンの準備をする
	 */
	protected void initEngine() {
		Util.logDebug(TAG, "initEngine");
		JavaUtil.context = this;
		// A Handler built without a Looper binds to the current thread's looper; initEngine runs
		// from onCreate on the main thread, so every JavaUtil post lands on the UI thread.
		JavaUtil.mainHandler = new Handler();

		layout = new RelativeLayout(this);
		surfaceView = new GameSurfaceView(this);
		layout.addView(surfaceView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// デバッグ表示（左：メモリ、右：FPS）
		if (Util.debuggable) {
			// The ids come from String.hashCode so other code can find the views by computing the
			// same hash, as GameShellTest does.
			addDebugText("debug text view left".hashCode(), RelativeLayout.ALIGN_PARENT_LEFT);
			addDebugText("debug text view right".hashCode(), RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		setContentView(layout);

		JavaUtilEditText.getInstance().init(this, layout);
		// テキストフィールドはレイアウトのサイズが決まってから作る
		layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	private void addDebugText(int id, int alignment) {
		TextView text = new TextView(this);
		text.setId(id);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(alignment);
		layout.addView(text, params);
	}

	@Override
	public void onGlobalLayout() {
		// Fields are built once per init(); later layouts do nothing.
		JavaUtilEditText.getInstance().createFields(true, this, layout);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Only UP and CANCEL count as released; DOWN, MOVE and pointer changes all report down,
		// with the first pointer's coordinates. Example: a DOWN at (10, 20) queues (10, 20, true).
		boolean isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		JavaUtilEvent.queueTouch(event.getX(), event.getY(), isDown);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true without calling super keeps the default back handling from running;
			// the press only reaches the engine as a queued event.
			JavaUtilEvent.queueBackToggleON();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		surfaceView.onPause();
		JavaUtilEditText.getInstance().pause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		surfaceView.onResume();
		JavaUtilEditText.getInstance().show(this);
	}

	@Override
	protected void onDestroy() {
		JavaUtilEditText.getInstance().release(this);
		super.onDestroy();
	}

	/**
	 * エンジンの終了メッセージをメインスレッドで表示する
	 * 
	 * @param message
	 *            終了メッセージ
	 */
	public void displayExitMessage(String message) {
		runOnUiThread(new ExitMessageTask(this, message));
	}

	/**
	 * ボタンがひとつのダイアログでメッセージを表示する
	 */
	void showExitMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, new ShellDismissListener(this))
				.show();
	}
}
