package br.com.zenlato.showroom2013.ar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.zenlato.showroom2013.utils.Global;

import java.io.InputStream;

/**
 * A series' AR texture as the native renderer reads it: width, height and RGBA bytes, row by row.
 */
public class Texture {
	public int width;
	public int height;
	public byte[] data;

	/**
	 * Reads the series' TEXTURE_VUFORIA file (texA<serieId>.jpg) from the app's files; null when
	 * it is missing or cannot be decoded.
	 */
	public static Texture loadTextureFromStorage(String serieId) {
		InputStream is = Global.getStream(Global.AR_PREFIX + serieId + Global.JPG);
		if (is == null)
			return null;
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (java.io.IOException e) {
		}
		if (bitmap == null)
			return null;

		// One packed ARGB int per pixel; a 1024x1024 texture takes 4 MB here and another 4 MB in
		// data.
		int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		Texture texture = new Texture();
		texture.width = bitmap.getWidth();
		texture.height = bitmap.getHeight();
		texture.data = new byte[argb.length * 4];
		// Reorders each ARGB int into R, G, B, A bytes: 0x80FF2010 becomes FF 20 10 80. Each byte
		// cast keeps only the low 8 bits of its shift.
		for (int i = 0; i < argb.length; i++) {
			texture.data[i * 4] = (byte) (argb[i] >> 16);
			texture.data[i * 4 + 1] = (byte) (argb[i] >> 8);
			texture.data[i * 4 + 2] = (byte) argb[i];
			texture.data[i * 4 + 3] = (byte) (argb[i] >> 24);
		}
		// Only data is kept, so the bitmap's pixels are freed now rather than left to the GC.
		bitmap.recycle();
		return texture;
	}
}
