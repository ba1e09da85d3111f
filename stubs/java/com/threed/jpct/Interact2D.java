package com.threed.jpct;

/**
 * Stand-in for the jPCT-AE 3D engine's Interact2D: one plain perspective, its focal length the
 * frame buffer's width divided by FOV, centred on the frame buffer (screen y points down, as
 * the world's y does).
 */
public class Interact2D {
	static final float FOV = 1.25f;

	/**
	 * The screen point of the object's centre as its world's camera sees it (z the depth), or
	 * null if it lies behind the camera.
	 */
	public static SimpleVector projectCenter3D2D(FrameBuffer fb, Object3D o) {
		if (o.world == null)
			return null;
		SimpleVector c = o.getTransformedCenter();
		SimpleVector cam = o.world.getCamera().getPosition();
		float z = c.z - cam.z;
		if (z <= 0)
			return null;
		float f = fb.width / FOV;
		return new SimpleVector(fb.width / 2f + (c.x - cam.x) / z * f, fb.height / 2f + (c.y - cam.y) / z * f, z);
	}

	/** The direction in world space from the camera through the screen point (x, y). */
	public static SimpleVector reproject2D3DWS(Camera c, FrameBuffer fb, int x, int y) {
		// The camera c is ignored here, because the stub camera never turns.
		float f = fb.width / FOV;
		return new SimpleVector((x - fb.width / 2f) / f, (y - fb.height / 2f) / f, 1);
	}
}
