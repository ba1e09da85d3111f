package com.threed.jpct;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the jPCT-AE 3D engine's World: the objects of the scene by id and the camera.
 * Lighting and drawing do nothing; picking with calcMinDistanceAndObject3D does the real work.
 */
public class World {
	private final Map<Integer, Object3D> objects = new LinkedHashMap<Integer, Object3D>();
	private final Camera camera = new Camera();

	public void setAmbientLight(int r, int g, int b) {
	}

	public Camera getCamera() {
		return camera;
	}

	public int addObject(Object3D o) {
		objects.put(o.getID(), o);
		o.world = this;
		return o.getID();
	}

	public void removeObject(int id) {
		objects.remove(id);
	}

	public void removeObject(Object3D o) {
		objects.remove(o.getID());
	}

	public Object3D getObject(int id) {
		return objects.get(id);
	}

	/**
	 * The nearest object with collision checks on that the ray from org along the unit
	 * direction dr hits within ignoreIfLarger: {distance, object}, or {1e12f, null} if none.
	 */
	public Object[] calcMinDistanceAndObject3D(SimpleVector org, SimpleVector dr, float ignoreIfLarger) {
		float min = 1e12f;
		Object3D hit = null;
		for (Object3D o : objects.values()) {
			if (!o.checksCollisions())
				continue;
			float d = o.rayDistance(org, dr);
			if (d >= 0 && d <= ignoreIfLarger && d < min) {
				min = d;
				hit = o;
			}
		}
		return new Object[] {Float.valueOf(min), hit};
	}

	public void renderScene(FrameBuffer fb) {
	}

	public void draw(FrameBuffer fb) {
	}
}
