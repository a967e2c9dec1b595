/*
 * Picks the EGL config for the game surface from settings read through PVRShell.GetInt, GetBool
 * and IsDefined. chooseConfig builds an EGL_NONE-terminated attribute list. That list holds either
 * a single config ID, or color, depth, stencil, sample, surface-type and renderable-type requests.
 * It then calls eglChooseConfig twice, first to count the matches and then to fetch them. Without
 * a config ID, it returns the first candidate whose red, green, blue and alpha sizes equal the
 * requested ones exactly, or null when none do.
 */
package jp.obririx.pawawbc2013.bridge;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 端末固有の描画設定を選ぶコンフィグチューザ
 */
class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	final GameSurfaceView view;

	/**
	 * Fixed to EGL_OPENGL_ES2_BIT by the constructor, and sent only when BUILD_OGLES2 is defined.
	 */
	private int renderableType;

	/**
	 * 指定の親サーフェスビューで、 コンフィグチューザを生成する
	 * 
	 * @param view
	 *            親サーフェスビュー
	 */
	public ConfigChooser(GameSurfaceView view) {
		this.view = view;
		this.renderableType = EGL14.EGL_OPENGL_ES2_BIT;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.opengl.GLSurfaceView.EGLConfigChooser#chooseConfig(javax.microedition
	 * .khronos.egl.EGL10, javax.microedition.khronos.egl.EGLDisplay)
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// 色の正確さを指定
		int r = 5;
		// The defaults ask for 5/6/5 color with no alpha, and become 8/8/8/8 when GetInt(11)
		// exceeds 16. For example, 32 gives 8/8/8/8 and 16 keeps 5/6/5/0.
		int g = 6;
		int b = 5;
		int a = 0;

		// The longest list uses 18 attribute entries plus the terminator, so 32 slots are enough;
		// slot 31 is preset so the array always ends in EGL_NONE.
		int[] configAttribs = new int[32];
		// 配列の末尾にも終端マークを置いておく
		configAttribs[31] = EGL10.EGL_NONE;

		// The next free index in configAttribs, advanced by each write.
		int x = 0;

		// 設定IDが指定されていれば、そのIDの設定を選ぶ
		if (PVRShell.GetInt(19) > 0) {
			// With a config ID, no other attributes are sent.
			configAttribs[x++] = EGL10.EGL_CONFIG_ID;
			configAttribs[x++] = PVRShell.GetInt(19);
		} else {
			if (PVRShell.GetInt(11) > 16) {
				r = b = g = a = 8;
			}
			configAttribs[x++] = EGL10.EGL_RED_SIZE;
			configAttribs[x++] = r;
			configAttribs[x++] = EGL10.EGL_GREEN_SIZE;
			configAttribs[x++] = g;
			configAttribs[x++] = EGL10.EGL_BLUE_SIZE;
			configAttribs[x++] = b;
			configAttribs[x++] = EGL10.EGL_ALPHA_SIZE;
			configAttribs[x++] = a;

			// 深度バッファを使う場合
			int depth = PVRShell.GetInt(12);
			if (PVRShell.GetBool(5) || depth > 0) {
				configAttribs[x++] = EGL10.EGL_DEPTH_SIZE;
				// 指定がなければ16ビットの深度バッファをリクエストする
				configAttribs[x++] = (depth > 0) ? depth : 16;
			}

			// ステンシルバッファを使う場合
			if (PVRShell.GetBool(8)) {
				configAttribs[x++] = EGL10.EGL_STENCIL_SIZE;
				configAttribs[x++] = 8;
			}

			// マルチサンプリングのサンプル数
			configAttribs[x++] = EGL10.EGL_SAMPLES;
			// The sample count is twice GetInt(9); for example, 2 requests 4 samples and 0
			// requests none.
			configAttribs[x++] = PVRShell.GetInt(9) * 2;

			// ウィンドウ描画用のサーフェスを要求する
			configAttribs[x++] = EGL10.EGL_SURFACE_TYPE;
			configAttribs[x++] = EGL10.EGL_WINDOW_BIT;

			// GLES2.0を使う場合にリクエストする
			if (PVRShell.IsDefined("BUILD_OGLES2")) {
				configAttribs[x++] = EGL10.EGL_RENDERABLE_TYPE;
				// EGL_OPENGL_ES2_BITがGLESバージョン2の指定
				configAttribs[x++] = renderableType;
			}
		}

		// 終端マークを追加
		configAttribs[x++] = EGL10.EGL_NONE;

		// 1回目のコンフィグのリクエストで候補数を取得する
		int[] numConfigs = new int[1];
		// With a null array and size 0, this first call only writes the match count into
		// numConfigs[0].
		egl.eglChooseConfig(display, configAttribs, null, 0, numConfigs);
		if (numConfigs[0] <= 0) {
			throw new IllegalArgumentException(
					"Failed to find a suitable config");
		}

		// 2回目のコンフィグのリクエストで候補を取得する
		EGLConfig[] configs = new EGLConfig[numConfigs[0]];
		// The second call fills configs and rewrites numConfigs[0] with the number actually
		// returned, which bounds the loop below.
		egl.eglChooseConfig(display, configAttribs, configs, numConfigs[0],
				numConfigs);

		// 設定ID指定時は最初の候補を返す
		if (PVRShell.GetInt(19) > 0) {
			// A config chosen by ID is returned without the color check.
			return configs[0];
		}

		// 色深度がリクエストのものと一致する
		// 最初に見つかった設定を返す
		int[] value = new int[1];
		// eglChooseConfig treats color sizes as minimums, so larger ones can be returned first.
		// For example, a request for 5/6/5/0 skips an 8/8/8/8 candidate. The && chain stops at the
		// first mismatch, and value is reused for each read.
		for (int i = 0; i < numConfigs[0]; i++) {
			if (/* 色深度: 赤 */egl.eglGetConfigAttrib(display, configs[i],
							EGL10.EGL_RED_SIZE, value)
					&& (value[0] == r)
					&& /* 色深度: 緑 */egl.eglGetConfigAttrib(display,
							configs[i], EGL10.EGL_GREEN_SIZE, value)
					&& (value[0] == g)
					&& /* 色深度: 青 */egl.eglGetConfigAttrib(display,
							configs[i], EGL10.EGL_BLUE_SIZE, value)
					&& (value[0] == b)
					&& /* 色深度: α */egl.eglGetConfigAttrib(display, configs[i],
							EGL10.EGL_ALPHA_SIZE, value)
					&& (value[0] == a)) {
				return configs[i];
			}
		}

		// 一致する設定がなければnull
		return null;
	}
}
