package com.threed.jpct.util;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Stand-in for the jPCT-AE 3D engine's AAConfigChooser: picks the first OpenGL ES 2.0 config
 * with a depth buffer (no anti-aliasing asked for).
 */
public class AAConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private static final int EGL_OPENGL_ES2_BIT = 4;

	public AAConfigChooser(GLSurfaceView view) {
	}

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attribs = {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		egl.eglChooseConfig(display, attribs, configs, 1, count);
		return count[0] > 0 ? configs[0] : null;
	}
}
