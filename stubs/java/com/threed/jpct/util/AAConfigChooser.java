package com.threed.jpct.util;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class AAConfigChooser implements GLSurfaceView.EGLConfigChooser {
	public AAConfigChooser(GLSurfaceView view) { }
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) { return null; }
}
