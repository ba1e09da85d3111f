package com.threed.jpct;

import android.graphics.Bitmap;

/**
 * Stand-in for the jPCT-AE 3D engine's Texture: the image a texture name stands for.
 */
public class Texture {
	final Bitmap bitmap;

	public Texture(Bitmap b) {
		bitmap = b;
	}
}
