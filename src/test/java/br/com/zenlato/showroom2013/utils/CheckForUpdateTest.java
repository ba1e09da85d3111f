package br.com.zenlato.showroom2013.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.TestContent;
import br.com.zenlato.showroom2013.activities.SplashActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import showroom.stubs.StubServers;

/** The splash's update check against the stand-in version service on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CheckForUpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServers server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Serves a newer version than the manifest's 1.0 and starts the splash. */
	private SplashActivity splashWithNewerVersion() throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "version").toPath(), "1.1\n".getBytes());
		server = StubServers.start(dir);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestContent.runTasks();
		return splash;
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionHoldsSplashUntilCancel() throws Exception {
		SplashActivity splash = splashWithNewerVersion();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals(splash.getString(R.string.dialog_title), shadowOf(update).getTitle().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertSame(update, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(splash).getNextStartedActivity());

		click(update, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(update.isShowing());
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		assertNotNull(terms.findViewById(R.id.check));
	}

	@Test
	public void okOpensStorePage() throws Exception {
		SplashActivity splash = splashWithNewerVersion();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=br.com.zenlato.showroom2013", store.getDataString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void sameVersionOrNoServiceShowsNothing() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestContent.runTasks();
		assertNull(ShadowDialog.getLatestDialog());

		server = StubServers.start(TestContent.CONTENT);
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestContent.runTasks();
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.check));
	}
}
