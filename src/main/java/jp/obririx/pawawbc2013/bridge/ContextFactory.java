/*
 * Creates and destroys the EGL context for the game surface. createContext asks for client version
 * 2 only when BUILD_OGLES2 is defined, and otherwise passes an attribute list holding only
 * EGL_NONE. destroyContext calls PVRShell.ReleaseView and then destroys the context.
 */
package jp.obririx.pawawbc2013.bridge;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * OpenGLコンテクストの生成と破棄をする
 * 
 */
class ContextFactory implements GLSurfaceView.EGLContextFactory {
	final GameSurfaceView view;

	ContextFactory(GameSurfaceView view) {
		this.view = view;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.opengl.GLSurfaceView.EGLContextFactory#createContext(javax.
	 * microedition.khronos.egl.EGL10, javax.microedition.khronos.egl.EGLDisplay,
	 * javax.microedition.khronos.egl.EGLConfig)
	 */
	public EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig config) {
		// At most three slots are used; slot 31 is preset so the list always ends in EGL_NONE.
		int contextAttribs[] = new int[32];
		// 配列の末尾にも終端マークを置いておく
		contextAttribs[31] = EGL10.EGL_NONE;

		int x = 0;
		if (PVRShell.IsDefined("BUILD_OGLES2")) {
			contextAttribs[x++] = EGL14.EGL_CONTEXT_CLIENT_VERSION;
			contextAttribs[x++] = 2;
		}

		contextAttribs[x++] = EGL10.EGL_NONE;

		// EGL_NO_CONTEXT means the new context shares objects with no other context.
		return egl.eglCreateContext(display, config,
				EGL10.EGL_NO_CONTEXT, contextAttribs);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.opengl.GLSurfaceView.EGLContextFactory#destroyContext(javax.
	 * microedition.khronos.egl.EGL10, javax.microedition.khronos.egl.EGLDisplay,
	 * javax.microedition.khronos.egl.EGLContext)
	 */
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		// ビューを解放する
		PVRShell.ReleaseView();

		// ReleaseView runs first, while the context still exists.
		egl.eglDestroyContext(display, context);
	}
}
