/*
 * Reads a JSON file from the app's private storage and turns it into a SerieList, where each Serie
 * carries its features, its spec items grouped by type and its TV models. open must run before
 * parse or getSerieList, because parsing reads the text that open buffered. getSerieList parses on
 * its first call and returns the cached list after that. Read and parse errors are printed and
 * swallowed, so a missing or malformed file gives an empty or partial list instead of an
 * exception.
 */
package br.com.zenlato.showroom2013.data;

import br.com.zenlato.showroom2013.utils.Global;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager {
	
	/**
	 * Keys looked up in the JSON objects of the database file.
	 */
	static final String FEATURES = "features";
	static final String LINK = "link";
	static final String MODELS = "models";
	static final String SPEC_ITEMS = "specItems";
	static final String SPECS = "specs";
	static final String NAME = "name";
	static final String VALUE = "value";
	static final String TYPE = "type";
	
	/**
	 * The whole file, its lines joined without separators; open sets it and parse reads it.
	 */
	private StringBuffer jsonDatabase;
	private SerieList serieList;
	
	public void open() {
		
		StringBuffer jsonBuilder = new StringBuffer();
		
    	try {
    		FileInputStream fis = Global.getContext().openFileInput( Global.DATABASE_JSON );
    		
    		BufferedReader reader = new BufferedReader( new InputStreamReader(fis) );
    		String line; 
    		
    		// readLine drops the line breaks, which JSON tolerates because whitespace between
    		// tokens is optional.
    		while( ( line = reader.readLine() ) != null ){
    			jsonBuilder.append(line);
    		}
    		fis.close();
    	} catch ( Exception e ) {
    		e.printStackTrace();
    	}
    	// Assigned even after a failed read; an empty buffer then makes the JSONArray constructor
    	// throw, and parsing yields an empty list.
    	jsonDatabase = jsonBuilder;
    }
	
	public SerieList getSerieList(){
		if ( serieList == null ){
			parse();
		}
		return serieList;
	}
	
	/**
	 * Builds a new serieList on every call, replacing the previous one.
	 */
	public void parse(){
		
		parseTVs( jsonDatabase );
    }
	
	private void parseTVs( StringBuffer jsonString ){
    	List<Serie> series = new ArrayList<Serie>();
    	
    	try {
			JSONArray jSeries = new JSONArray( jsonString.toString() );
			
			for( int i = 0; i < jSeries.length(); i++ ){
				JSONObject jSerie = jSeries.getJSONObject(i);
				Serie serie;
				
				serie = parseSerie( jSerie );
				series.add(serie);
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
    	// Built even when parsing stopped early, so it holds only the series parsed before the
    	// error.
    	serieList = new SerieList( series );
    }
    
    /**
     * Any missing key or wrongly typed value throws, which ends parsing for this series and every
     * later one in parseTVs. Features get their resource ids resolved here, spec items are grouped
     * by their type, and each model's specs are sorted.
     */
    private Serie parseSerie( JSONObject jSerie ) throws JSONException{
    	// Dados das series
    	JSONArray jFeatures = jSerie.getJSONArray( FEATURES );
		JSONArray jSpecItems = jSerie.getJSONArray( SPEC_ITEMS );
		JSONArray jModels = jSerie.getJSONArray( MODELS );
		
		List<Feature> features = new ArrayList<Feature>();
		List<TV> models = new ArrayList<TV>();
		List<Category> categories = new ArrayList<Category>();
		
		for( int j = 0; j < jFeatures.length(); j++ ){
			JSONObject jFeature = jFeatures.getJSONObject(j);
			Feature feature;
			
			feature = new Feature();
			feature.setFeatureId( jFeature.getString( NAME ) );
			feature.processFeature( Global.getContext() );
			features.add( feature );
		}
		
		for( int j = 0; j < jSpecItems.length(); j++ ){
			JSONObject jSpecItem = jSpecItems.getJSONObject(j);
			SpecItem specItem;
			
			specItem = new SpecItem( jSpecItem.getString( NAME ), jSpecItem.getString( VALUE ) );
			addToCategory( categories, jSpecItem.getString( TYPE ), specItem );
		}
		
		for( int j = 0; j < jModels.length(); j++ ){
			JSONObject jModel = jModels.getJSONObject(j);
			String name;
			String link;
			List<Specification> specs;
			TV model;
			
			name = jModel.getString( NAME );
			link = jModel.getString( LINK );
			specs = new ArrayList<Specification>();
			
			JSONArray jSpecs = jModel.getJSONArray( SPECS );
			for( int k = 0; k < jSpecs.length(); k++ ){
				JSONObject jSpec = jSpecs.getJSONObject(k);
				String sName;
				String sValue;
				Specification spec;
				
				sName = jSpec.getString( NAME );
				sValue = jSpec.getString( VALUE );
				
				spec = new Specification( sName, sValue );
				specs.add(spec);
			}
			// Puts the screen-size spec first and leaves the rest in Specification's natural
			// order.
			sortSpecs( specs );
			
			model = new TV( name, link, specs );
			models.add( model );
		}
		
		String name = jSerie.getString( NAME );
		String serieId = jSerie.getString( "serieId" );
		// The image name is the series name, and type is left empty.
		String image = name;
		String type = "";
		
		return new Serie( name, serieId, image, type, features, categories, models );
    }
    
    /**
     * Sorts by Specification's natural ordering, then moves the first spec whose name equals
     * Global.SCREEN_SIZE, ignoring case, to the front. For example, a sorted [A, B, Size, C]
     * becomes [Size, A, B, C].
     */
    private void sortSpecs( List<Specification> specs ){
    	int index = 0;
    	
    	Collections.sort( specs );
		for( Specification spec : specs ){
			if ( spec.getName().equalsIgnoreCase( Global.SCREEN_SIZE ) ){
				// The break below is required: the list changed under the for-each iterator, which
				// would throw ConcurrentModificationException on its next step.
				specs.remove( index );
				specs.add( 0, spec );
				break;
			}
			index++;
		}
    }
    
    /**
     * Finds a category by an exact, case-sensitive linear search. The first item of a new type
     * creates its Category, so categories stay in the order in which their types first appear.
     */
    private void addToCategory( List<Category> categories, String type, SpecItem specItem ){
    	
    	boolean categoryExists = false;
    	Category category = null;
    	
    	for( Category c : categories ){
    		if ( c.getName().equals(type) ){
    			categoryExists = true;
    			category = c;
    			break;
    		}
    	}
    	
    	if ( categoryExists ){
    		category.addSpecItem( specItem );
    	} else {
    		List<SpecItem> specItems = new ArrayList<SpecItem>();
    		specItems.add( specItem );
    		categories.add( new Category( type, specItems ) );
    	}
    }
}
