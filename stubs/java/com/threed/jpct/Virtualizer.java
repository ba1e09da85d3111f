package com.threed.jpct;

import android.content.Context;

/**
 * Stand-in for the jPCT-AE 3D engine's Virtualizer, which swaps textures and meshes out to
 * storage: it does nothing here.
 */
public class Virtualizer {
	public void setContext(Context c) {
	}
}
