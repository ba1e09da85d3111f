/*
 * Holds one model's name, link and specifications, and reads its width, height and depth from a
 * single spec whose value is three numbers separated by x.
 */
package br.com.zenlato.showroom2013.data;

import java.io.Serializable;
import java.util.List;

public class TV implements Serializable {
	private static final long serialVersionUID = 2486476696521637555L;
	
	String name;
	String link;
	List<Specification> specifications;
	
	public TV( String name, String link, List<Specification> specifications ) {
		this.name = name;
		this.link = link;
		this.specifications = specifications;
	}
	
	public String getName() {
		return name;
	}
	public void setName( String name ) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}
	public void setLink( String link ) {
		this.link = link;
	}

	public List<Specification> getSpecifications() {
		return specifications;
	}
	public void setSpecifications( List<Specification> specifications ) {
		this.specifications = specifications;
	}
	
	/**
	 * Takes the first part after trimming and turning commas into decimal points, so 1234,5x700x50
	 * gives 1234.5. A missing spec or a part that is not a number throws.
	 */
	public float getWidth(){
		Specification spec = getSpecification("Dimensions w/o stand (WxHxD, mm)");
		return Float.parseFloat( spec.value.trim().replace(",", ".").split("x")[0] );
	}
	
	/**
	 * Takes the second part, with the same parsing and failure cases as getWidth.
	 */
	public float getHeight(){
		Specification spec = getSpecification("Dimensions w/o stand (WxHxD, mm)");
		return Float.parseFloat( spec.value.trim().replace(",", ".").split("x")[1] );
	}
	
	/**
	 * Takes the third part; a value with fewer than three parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public float getDepth(){
		Specification spec = getSpecification("Dimensions w/o stand (WxHxD, mm)");
		return Float.parseFloat( spec.value.trim().replace(",", ".").split("x")[2] );
	}
	
	/**
	 * Matches names ignoring case and returns the first hit, or null. It is package-private, and
	 * Serie uses it to read screen sizes.
	 */
	Specification getSpecification( String key ){
		Specification result = null;
		
		for( Specification s : specifications ){
			if ( s.getName().equalsIgnoreCase(key) ){
				result = s; 
				break;
			}
		}
		
		return result;
	}
}
