/*
 * Stand-in for the two servers the app talks to: the showroom sync service (port 8092) and the
 * version manager (port 15000). Written from the app's callers (sync.Connection, sync.Request,
 * sync.Sync, utils.CheckForUpdate); both serve one content folder on 127.0.0.1.
 *
 * Sync service:
 *   GET /showroom/isSync/{productId}/timestamp/{t}  JSON array, one object per content file
 *       changed after t (ms): path, fileType, resourceID, lastUpdate (the file's time in ms)
 *   GET /showroom/{path}                             the file's bytes, 404 when missing
 * Version service:
 *   GET /versionmanager/showroom/version             the text of the folder's file "version"
 *
 * Run by hand: java -cp target/test-classes showroom.stubs.StubServers [contentDir]
 */
package showroom.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class StubServers {
	public static final String HOST = "127.0.0.1";
	public static final int SYNC_PORT = 8092;
	public static final int VERSION_PORT = 15000;

	private static final String SYNC_PREFIX = "/showroom/";
	private static final String IS_SYNC = "isSync/";

	private final File contentDir;
	private final HttpServer sync;
	private final HttpServer version;

	private StubServers(File contentDir) throws IOException {
		this.contentDir = contentDir;
		sync = HttpServer.create(new InetSocketAddress(HOST, SYNC_PORT), 0);
		sync.createContext(SYNC_PREFIX, this::handleSync);
		version = HttpServer.create(new InetSocketAddress(HOST, VERSION_PORT), 0);
		version.createContext("/versionmanager/showroom/version", this::handleVersion);
	}

	/** Binds both services on 127.0.0.1 and starts serving contentDir. */
	public static StubServers start(File contentDir) throws IOException {
		StubServers servers = new StubServers(contentDir);
		servers.sync.start();
		servers.version.start();
		return servers;
	}

	/** Stops both services and frees their ports. */
	public void stop() {
		sync.stop(0);
		version.stop(0);
	}

	private void handleSync(HttpExchange ex) throws IOException {
		String rest = ex.getRequestURI().getPath().substring(SYNC_PREFIX.length());
		if (rest.startsWith(IS_SYNC)) {
			// {productId}/timestamp/{t}
			String[] parts = rest.substring(IS_SYNC.length()).split("/");
			send(ex, 200, listing(Long.parseLong(parts[2])).getBytes(StandardCharsets.UTF_8), "application/json");
			return;
		}
		File f = new File(contentDir, rest);
		if (fileType(rest) == null || !f.isFile()) {
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
	}

	private String listing(long since) {
		File[] files = contentDir.listFiles();
		Arrays.sort(files);
		StringBuilder json = new StringBuilder("[");
		for (File f : files) {
			String type = fileType(f.getName());
			if (type == null || !f.isFile() || f.lastModified() <= since) {
				continue;
			}
			if (json.length() > 1) {
				json.append(',');
			}
			String name = f.getName();
			String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
			json.append("{\"path\":\"").append(name)
					.append("\",\"fileType\":\"").append(type)
					.append("\",\"resourceID\":\"").append(id)
					.append("\",\"lastUpdate\":").append(f.lastModified()).append('}');
		}
		return json.append(']').toString();
	}

	/** The FileType name the app gives a content file, or null for a file that is not content. */
	private static String fileType(String name) {
		if (name.equals("database.json")) {
			return "JSON";
		} else if (name.startsWith("obj")) {
			return "OBJ";
		} else if (name.startsWith("tit")) {
			return "TITLE";
		} else if (name.startsWith("texA")) {
			return "TEXTURE_VUFORIA";
		} else if (name.startsWith("texB")) {
			return "TEXTURE_JPCT";
		} else if (name.startsWith("coverflow")) {
			return "COVERFLOW";
		}
		return null;
	}

	private void handleVersion(HttpExchange ex) throws IOException {
		File f = new File(contentDir, "version");
		if (!f.isFile()) {
			send(ex, 404, "no version".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		String v = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
		send(ex, 200, v.getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/content");
		start(dir);
		System.out.println("sync on http://" + HOST + ":" + SYNC_PORT + SYNC_PREFIX
				+ ", version on http://" + HOST + ":" + VERSION_PORT
				+ "/versionmanager/showroom/version, serving " + dir.getAbsolutePath());
	}
}
