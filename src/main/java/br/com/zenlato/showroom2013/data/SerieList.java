/*
 * Wraps the parsed list of series and looks series up by exact, case-sensitive name, with the
 * first match winning. The list is held by reference, so changes made through getSeries show here.
 */
package br.com.zenlato.showroom2013.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SerieList {
	List<Serie> serie;
	
	public SerieList( List<Serie> serie ) {
		this.serie = serie;
	}
	
	public List<Serie> getSeries() {
		return serie;
	}
	public void setSeries( List<Serie> serie ) {
		this.serie = serie;
	}
	public int size(){
		return serie.size();
	}
	
	public Serie getSerieByName( String serieName ){
		Serie result = null;
		// Stays null when no name matches.
		for( Serie s : serie ){
			if ( s.getName().equals(serieName) ){
				result = s;
				break;
			}
		}
		return result;	
	}
	
	public int getSeriePosition( String serieName ){
		// Stays -1 when no name matches.
		int result = -1;
		for( int i = 0; i < serie.size(); i++ ){
			if ( serie.get(i).getName().equals(serieName) ){
				result = i;
				break;
			}
		}
		return result;	
	}
	
	public void processSerieList( Context context ){
		for( Serie s : serie ){
			s.processFeatureList( context );
		}
			
	}

	public SerieList copyAllExceptOne(String removeSerie) {
		// The capacity assumes one match, and max keeps it from going negative for an empty list.
		// Every series with the matching name is left out, and the new list shares the same Serie
		// objects.
		List<Serie> newSerieList = new ArrayList<Serie>( Math.max( 0, serie.size() - 1 ) );
		for( Serie s : serie ) {
			if ( !s.getName().equals(removeSerie) ) {
				newSerieList.add(s);
			}
		}
		return new SerieList( newSerieList );
	}
}
