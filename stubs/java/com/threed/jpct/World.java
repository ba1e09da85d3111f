package com.threed.jpct;

public class World {
	public void setAmbientLight(int r, int g, int b) { }
	public Camera getCamera() { return null; }
	public int addObject(Object3D o) { return 0; }
	public void removeObject(int id) { }
	public void removeObject(Object3D o) { }
	public Object3D getObject(int id) { return null; }
	public Object[] calcMinDistanceAndObject3D(SimpleVector org, SimpleVector dr, float ignoreIfLarger) { return null; }
	public void renderScene(FrameBuffer fb) { }
	public void draw(FrameBuffer fb) { }
}
