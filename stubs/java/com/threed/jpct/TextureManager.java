package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the jPCT-AE 3D engine's TextureManager: the one table of textures by name.
 * Virtualizing (swapping textures out of memory) does nothing here.
 */
public class TextureManager {
	private static TextureManager instance;

	private final Map<String, Texture> textures = new HashMap<String, Texture>();

	public static synchronized TextureManager getInstance() {
		if (instance == null)
			instance = new TextureManager();
		return instance;
	}

	public boolean containsTexture(String name) {
		return textures.containsKey(name);
	}

	/**
	 * A name already added is silently replaced here, while jPCT's TextureManager reports a
	 * duplicate name as an error.
	 */
	public void addTexture(String name, Texture t) {
		textures.put(name, t);
	}

	public void virtualize(Texture t) {
	}

	public void setVirtualizer(Virtualizer v) {
	}
}
