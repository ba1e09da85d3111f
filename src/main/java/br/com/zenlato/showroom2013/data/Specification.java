package br.com.zenlato.showroom2013.data;

import java.io.Serializable;

/**
 * One named value of a TV's technical specification, e.g. "Screen Size" = "42\"". Ordered by
 * name so that every TV of a serie lists its specs in the same order.
 */
public class Specification implements Comparable<Specification>, Serializable {
	private static final long serialVersionUID = 1L;
	
	String name;
	String value;
	
	public Specification( String name, String value ) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}

	@Override
	public int compareTo( Specification another ) {
		// Case-sensitive String order puts "Weight" before "size". A null name throws
		// NullPointerException.
		return name.compareTo( another.name );
	}
}
