/*
 * Coordinates a sync: load asks the server for changes since the stored timestamp, turns them into
 * Request objects and keeps the newest server timestamp. The download tasks then fetch each
 * request through the same Connection. The timestamp is saved under lastSync in shared preferences
 * only after all files succeed. load must run before downloadAll or download, which use the
 * Connection it creates.
 */
package br.com.zenlato.showroom2013.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import br.com.zenlato.showroom2013.data.FileType;
import br.com.zenlato.showroom2013.utils.Global;

import java.util.ArrayList;

public class WebService {
	private ArrayList<Request> requests;
	final int NONE = -1;
	String ip;
	int port;
	String service;
		
	public WebService(Context context, String ip, int port, String service) {
		super();
		requests = new ArrayList<Request>();
		this.ip = ip;
		this.port = port;
		this.context = context;
		this.service = service;
	}

	Context context;
	Connection connection;
	
	/**
	 * Newest lastUpdate from the last load, or -1 before a successful one; setTimestamp() stores
	 * it as it is.
	 */
	long serverTimestamp = -1;
	
	ArrayList<Sync> syncs;

	public boolean hasWifi() {
		ConnectivityManager connManager;
		connManager = (ConnectivityManager) context
		    .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();	
	}
	
	public boolean hasConnection() {
		
		ConnectivityManager connManager;
		connManager = (ConnectivityManager) context
		    .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connManager.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else {
        	return ni.isConnected();
        }
		
		
	}
	
	public boolean load() {
		connection = new Connection(context, ip, port, service);

		int pId = 1;
       

		// The listing is requested for product id 1 and the stored timestamp, which is 0 on a
		// first run.
		connection.loadSyncs(pId, Long.toString(getTimestamp()));
		syncs = new ArrayList<Sync>();
		serverTimestamp = connection.mountSyncs(syncs);

		boolean loaded;

		if ((serverTimestamp == -1) || (syncs.size() == 0) ) { 
			Log.i("sync", "nothing to refresh");
			loaded = false;
			
		} else {
			loaded = true;
			mountRequests();
		}
		
		return loaded;
	}
		
	private void mountRequests() {
		for (Sync s : syncs) {
			Request request = new Request(connection, Global.SYNC_SERVICE,  s.path, s.fileType);
			// Each JSON request goes to the front, so e.g. png A, JSON B and jpg C are fetched as
			// B, A, C.
			if (s.fileType == FileType.JSON) {
				requests.add(0, request);
			} else {
				requests.add(request);
			}
		}
	}
	
	public boolean downloadAll() {
		for (Request r : requests) {
			if (!connection.download(r)) {
				return false;
			}
		}
		this.setTimestamp(serverTimestamp);
		return true;
	}

	public boolean download(Request r) {
		return connection.download(r);
	}

	public long getTimestamp() {
		// Returns 0 when no sync was ever stored, which the tasks read as a first run.
		return context.getSharedPreferences(Global.PREFS_NAME, Context.MODE_PRIVATE).getLong("lastSync", 0);
	}
	private void setTimestamp(long timestamp) {
		SharedPreferences preferences = context.getSharedPreferences(Global.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("lastSync", timestamp);
		editor.commit();
	}

	public ArrayList<Request> getRequests() {
		return requests;
	}

	public void setRequests(ArrayList<Request> requests) {
		this.requests = requests;
	}

	public void setTimestamp() {
		this.setTimestamp(serverTimestamp);
	}

	
}
