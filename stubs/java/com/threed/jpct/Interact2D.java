package com.threed.jpct;

public class Interact2D {
	public static SimpleVector projectCenter3D2D(FrameBuffer fb, Object3D o) { return null; }
	public static SimpleVector reproject2D3DWS(Camera c, FrameBuffer fb, int x, int y) { return null; }
}
