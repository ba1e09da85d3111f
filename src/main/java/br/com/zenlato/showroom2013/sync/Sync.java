/*
 * Holds one entry of the server's change listing, read from a JSON object.
 */
package br.com.zenlato.showroom2013.sync;

import br.com.zenlato.showroom2013.data.FileType;

import org.json.JSONException;
import org.json.JSONObject;

public class Sync {
	
	String path;	
	FileType fileType;
	String resourceID;
	long lastUpdate;
	int version;
	long createdTime;
	int productID;
	
	static final String PATH = "path";
	static final String FILETYPE = "fileType";
	static final String RESOURCE_ID = "resourceID";
	static final String LAST_UPDATE = "lastUpdate";
	static final String CREATED_TIME = "createdTime";
	static final String VERSION = "version";
	static final String PRODUCT_ID = "productID";
	
	/**
	 * Reads path, fileType, resourceID and lastUpdate. A missing key, a wrong type or a fileType
	 * name that FileType.valueOf does not know raises IllegalArgumentException, so mountSyncs
	 * drops the whole listing.
	 */
	public Sync(JSONObject json) {
		super();
		
		try {
			path = json.getString(PATH);
			fileType = FileType.valueOf(json.getString(FILETYPE));
			resourceID = json.getString(RESOURCE_ID);
			lastUpdate = json.getLong(LAST_UPDATE);			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
		
	}
}
