/*
 * Names a feature by id and resolves that id to a string resource and a drawable resource of the
 * same name in the app package. Until processFeature runs with a Context, both resource getters
 * return 0.
 */
package br.com.zenlato.showroom2013.data;

import android.content.Context;

import java.io.Serializable;

public class Feature implements Comparable<Feature>, Serializable {
	private static final long serialVersionUID = 1L;
	
	String featureId;
	/**
	 * 0 means unresolved; getIdentifier also returns 0 when no resource of that name exists.
	 */
	int descriptionRes;
	int iconRes;
	
	public Feature(){
		descriptionRes = 0;
		iconRes = 0;
	}
	
	public void setFeatureId( String feature ) {
		this.featureId = feature;
	}
	
	public String getFeatureId(){
		return featureId;
	}
	
	public int getDescriptionRes() {
		return descriptionRes;
	}
	
	public int getIconRes() {
		return iconRes;
	}
	
	public void processFeature( Context context ) {
		descriptionRes = context.getResources().getIdentifier( featureId, "string", context.getPackageName() );
		iconRes = context.getResources().getIdentifier( featureId, "drawable", context.getPackageName() );
	}

	@Override
	public int compareTo(Feature another) {
		// Orders features by id and throws if either id is null.
		return featureId.compareTo( another.featureId );
	}

}
