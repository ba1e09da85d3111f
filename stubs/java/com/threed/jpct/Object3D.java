package com.threed.jpct;

/**
 * Stand-in for the jPCT-AE 3D engine's Object3D: a mesh of triangles in object space with its
 * own translation, rotation (about the rotation pivot), scale, texture name, collision mode and
 * id. A vertex v lands in world space at R * (scale * (v - pivot)) + pivot + translation.
 */
public class Object3D {
	public static final int COLLISION_CHECK_OTHERS = 1;

	private static int nextID = 1;

	private final int id = nextID++;
	private final float[] vertices;	// x, y, z per vertex
	private final int[] triangles;	// three vertex indices per triangle
	private SimpleVector center = new SimpleVector(0, 0, 0);
	private SimpleVector pivot = new SimpleVector(0, 0, 0);
	private SimpleVector translation = new SimpleVector(0, 0, 0);
	private float[] rotation = identity();
	private float scale = 1;
	private String texture;
	private int collisionMode;
	World world;

	Object3D(float[] vertices, int[] triangles) {
		this.vertices = vertices;
		this.triangles = triangles;
	}

	/** The centre in object space: the origin until build() calculates it. */
	public SimpleVector getCenter() {
		return new SimpleVector(center);
	}

	public SimpleVector getTransformedCenter() {
		return transform(center.x, center.y, center.z);
	}

	/**
	 * The mode is ignored here; in jPCT-AE it switches backface culling.
	 */
	public void setCulling(boolean c) {
	}

	/** Calculates the centre of the mesh's bounds. */
	public void build() {
		// Only the centre is set here, while jPCT-AE's build also prepares normals and bounds for
		// rendering.
		float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
		float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		for (int i = 0; i < vertices.length; i++) {
			min[i % 3] = Math.min(min[i % 3], vertices[i]);
			max[i % 3] = Math.max(max[i % 3], vertices[i]);
		}
		if (vertices.length > 0)
			center = new SimpleVector((min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2);
	}

	public void setRotationPivot(SimpleVector v) {
		pivot = new SimpleVector(v);
	}

	public void rotateX(float a) {
		float c = (float) Math.cos(a), s = (float) Math.sin(a);
		rotate(new float[] {1, 0, 0, 0, c, -s, 0, s, c});
	}

	public void rotateY(float a) {
		float c = (float) Math.cos(a), s = (float) Math.sin(a);
		rotate(new float[] {c, 0, s, 0, 1, 0, -s, 0, c});
	}

	public void rotateZ(float a) {
		float c = (float) Math.cos(a), s = (float) Math.sin(a);
		rotate(new float[] {c, -s, 0, s, c, 0, 0, 0, 1});
	}

	/** Resets the rotation and, as it belongs to the rotation, the scale. */
	public void clearRotation() {
		rotation = identity();
		scale = 1;
	}

	public void clearTranslation() {
		translation = new SimpleVector(0, 0, 0);
	}

	public void translate(SimpleVector v) {
		translation = new SimpleVector(translation.x + v.x, translation.y + v.y, translation.z + v.z);
	}

	public void scale(float f) {
		scale *= f;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float f) {
		scale = f;
	}

	public void setVirtualizer(Virtualizer v) {
	}

	public void setTexture(String name) {
		texture = name;
	}

	public void setCollisionMode(int mode) {
		collisionMode = mode;
	}

	public int getID() {
		return id;
	}

	boolean checksCollisions() {
		return collisionMode != 0;
	}

	/**
	 * The distance along the unit direction dr from org to the nearest of this object's
	 * triangles in world space, or -1 if the ray misses them all.
	 */
	float rayDistance(SimpleVector org, SimpleVector dr) {
		float nearest = -1;
		for (int t = 0; t < triangles.length; t += 3) {
			SimpleVector a = vertex(triangles[t]), b = vertex(triangles[t + 1]), c = vertex(triangles[t + 2]);
			SimpleVector e1 = b.calcSub(a), e2 = c.calcSub(a);
			SimpleVector p = cross(dr, e2);
			float det = dot(e1, p);
			if (Math.abs(det) < 1e-9f)
				continue;
			SimpleVector s = org.calcSub(a);
			float u = dot(s, p) / det;
			SimpleVector q = cross(s, e1);
			float v = dot(dr, q) / det;
			float d = dot(e2, q) / det;
			if (u >= 0 && v >= 0 && u + v <= 1 && d > 0 && (nearest < 0 || d < nearest))
				nearest = d;
		}
		return nearest;
	}

	private SimpleVector vertex(int i) {
		return transform(vertices[i * 3], vertices[i * 3 + 1], vertices[i * 3 + 2]);
	}

	private SimpleVector transform(float x, float y, float z) {
		float dx = (x - pivot.x) * scale, dy = (y - pivot.y) * scale, dz = (z - pivot.z) * scale;
		float[] m = rotation;
		return new SimpleVector(
				m[0] * dx + m[1] * dy + m[2] * dz + pivot.x + translation.x,
				m[3] * dx + m[4] * dy + m[5] * dz + pivot.y + translation.y,
				m[6] * dx + m[7] * dy + m[8] * dz + pivot.z + translation.z);
	}

	// A new rotation turns the object about the world's axes after what it has already.
	private void rotate(float[] r) {
		float[] m = new float[9];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				m[i * 3 + j] = r[i * 3] * rotation[j] + r[i * 3 + 1] * rotation[3 + j] + r[i * 3 + 2] * rotation[6 + j];
		rotation = m;
	}

	private static float[] identity() {
		return new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1};
	}

	private static SimpleVector cross(SimpleVector a, SimpleVector b) {
		return new SimpleVector(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	private static float dot(SimpleVector a, SimpleVector b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}
}
