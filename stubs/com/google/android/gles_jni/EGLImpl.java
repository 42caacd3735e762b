/*
 * Stands in for the renderer: the EGL that EGLContext.getEGL() builds, whose native library does
 * not exist under Robolectric. Robolectric loads javax.* classes uninstrumented, so no shadow can
 * reach them: this class takes the framework's place on the test class path. Every call succeeds;
 * the context's GL answers every call with nothing.
 */
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands back one fixed display, surface, config and context whatever the arguments, where the real
 * EGL makes new native handles; the GL proxy returns 0 for int methods and null for all others.
 */
public class EGLImpl implements EGL10 {
	static final GL GL_STAND_IN = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
				}
			});
	static final EGLDisplay DISPLAY = new EGLDisplay() {};
	static final EGLSurface SURFACE = new EGLSurface() {};
	static final EGLConfig CONFIG = new EGLConfig() {};
	static final EGLContext CONTEXT = new EGLContext() {
		public GL getGL() {
			return GL_STAND_IN;
		}
	};

	/**
	 * Attributes are ignored, unlike the real EGL, which matches them; the first slot always gets
	 * the one config.
	 */
	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
		configs[0] = CONFIG;
		count[0] = 1;
		return true;
	}
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { return CONTEXT; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return SURFACE; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return SURFACE; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return SURFACE; }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	/**
	 * Leaves value untouched, unlike the real EGL, which writes the attribute there.
	 */
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return true; }
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) { return eglChooseConfig(display, null, configs, size, count); }
	public EGLContext eglGetCurrentContext() { return CONTEXT; }
	public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }
	public EGLSurface eglGetCurrentSurface(int which) { return SURFACE; }
	public EGLDisplay eglGetDisplay(Object display) { return DISPLAY; }
	public int eglGetError() { return EGL_SUCCESS; }
	public boolean eglInitialize(EGLDisplay display, int[] version) { return true; }
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }
	public String eglQueryString(EGLDisplay display, int name) { return ""; }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglTerminate(EGLDisplay display) { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object target) { return true; }
}
