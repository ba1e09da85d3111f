package br.com.zenlato.showroom2013.ar;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class QCARSampleGLView extends GLSurfaceView {
	public QCARSampleGLView(Context context) { super(context); }
	public void init(int flags, boolean translucent, int depth, int stencil) { }
}
