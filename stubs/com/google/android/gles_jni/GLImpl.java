/*
 * Stands in for the framework's native GL context class, which EGL10's constants build and whose
 * native library does not exist under Robolectric (see EGLImpl). Nothing calls it.
 */
package com.google.android.gles_jni;

public class GLImpl {
}
