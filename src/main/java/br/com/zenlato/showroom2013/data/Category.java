/*
 * Holds one named group of spec items; DatabaseManager creates one for each distinct spec item
 * type and then grows it through addSpecItem.
 */
package br.com.zenlato.showroom2013.data;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {
	private static final long serialVersionUID = 1L;
	
	String name;
	List<SpecItem> specItem;
	
	public Category( String name, List<SpecItem> specItem ){
		this.name = name;
		this.specItem = specItem;
	}
	
	public String getName() {
		return name;
	}
	public void setName( String name ) {
		this.name = name;
	}
	public List<SpecItem> getSpecItem() {
		return this.specItem;
	}
	public void setSpecItem( List<SpecItem> specItem ) {
		this.specItem = specItem;
	}
	/**
	 * Appends to the list given at construction, so that list must be non-null and mutable;
	 * DatabaseManager always passes an ArrayList here.
	 */
	public void addSpecItem( SpecItem specItem ){
		this.specItem.add(specItem);
	}
}
