package com.threed.jpct;

public class Object3D {
	public static final int COLLISION_CHECK_OTHERS = 1;
	public SimpleVector getTransformedCenter() { return null; }
	public SimpleVector getCenter() { return null; }
	public void setCulling(boolean c) { }
	public void build() { }
	public void setRotationPivot(SimpleVector v) { }
	public void rotateX(float a) { }
	public void rotateY(float a) { }
	public void rotateZ(float a) { }
	public void clearRotation() { }
	public void clearTranslation() { }
	public void translate(SimpleVector v) { }
	public void scale(float f) { }
	public float getScale() { return 1; }
	public void setScale(float f) { }
	public void setVirtualizer(Virtualizer v) { }
	public void setTexture(String name) { }
	public void setCollisionMode(int mode) { }
	public int getID() { return 0; }
}
