/*
 * Reads only positions and faces: each face index keeps just the part before its first slash, so
 * texture coordinates and normals are dropped, whereas jPCT's loader keeps texture coordinates and
 * applies the mtl stream's materials.
 */
package com.threed.jpct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the jPCT-AE 3D engine's Loader: reads a Wavefront OBJ stream into one Object3D
 * per object or group ("o"/"g"), its vertices multiplied by scale. Materials are not read.
 */
public class Loader {
	public static Object3D[] loadOBJ(InputStream obj, InputStream mtl, float scale) {
		List<float[]> all = new ArrayList<float[]>();
		List<Object3D> objects = new ArrayList<Object3D>();
		List<Float> verts = new ArrayList<Float>();
		List<Integer> tris = new ArrayList<Integer>();
		Map<Integer, Integer> local = new HashMap<Integer, Integer>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(obj, "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] p = line.trim().split("\\s+");
				if (p[0].equals("v")) {
					all.add(new float[] {Float.parseFloat(p[1]) * scale, Float.parseFloat(p[2]) * scale,
							Float.parseFloat(p[3]) * scale});
				} else if ((p[0].equals("o") || p[0].equals("g")) && !tris.isEmpty()) {
					objects.add(create(verts, tris));
					local.clear();
				} else if (p[0].equals("f")) {
					int[] face = new int[p.length - 1];
					for (int i = 1; i < p.length; i++) {
						int n = Integer.parseInt(p[i].split("/")[0]);
						int g = n < 0 ? all.size() + n : n - 1;
						Integer l = local.get(g);
						if (l == null) {
							l = local.size();
							local.put(g, l);
							for (float c : all.get(g))
								verts.add(c);
						}
						face[i - 1] = l;
					}
					for (int i = 2; i < face.length; i++) {
						tris.add(face[0]);
						tris.add(face[i - 1]);
						tris.add(face[i]);
					}
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (!tris.isEmpty())
			objects.add(create(verts, tris));
		return objects.toArray(new Object3D[objects.size()]);
	}

	private static Object3D create(List<Float> verts, List<Integer> tris) {
		float[] v = new float[verts.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = verts.get(i);
		int[] t = new int[tris.size()];
		for (int i = 0; i < t.length; i++)
			t[i] = tris.get(i);
		verts.clear();
		tris.clear();
		return new Object3D(v, t);
	}
}
