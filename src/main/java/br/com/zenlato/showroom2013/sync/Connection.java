/*
 * Talks HTTP to one server given by host, port and service name. loadSyncs fetches the change
 * listing for a timestamp and keeps its body in jsonBuilder. mountSyncs then parses that body into
 * Sync objects, so loadSyncs must run first on the same instance. download fetches one Request's
 * URL, and saveFile writes it into app-private storage after reading the whole body. Failures come
 * back as an empty body, -1 or false rather than as exceptions.
 */
package br.com.zenlato.showroom2013.sync;

import android.content.Context;
import android.util.Log;

import br.com.zenlato.showroom2013.utils.Global;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Connection {
	private Context context;
	String ip;
	int port;
	String service;	
	/**
	 * Body of the last loadSyncs response; it is null until loadSyncs runs, and mountSyncs then
	 * fails into its catch and returns -1.
	 */
	private StringBuilder jsonBuilder;

	public Connection(Context context, String ip, int port, String service) {
		super();
		
		this.context = context;
		this.ip = ip;
		this.port = port;
		this.service = service;
	}
	
	public String loadSyncs(int pId, String timestamp) {
		try {
			jsonBuilder = new StringBuilder();
			String urlString = "http://" + ip + ":" + port + "/" + service + "/isSync/" + pId + "/timestamp/" + timestamp;
			
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(urlString);
			
			Log.i("sync", httpGet.getURI().toString());
			
			
			HttpResponse response;
		
			response = client.execute(httpGet);
					
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					jsonBuilder.append(line);
				}
			} else {
				Log.e(Connection.class.toString(), "Failed to load sync ("+urlString+"): HTTP Error " + statusCode);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonBuilder.toString();
	}

	/**
	 * Returns the largest lastUpdate among the entries, e.g. 5, 9 and 7 give 9, or -1 for an empty
	 * array. Any parse or Sync failure returns -1 even if earlier entries were already added to
	 * syncs.
	 */
	public long mountSyncs (ArrayList<Sync> syncs) {
		long lastUpdate = -1;
		try {
			String jsonString = jsonBuilder.toString();
			JSONArray jArray = new JSONArray(jsonString);		
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject update = jArray.getJSONObject(i);
				Sync s = new Sync(update);
				syncs.add(s);

				if (s.lastUpdate > lastUpdate) {
					lastUpdate = s.lastUpdate;
				}
			}

		} catch (Exception e) {
			// A broken listing is no listing: nothing of it is downloaded.
			lastUpdate = -1;
		}

		return lastUpdate;
	}
	
	public boolean download(Request r) {
	
		boolean success = true;
		String url = r.fullPath;
		try {
			// A null stream, which comes from a non-200 reply, makes saveFile throw, so the
			// request counts as failed.
			InputStream is = openHttpConnection(url);
			saveFile(is, r);
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
	
	public void saveFile(InputStream is, Request r) throws Exception {
		FileOutputStream fos;
		String namefile;
		
		namefile = defineName(r);
		
		if (is == null) {
			throw new Exception("Input stream is null");
		}
		// Read whole before the stored file is opened, so a failed download leaves it as it was.
		byte[] data = toByteArray(is);
		fos = context.openFileOutput(namefile, Context.MODE_PRIVATE);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	/**
	 * Every JSON request is stored under the single name Global.DATABASE_JSON, so each JSON
	 * download replaces the last one; other files keep the last segment of their path.
	 */
	private String defineName(Request r) {
		String name;
		switch (r.fileType) {
			case JSON:
				name = Global.DATABASE_JSON; 
				break;
			default:
				name = r.fileName;
				break;
		}
		return name;
	}

	public FileInputStream readFile(String path) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(path);
			fis.read();
			fis.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fis;
	}

	/**
	 * Copies in 1024-byte chunks until the end of the stream and closes the input only on success;
	 * read errors are rethrown.
	 */
	private byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		try {
			while ((length = in.read(buffer)) != -1) {
			  out.write(buffer, 0, length);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		return out.toByteArray();
	}
	
	/**
	 * Returns the body stream only for HTTP 200, following redirects; any other code returns null
	 * and leaves the caller to reject it.
	 */
	private InputStream openHttpConnection(String urlStr) throws IOException {
		InputStream in = null;
		URL url = new URL(urlStr);
		
		URLConnection urlConn = url.openConnection();

		if (!(urlConn instanceof HttpURLConnection))
			throw new IOException("URL is not an Http URL");

		HttpURLConnection httpConn = (HttpURLConnection) urlConn;
		httpConn.setAllowUserInteraction(false);
		httpConn.setInstanceFollowRedirects(true);
		httpConn.setRequestMethod("GET");
		httpConn.connect();

		if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			in = httpConn.getInputStream();
		}
		return in;
	}  
}
