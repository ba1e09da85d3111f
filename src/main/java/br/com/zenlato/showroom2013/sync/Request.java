/*
 * Builds the download URL and the local file name for one server path.
 */
package br.com.zenlato.showroom2013.sync;

import br.com.zenlato.showroom2013.data.FileType;

import java.net.MalformedURLException;
import java.net.URL;

public class Request {
	Connection connection;
	boolean isCompleted;
	URL url;
	FileType fileType;
	String fileName;
	String path;
	String fullPath;
	String service;

	public Request(Connection connection, String service, String path, FileType fileType) {
		super();
		this.isCompleted = false;
		this.connection = connection;
		this.path = path;
		this.fileType = fileType;
		
		this.fullPath = "http://" + connection.ip + ":" + connection.port;
		if (service != null) {
			this.service = service;
			this.fullPath += "/" + service;
		}		
		this.fullPath += "/" + path;
		
		// Takes the text after the last slash, e.g. img/cars/a.png gives a.png; a path without a
		// slash is used whole.
		fileName = path.substring(path.lastIndexOf("/") + 1, path.length());

		try {
			url = new URL(fullPath);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
