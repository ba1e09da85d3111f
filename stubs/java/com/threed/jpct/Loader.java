package com.threed.jpct;

import java.io.InputStream;

public class Loader {
	public static Object3D[] loadOBJ(InputStream obj, InputStream mtl, float scale) { return null; }
}
