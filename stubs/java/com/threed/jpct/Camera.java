package com.threed.jpct;

public class Camera {
	public void setPosition(SimpleVector v) { }
	public SimpleVector getPosition() { return null; }
	public void moveCamera(int mode, float speed) { }
}
