package br.com.zenlato.showroom2013.data;

import java.io.Serializable;

/**
 * One named value of a serie's spec items; the items are grouped into a Category by their type.
 */
public class SpecItem implements Serializable {
	/**
	 * Fixed, so that serialized items still read back after compatible changes to this class.
	 */
	private static final long serialVersionUID = 1L;
	
	String name;
	String value;
	
	public SpecItem( String name, String value ) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
}
