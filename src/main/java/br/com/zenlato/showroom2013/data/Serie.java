/*
 * Groups one series' name, id, features, spec categories and TV models. From these it derives
 * asset file names and each model's screen size, which it reads from the spec named by
 * Global.SCREEN_SIZE. The lists are held by reference, not copied.
 */
package br.com.zenlato.showroom2013.data;

import android.content.Context;

import br.com.zenlato.showroom2013.utils.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Serie implements Serializable {
	private static final long serialVersionUID = 165939011333529559L;
	
	String name;
	String serieId;
	String image;
	String type;
	List<Feature> features;
	List<Category> techSpecs;
	List<TV> tv;
	
	public Serie( String name, String serieId, String image, String type, List<Feature> features, List<Category> techSpecs, List<TV> tv ) {
		this.name = name;
		this.image = image;
		this.type = type;
		this.features = features;
		this.techSpecs = techSpecs;
		this.serieId = serieId;
		this.tv = tv;
	}
	
	public String getName() {
		return name;
	}
	public void setName( String name ) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage( String image ) {
		this.image = image;
	}
	public String getType() {
		return type;
	}
	public void setType( String type ) {
		this.type = type;
	}
	public List<Feature> getFeatures() {
		return features;
	}
	public void setFeatures( List<Feature> features ) {
		this.features = features;
	}
	public List<Category> getTechSpecs() {
		return this.techSpecs;
	}
	public void setTechSpecs( List<Category> techSpecs ) {
		this.techSpecs = techSpecs;
	}
	public List<TV> getTVs() {
		return this.tv;
	}
	public void setTVs( List<TV> tvs ) {
		this.tv = tvs;
	}
	public String getSerieId() {
		return serieId;
	}
	public void setSerieId( String serieId ) {
		this.serieId = serieId;
	}
	
	/*
	 * Return the list of available tv sizes
	 * 
	 */
	public ArrayList<Integer> getTVsSize(){
		// Strips the inch marks before parsing, so a value of 55" gives 55. A model without the
		// spec, or with any other non-digit text, throws. Results follow the order of the tv list.
		ArrayList<Integer> result = new ArrayList<Integer>(tv.size());
		
		for( TV t : tv ){
			int size = Integer.parseInt( t.getSpecification(Global.SCREEN_SIZE).getValue().replace("\"", "") );
			result.add(size);
		}
		return result;
	}
	
	/*
	 * Method to get TV passing its size
	 * 
	 */
	public TV getTVBySize(int size){
		// Parses sizes the same way as getTVsSize, so the same inputs throw. Returns the first
		// model with that size, or null if none matches.
		TV result = null;
		for(TV t : tv){
			int tvSize = Integer.parseInt( t.getSpecification(Global.SCREEN_SIZE).getValue().replace("\"", "") );
			if(tvSize == size){
				result = t;
				break;
			}
		}
		return result;
	}
	
	public void processFeatureList( Context context ){
		// Resolves the resource ids of every feature again against the given Context.
		for( Feature f : features ){
			f.processFeature( context );
		}
	}
	
	public String getFilename( FileType filetype ){
		String name = null;
		// Builds prefix + serieId + extension for each type; JSON ignores the series and returns
		// the shared database name. A null filetype throws when the switch reads it.
		switch( filetype ) {
			case OBJ:
				name = Global.OBJ_PREFIX + serieId + Global.OBJ;
				break;
			case TITLE:
				name = Global.TITLE_PREFIX + serieId + Global.JPG;
				break;
			case TEXTURE_VUFORIA:
				name = Global.AR_PREFIX + serieId + Global.JPG;
				break;
			case TEXTURE_JPCT:
				name = Global.JPCT_PREFIX + serieId + Global.JPG;
				break;
			case JSON:
				name = Global.DATABASE_JSON;
				break;
			case COVERFLOW:
				name = Global.COVERFLOW_PREFIX + serieId + Global.JPG;
				break;
			// Reached only by constants that have no case above; they get null.
			default:
				break;
		}
		return name;
	}
}
