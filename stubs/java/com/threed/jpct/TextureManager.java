package com.threed.jpct;

public class TextureManager {
	public static TextureManager getInstance() { return null; }
	public boolean containsTexture(String name) { return false; }
	public void addTexture(String name, Texture t) { }
	public void virtualize(Texture t) { }
	public void setVirtualizer(Virtualizer v) { }
}
