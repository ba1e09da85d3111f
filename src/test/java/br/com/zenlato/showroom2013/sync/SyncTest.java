/*
 * Robolectric tests of the main menu's content sync against a local HTTP server from StubServers.
 * Each test starts the server on a content folder, either TestContent.CONTENT or a temporary copy
 * it edits, builds the menu and runs TestContent.runTasks until the background sync and its
 * dialogs are done. Assertions read the dialogs, the files in the app's files dir and the lastSync
 * preference, which ends up holding the newest modification time among the synced files. Some
 * tests drive WebService directly, and stopServer stops whatever server a test left running.
 */
package br.com.zenlato.showroom2013.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.TestContent;
import br.com.zenlato.showroom2013.activities.MainMenuActivity;
import br.com.zenlato.showroom2013.data.FileType;
import br.com.zenlato.showroom2013.utils.Global;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;

import showroom.stubs.StubServers;

/** The main menu's sync against the stand-in sync server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServers server;
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The server's content files, without the version service's file. */
	private static File[] contentFiles() {
		return TestContent.CONTENT.listFiles((d, name) -> !name.equals("version"));
	}

	/** A copy of the server's content, file times kept, that a test may change. */
	private File copyContent() throws Exception {
		File dir = tmp.newFolder();
		for (File f : TestContent.CONTENT.listFiles()) {
			// COPY_ATTRIBUTES keeps modification times, so untouched files are no newer than the
			// last sync and only files a test edits count as changed.
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		}
		return dir;
	}

	private Activity startMenu() {
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	private long lastSync() {
		// 0 means no sync has finished.
		return app.getSharedPreferences(Global.PREFS_NAME, Context.MODE_PRIVATE).getLong("lastSync", 0);
	}

	private byte[] appFile(String name) throws Exception {
		return Files.readAllBytes(new File(app.getFilesDir(), name).toPath());
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartDownloadsAllContent() throws Exception {
		server = StubServers.start(TestContent.CONTENT);
		startMenu();
		TestContent.runTasks();
		// The loading dialog was shown, its text on a solid panel, and is gone.
		Dialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(loading instanceof ProgressDialog);
		View panel = (View) loading.findViewById(R.id.loadingMessage).getParent();
		// Alpha 0xFF means the panel behind the loading text is opaque.
		assertEquals(0xFF, Color.alpha(((ColorDrawable) panel.getBackground()).getColor()));
		assertFalse(loading.isShowing());
		Dialog progress = ShadowDialog.getLatestDialog();
		int n = contentFiles().length;
		// The counter reads done/total, e.g. "3/3" for three files, and the bar ends at 100.
		assertEquals(n + "/" + n, text(progress, R.id.counter));
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
		assertFalse(progress.isShowing());
		long newest = 0;
		for (File f : contentFiles()) {
			assertArrayEquals(f.getName(), Files.readAllBytes(f.toPath()), appFile(f.getName()));
			newest = Math.max(newest, f.lastModified());
		}
		// lastSync becomes the newest modification time among the downloaded files.
		assertEquals(newest, lastSync());

		// A fresh process opens the synced database when the cover flow first asks for it.
		Global.loadDatabase();
		assertEquals(3, Global.getSerieList().size());
	}

	@Test
	public void listingPutsDatabaseFirst() throws Exception {
		server = StubServers.start(TestContent.CONTENT);
		WebService ws = new WebService(app, Global.SYNC_IP, Global.SYNC_PORT, Global.SYNC_SERVICE);
		// load() fetches the listing, one request per content file, with the JSON database first.
		assertTrue(ws.load());
		assertEquals(contentFiles().length, ws.getRequests().size());
		assertEquals(FileType.JSON, ws.getRequests().get(0).fileType);
	}

	@Test
	public void laterSyncOffersAndDownloadsOnlyTheChangedFile() throws Exception {
		// Installs the content as if a previous sync had finished, which sets the lastSync that
		// later times compare against.
		TestContent.install();
		long before = lastSync();
		File dir = copyContent();
		File changed = new File(dir, "tit7400.jpg");
		byte[] fresh = Files.readAllBytes(new File(dir, "tit8600.jpg").toPath());
		// Overwrites one title with another's bytes and dates it 60 s past the last sync, so it is
		// the only newer file.
		Files.write(changed.toPath(), fresh);
		changed.setLastModified(before + 60000);
		server = StubServers.start(dir);

		startMenu();
		TestContent.runTasks();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.request_download), text(offer, R.id.message));
		offer.findViewById(R.id.ok).performClick();
		TestContent.runTasks();

		assertFalse(offer.isShowing());
		// Only the one changed file is downloaded, and lastSync moves to its time.
		assertEquals("1/1", text(ShadowDialog.getLatestDialog(), R.id.counter));
		assertArrayEquals(fresh, appFile("tit7400.jpg"));
		assertEquals(before + 60000, lastSync());
	}

	@Test
	public void laterSyncCancelKeepsContentAndNothingChangedOffersNothing() throws Exception {
		TestContent.install();
		long before = lastSync();
		server = StubServers.start(TestContent.CONTENT);
		startMenu();
		TestContent.runTasks();
		// With nothing newer on the server, no offer dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
		// Stopped before a second server starts, which needs the same port.
		server.stop();

		File dir = copyContent();
		File changed = new File(dir, "tit7400.jpg");
		Files.write(changed.toPath(), new byte[] { 1, 2, 3 });
		changed.setLastModified(before + 60000);
		server = StubServers.start(dir);
		startMenu();
		TestContent.runTasks();
		Dialog offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.cancel).performClick();
		TestContent.runTasks();

		// Cancel opens no other dialog, keeps the installed file and leaves lastSync as it was.
		assertSame(offer, ShadowDialog.getLatestDialog());
		assertFalse(offer.isShowing());
		assertArrayEquals(Files.readAllBytes(new File(TestContent.CONTENT, "tit7400.jpg").toPath()),
				appFile("tit7400.jpg"));
		assertEquals(before, lastSync());
	}

	@Test
	public void noNetworkOnFirstStartAsksRetry() throws Exception {
		server = StubServers.start(TestContent.CONTENT);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network on a first start gives the connection-failed popup; once the network
		// is back, ok retries and completes the sync.
		shadowOf(cm).setActiveNetworkInfo(null);
		startMenu();
		TestContent.runTasks();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.connection_failed), text(popup, R.id.message));

		shadowOf(cm).setActiveNetworkInfo(network);
		popup.findViewById(R.id.ok).performClick();
		TestContent.runTasks();
		assertFalse(popup.isShowing());
		assertTrue(new File(app.getFilesDir(), Global.DATABASE_JSON).exists());
		assertTrue(lastSync() > 0);
	}

	@Test
	public void serverDownOnFirstStartQuitsOnCancel() {
		// No server is started, so the first sync cannot connect, and cancel kills the process,
		// which the shadow records.
		startMenu();
		TestContent.runTasks();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.connection_failed), text(popup, R.id.message));
		popup.findViewById(R.id.cancel).performClick();
		assertFalse(popup.isShowing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void failedDownloadOnFirstStartShowsServerFailed() throws Exception {
		File dir = copyContent();
		server = StubServers.start(dir);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = pool.getCompletedTaskCount();
		Activity menu = startMenu();
		// The listing is answered; a file goes missing before its download.
		while (pool.getCompletedTaskCount() == done) {
			Thread.sleep(10);
		}
		new File(dir, "tit7400.jpg").delete();
		TestContent.runTasks();

		Dialog failed = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.server_failed), text(failed, R.id.dialogMessage));
		// A failed first sync stores no timestamp, and the dialog's button finishes the menu.
		assertEquals(0, lastSync());
		failed.findViewById(R.id.dialogButton).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void droppedDownloadKeepsNoFileAndNoTimestamp() throws Exception {
		// A sync server whose listing names the database and a title; the title's body breaks off.
		HttpServer cut = HttpServer.create(new InetSocketAddress(StubServers.HOST, Global.SYNC_PORT), 0);
		cut.createContext("/showroom/", ex -> {
			String path = ex.getRequestURI().getPath();
			// The listing names the database and one title.
			if (path.contains("isSync")) {
				byte[] list = ("[{\"path\":\"database.json\",\"fileType\":\"JSON\",\"resourceID\":\"database\",\"lastUpdate\":1000},"
						+ "{\"path\":\"tit7400.jpg\",\"fileType\":\"TITLE\",\"resourceID\":\"tit7400\",\"lastUpdate\":2000}]").getBytes();
				ex.sendResponseHeaders(200, list.length);
				ex.getResponseBody().write(list);
				ex.close();
				return;
			}
			byte[] body = Files.readAllBytes(new File(TestContent.CONTENT, path.substring("/showroom/".length())).toPath());
			boolean dropped = path.endsWith(".jpg");
			// For the title a length of 0 means chunked encoding with the JDK server; half the
			// body is written and the handler throws, so the client gets a cut-off body.
			ex.sendResponseHeaders(200, dropped ? 0 : body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body, 0, dropped ? body.length / 2 : body.length);
			os.flush();
			if (dropped) {
				throw new IOException("connection dropped");
			}
			ex.close();
		});
		cut.start();
		try {
			WebService ws = new WebService(app, Global.SYNC_IP, Global.SYNC_PORT, Global.SYNC_SERVICE);
			assertTrue(ws.load());
			// downloadAll reports failure and writes no timestamp.
			assertFalse(ws.downloadAll());
			assertEquals(0, lastSync());

			startMenu();
			TestContent.runTasks();
			assertEquals(app.getString(R.string.server_failed), text(ShadowDialog.getLatestDialog(), R.id.dialogMessage));
			assertEquals(0, lastSync());
			// The menu's sync shows the server-failed dialog and keeps no partial title file.
			assertFalse(new File(app.getFilesDir(), "tit7400.jpg").exists());
		} finally {
			// Stopped in finally with no delay so the port is free for later tests.
			cut.stop(0);
		}
	}
}
