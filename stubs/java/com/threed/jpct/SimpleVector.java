package com.threed.jpct;

public class SimpleVector {
	public float x, y, z;
	public SimpleVector(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
	public SimpleVector(SimpleVector v) { this(v.x, v.y, v.z); }
	public SimpleVector normalize() { return this; }
	public void scalarMul(float f) { }
	public SimpleVector calcSub(SimpleVector v) { return this; }
}
