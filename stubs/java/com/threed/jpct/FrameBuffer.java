package com.threed.jpct;

public class FrameBuffer {
	public FrameBuffer(int w, int h) { }
	public void dispose() { }
	public void clear(RGBColor c) { }
	public void display() { }
}
