/*
 * Creates and destroys the EGL window surface and ties the loop threads to its lifetime.
 * createWindowSurface makes the holder translucent for buffers over 16 bits, passes the config ID
 * to native code at index 18, creates the surface and starts a new RenderLoopThread. When
 * Util.debuggable is set, it also starts a MemoryMonitorThread. destroySurface stops both threads,
 * waits up to 100 ms for each, then destroys the surface; GLSurfaceView calls both methods on its
 * GL thread.
 */
package jp.obririx.pawawbc2013.bridge;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import jp.obririx.pawawbc2013.w.util.Util;

/**
 * ウィンドウのサーフェス作成と破棄をする
 * 
 */
class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
	/**
	 * ゲームのサーフェスビュー
	 */
	final GameSurfaceView view;

	private SurfaceHolder holder;

	private RenderLoopThread renderThread;

	private MemoryMonitorThread memoryThread;

	public WindowSurfaceFactory(GameSurfaceView view, SurfaceHolder holder) {
		this.view = view;
		this.holder = holder;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.opengl.GLSurfaceView.EGLWindowSurfaceFactory#createWindowSurface
	 * (javax.microedition.khronos.egl.EGL10,
	 * javax.microedition.khronos.egl.EGLDisplay,
	 * javax.microedition.khronos.egl.EGLConfig, java.lang.Object)
	 */
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {
		int[] value = new int[1];
		/* バッファサイズ */egl.eglGetConfigAttrib(display, config,
				EGL10.EGL_BUFFER_SIZE, value);
		// For example, a 5/6/5 config has a 16-bit buffer and keeps the default format, while
		// 8/8/8/8 gives 32 and switches to TRANSLUCENT.
		if (value[0] > 16) {
			holder.setFormat(PixelFormat.TRANSLUCENT);
		}
		/* 設定ID */egl.eglGetConfigAttrib(display, config,
				EGL10.EGL_CONFIG_ID, value);
		PVRShell.SetInt(18, value[0]);

		EGLSurface surface = egl.eglCreateWindowSurface(display, config,
				nativeWindow, null);
		// アニメーションスレッド・メモリチェック用スレッドの作成
		renderThread = new RenderLoopThread(view, view.renderer);
		renderThread.start();

		if (Util.debuggable) {
			memoryThread = new MemoryMonitorThread(view);
			memoryThread.start();
		}
		return surface;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.opengl.GLSurfaceView.EGLWindowSurfaceFactory#destroySurface
	 * (javax.microedition.khronos.egl.EGL10,
	 * javax.microedition.khronos.egl.EGLDisplay,
	 * javax.microedition.khronos.egl.EGLSurface)
	 */
	public void destroySurface(EGL10 egl, EGLDisplay display,
			EGLSurface surface) {
		if (memoryThread != null) {
			memoryThread.requestStop();
			try {
				// The join is bounded to 100 ms; the monitor exits within about 10 ms of
				// requestStop and the loop thread within about 1 ms, and interrupts are ignored.
				memoryThread.join(100);
			} catch (InterruptedException e) {
			}
			memoryThread = null;
		}

		if (renderThread != null) {
			renderThread.requestStop();
			try {
				renderThread.join(100);
			} catch (InterruptedException e) {
			}
			renderThread = null;
		}

		// Both threads are asked to stop before the surface is destroyed.
		egl.eglDestroySurface(display, surface);
	}
}
