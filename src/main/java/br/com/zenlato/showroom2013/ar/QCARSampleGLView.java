package br.com.zenlato.showroom2013.ar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the AR renderer draws on, over the camera image.
 */
public class QCARSampleGLView extends GLSurfaceView {
	public QCARSampleGLView(Context context) {
		super(context);
	}

	/**
	 * Sets the EGL configuration: OpenGL ES 2 when flags has bit 2, else ES 1; RGBA8888 and a translucent surface when translucent, else
	 * RGB565; depth and stencil sizes as given. Must run before setRenderer.
	 */
	public void init(int flags, boolean translucent, int depth, int stencil) {
		setEGLContextClientVersion((flags & 2) != 0 ? 2 : 1);
		if (translucent) {
			// The translucent holder format lets the camera image behind show through where alpha
			// is below 255, which is why it needs the 8-bit alpha config.
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
			setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		} else {
			// RGB565 has no alpha channel, so this surface is opaque.
			setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
		}
	}
}
