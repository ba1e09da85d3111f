package com.threed.jpct;

/**
 * Stand-in for the jPCT-AE 3D engine's FrameBuffer: it keeps the output size that the
 * projection uses; drawing into it does nothing (no renderer is rebuilt here).
 */
public class FrameBuffer {
	final int width;
	final int height;

	public FrameBuffer(int w, int h) {
		width = w;
		height = h;
	}

	public void dispose() {
	}

	public void clear(RGBColor c) {
	}

	public void display() {
	}
}
