/*
 * Lists the kinds of asset file that Serie.getFilename can name; each constant stores its own name
 * as its type.
 */
package br.com.zenlato.showroom2013.data;

public enum FileType {
	OBJ("OBJ"),
	TITLE("TITLE"),
	TEXTURE_VUFORIA("TEXTURE_VUFORIA"),
	TEXTURE_JPCT("TEXTURE_JPCT"),
	JSON("JSON"),
	COVERFLOW("COVERFLOW");
	
	private String type;
	
	private FileType( String type ) {
		this.type = type;
	}
}
