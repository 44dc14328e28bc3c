/*
 * Stand-in for Android's EGL context handle, part of the GPU stand-in: EGL10's constants create it, and the
 * real one would create the native GL.
 */
package com.google.android.gles_jni;

public class EGLContextImpl extends javax.microedition.khronos.egl.EGLContext {

	public EGLContextImpl(long handle) {
	}
}
