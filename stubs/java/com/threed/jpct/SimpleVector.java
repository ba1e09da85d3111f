package com.threed.jpct;

/**
 * Stand-in for the jPCT-AE 3D engine's SimpleVector: a 3D vector (jPCT's y axis points down).
 */
public class SimpleVector {
	public float x, y, z;

	public SimpleVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public SimpleVector(SimpleVector v) {
		this(v.x, v.y, v.z);
	}

	/** Returns a new vector of length 1 in this one's direction. */
	public SimpleVector normalize() {
		float l = (float) Math.sqrt(x * x + y * y + z * z);
		if (l == 0)
			return new SimpleVector(this);
		return new SimpleVector(x / l, y / l, z / l);
	}

	public void scalarMul(float f) {
		x *= f;
		y *= f;
		z *= f;
	}

	/** Returns this minus v as a new vector. */
	public SimpleVector calcSub(SimpleVector v) {
		return new SimpleVector(x - v.x, y - v.y, z - v.z);
	}
}
