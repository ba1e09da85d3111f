package com.threed.jpct.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class BitmapHelper {
	public static Bitmap rescale(Bitmap b, int w, int h) { return null; }
	public static Bitmap convert(Drawable d) { return null; }
	public static Bitmap loadImage(InputStream is) { return null; }
}
