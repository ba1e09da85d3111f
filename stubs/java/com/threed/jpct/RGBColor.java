package com.threed.jpct;

/**
 * Stand-in for the jPCT-AE 3D engine's RGBColor: a colour.
 */
public class RGBColor {
	final int r, g, b;

	public RGBColor(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
