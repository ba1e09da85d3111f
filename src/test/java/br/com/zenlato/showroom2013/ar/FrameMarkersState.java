package br.com.zenlato.showroom2013.ar;

/**
 * Test-only read-back of the native FrameMarkers stand-in's state (stubs/native/FrameMarkers.c).
 */
final class FrameMarkersState {
	/**
	 * Positions in the array read() returns, one per field.
	 */
	static final int SERIE = 0, SIZE = 1, WALL = 2, STATUS = 3, CAMERA = 4, TRACKER = 5,
			TEXTURES = 6, TEX_WIDTH = 7, TEX_HEIGHT = 8, X = 9, Y = 10, ANGLE = 11;

	static native float[] read();
}
