/*
 * GLSurfaceView that installs the custom window-surface factory, context factory and config
 * chooser, then a GameRenderer drawn only on request. The activity, ActivityManager and
 * main-thread Handler sit in package fields that the factories, MemoryMonitorThread and
 * MemoryStatsUpdater read.
 */
package jp.obririx.pawawbc2013.bridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

/**
 * ゲームのサーフェスビュー
 */
class GameSurfaceView extends GLSurfaceView {
	/**
	 * 親アクティビティ
	 */
	Activity activity;

	/**
	 * メモリ情報を取得するためのアクティビティマネージャ
	 */
	ActivityManager activityManager;

	/**
	 * メインスレッドのハンドラ。メインスレッドにRunnableを投げたいときや、処理を遅延させたい場合に必要
	 */
	Handler handler;

	/**
	 * レンダラ
	 */
	GameRenderer renderer;

	/**
	 * 指定のアクティビティでサーフェスビューを作成する
	 * 
	 * @param activity
	 *            親アクティビティ
	 */
	public GameSurfaceView(Activity activity) {
		super(activity);

		this.activity = activity;

		activityManager = (ActivityManager) this.activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The Handler is bound to the constructing thread's Looper, so runnables posted by
		// MemoryMonitorThread run there.
		handler = new Handler();

		setEGLWindowSurfaceFactory(new WindowSurfaceFactory(this, getHolder()));
		setEGLContextFactory(new ContextFactory(this));
		setEGLConfigChooser(new ConfigChooser(this));

		// 以下の順番で設定すること：
		// GLSurfaceViewの内部でのデフォルト設定をsetEGLConfigChooserで上書き
		// レンダラを渡すことで描画の準備完了
		renderer = new GameRenderer();
		// GLSurfaceView throws IllegalStateException if the chooser or factories are set after
		// setRenderer, so they must come first.
		setRenderer(renderer);
		// Frames are drawn only on requestRender, which RenderLoopThread issues about 30 times a
		// second.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
}
