package com.threed.jpct;

/**
 * Stand-in for the jPCT-AE 3D engine's Camera: a position looking along +z (y points down,
 * x right); it is never turned, so its own axes are the world's.
 */
public class Camera {
	private SimpleVector position = new SimpleVector(0, 0, 0);

	public void setPosition(SimpleVector v) {
		position = new SimpleVector(v);
	}

	public SimpleVector getPosition() {
		return new SimpleVector(position);
	}

	/**
	 * Moves the camera along its axes by speed: 1 in, 2 out, 3 down, 4 up, 5 left, 6 right.
	 */
	public void moveCamera(int mode, float speed) {
		switch (mode) {
		case 1: position.z += speed; break;
		case 2: position.z -= speed; break;
		case 3: position.y += speed; break;
		case 4: position.y -= speed; break;
		case 5: position.x -= speed; break;
		case 6: position.x += speed; break;
		}
	}
}
