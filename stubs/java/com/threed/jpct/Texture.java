package com.threed.jpct;

import android.graphics.Bitmap;

public class Texture {
	public Texture(Bitmap b) { }
}
