/*
 * Bitmap helpers built on android.graphics; a drawable that holds no bitmap is drawn onto a new
 * ARGB_8888 bitmap of at least 1x1.
 */
package com.threed.jpct.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Stand-in for the jPCT-AE 3D engine's BitmapHelper: bitmap chores done with android.graphics.
 */
public class BitmapHelper {
	public static Bitmap rescale(Bitmap b, int w, int h) {
		return Bitmap.createScaledBitmap(b, w, h, true);
	}

	public static Bitmap convert(Drawable d) {
		if (d instanceof BitmapDrawable)
			return ((BitmapDrawable) d).getBitmap();
		Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()),
				Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new Canvas(b));
		return b;
	}

	public static Bitmap loadImage(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}
}
