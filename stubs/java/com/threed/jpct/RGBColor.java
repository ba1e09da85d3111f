package com.threed.jpct;

public class RGBColor {
	public RGBColor(int r, int g, int b) { }
}
