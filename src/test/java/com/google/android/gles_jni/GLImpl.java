package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Test helper: the device's GL binding that EGL10's constants create, empty like EGLImpl.
 */
public class GLImpl implements GL {
}
