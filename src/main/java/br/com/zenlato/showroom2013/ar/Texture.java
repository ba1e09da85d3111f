package br.com.zenlato.showroom2013.ar;

public class Texture {
	public static Texture loadTextureFromStorage(String serieId) { return null; }
}
