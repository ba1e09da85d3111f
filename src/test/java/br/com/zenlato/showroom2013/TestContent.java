package br.com.zenlato.showroom2013;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import br.com.zenlato.showroom2013.utils.Global;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;

/** What the tests share: the synced content and the waiting for AsyncTasks. */
public final class TestContent {
	public static final File CONTENT = new File("stubs/content");

	private TestContent() {
	}

	/**
	 * Copies the stand-in server's content into the app's files, as a finished sync leaves it,
	 * and drops what Global cached from an earlier test of the same process.
	 */
	public static void install() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		long lastSync = 0;
		// listFiles gives null when stubs/content is missing, and the loop then throws
		// NullPointerException, so the tests run from the project root.
		for (File f : CONTENT.listFiles()) {
			Files.copy(f.toPath(), new File(app.getFilesDir(), f.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			// The newest file time is what gets stored as lastSync.
			lastSync = Math.max(lastSync, f.lastModified());
		}
		app.getSharedPreferences(Global.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putLong("lastSync", lastSync).commit();
		Global.setContext(app);
		// Global keeps the adapter and the position in statics, which outlive a test within one
		// process.
		Global.adapter = null;
		Global.initialPosition = 0;
		Global.loadDatabase();
	}

	/**
	 * Under the paused looper an AsyncTask's doInBackground runs on a real thread: waits for the
	 * pool to finish and idles the main looper until neither has work left.
	 */
	public static void runTasks() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Gives up after 20 s rather than hang on a task that never ends; the test's own
		// assertions then fail.
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The sleep gives the pool threads time to run and post their results to the main
				// looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
				|| !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
		// A last idle delivers anything posted after the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
