/*
 * Tests the splash screen's version check against a local HTTP version service. A newer version
 * shows an update dialog that holds the splash until the user answers: Cancel leads on to the
 * terms dialog and OK opens the store page. A matching version, no service, or an answer that
 * arrives after the splash has moved on shows nothing. The server field holds the running service
 * and is stopped after each test.
 */
package br.com.zenlato.showroom2013.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.TestContent;
import br.com.zenlato.showroom2013.activities.MainMenuActivity;
import br.com.zenlato.showroom2013.activities.SplashActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Semaphore;

import showroom.stubs.StubServers;

/** The splash's update check against the stand-in version service on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CheckForUpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Null in tests that start no StubServers service, so stopServer only stops a service a test
	 * actually started.
	 */
	private StubServers server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Serves a newer version than the manifest's 1.0 and starts the splash. */
	private ActivityController<SplashActivity> splashWithNewerVersion() throws Exception {
		File dir = tmp.newFolder();
		// The served version file holds 1.1.
		Files.write(new File(dir, "version").toPath(), "1.1\n".getBytes());
		server = StubServers.start(dir);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Lets the check's pending work finish, so callers find the update dialog already shown.
		TestContent.runTasks();
		return splash;
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling runs what the click posted (dismissal, started activity, next dialog) before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionHoldsSplashUntilCancel() throws Exception {
		ActivityController<SplashActivity> controller = splashWithNewerVersion();
		SplashActivity splash = controller.get();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals(splash.getString(R.string.dialog_title), shadowOf(update).getTitle().toString());

		// 1100 ms is past the splash's delay (the last test sees the terms dialog after that
		// time), yet the update dialog must still be the latest and no activity may start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertSame(update, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Home and back while the dialog is open: the splash checks again, and no second dialog.
		controller.pause().stop().restart().start().resume();
		TestContent.runTasks();
		// The check after restart must reuse the open dialog, not stack another one over it.
		assertSame(update, ShadowDialog.getLatestDialog());

		click(update, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(update.isShowing());
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		// The terms dialog is recognised by its R.id.check view, so Cancel passes control on to
		// the normal flow.
		assertNotNull(terms.findViewById(R.id.check));
	}

	@Test
	public void okOpensStorePage() throws Exception {
		SplashActivity splash = splashWithNewerVersion().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=br.com.zenlato.showroom2013", store.getDataString());
		// OK both opens the store page for the app's package and finishes the splash.
		assertTrue(splash.isFinishing());
	}

	/**
	 * A slow version service answers "1.3" only after the splash's delay: the splash has gone on
	 * to the terms, or to the main menu and finished, and the answer shows and starts nothing.
	 */
	@Test
	public void lateAnswerShowsNothingAndStartsNothingTwice() throws Exception {
		// Starts with no permits, so each request handler blocks until the test releases one and
		// the answer arrives exactly when the test chooses.
		Semaphore answers = new Semaphore(0);
		// Binds the address of StubServers' version service, so the splash's request reaches this
		// slow server instead.
		HttpServer late = HttpServer.create(new InetSocketAddress(StubServers.HOST, StubServers.VERSION_PORT), 0);
		late.createContext("/versionmanager/showroom/version", ex -> {
			answers.acquireUninterruptibly();
			byte[] body = "1.3\n".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		late.start();
		try {
			SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			Dialog terms = ShadowDialog.getLatestDialog();
			assertNotNull(terms.findViewById(R.id.check));
			// The answer is let through only after the terms dialog is up, making it late.
			answers.release();
			TestContent.runTasks();
			// The late answer must neither replace the terms dialog nor add an update dialog.
			assertSame(terms, ShadowDialog.getLatestDialog());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// Marks the terms as accepted, so the second splash goes to the main menu instead of
			// the terms.
			RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
					.edit().putBoolean("legal_terms_accepted", true).commit();
			SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals(MainMenuActivity.class.getName(),
					shadowOf(second).getNextStartedActivity().getComponent().getClassName());
			assertTrue(second.isFinishing());
			// This second permit answers the second splash's request, which arrives after that
			// splash has finished.
			answers.release();
			TestContent.runTasks();
			assertNull(shadowOf(second).getNextStartedActivity());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// Neither splash may start anything from its late answer.
			assertNull(shadowOf(first).getNextStartedActivity());
		} finally {
			// Frees any handler still waiting for a permit, for example when an assertion failed
			// early, so no handler thread stays blocked after the server stops.
			answers.release(2);
			late.stop(0);
		}
	}

	@Test
	public void sameVersionOrNoServiceShowsNothing() throws Exception {
		// No service is running yet, so the request fails and nothing may show.
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestContent.runTasks();
		assertNull(ShadowDialog.getLatestDialog());

		// Serves the shared test content, the same-version case.
		server = StubServers.start(TestContent.CONTENT);
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestContent.runTasks();
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// After the delay the terms dialog shows, proving that the splash went on by itself.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.check));
	}
}
