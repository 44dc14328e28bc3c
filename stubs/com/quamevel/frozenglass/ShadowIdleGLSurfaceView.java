/*
 * Stand-in for GLSurfaceView's GL thread, part of the GPU stand-in: the surface never reaches that thread, so
 * it stays idle, and WallpaperHost draws the frames instead.
 */
package com.quamevel.frozenglass;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowIdleGLSurfaceView extends ShadowGLSurfaceView {

	@Implementation
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Implementation
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
}
