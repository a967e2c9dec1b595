package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL;

/**
 * Test helper: EGL10's constants create the device's EGL binding, whose native side is not here.
 * This empty one comes first on the test class path; tests hand the code an EGL10 of their own.
 */
public class EGLImpl implements EGL {
}
