/*
 * Drives one full start of the app for inspection rather than for assertions. It starts the
 * content servers, builds whatever activity the manifest marks as launcher, and drains background
 * tasks before and after two seconds of main-looper time. It then gathers the activity window plus
 * each dialog still showing. The texts of those windows go to standard output, and the windows are
 * drawn into one PNG with each dialog centred over the activity.
 */
package br.com.zenlato.showroom2013;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import showroom.stubs.StubServers;

/**
 * The app's start, run as its host runs it (README: mvn -q -B test -Dtest=AppStart): with the
 * stand-in servers serving stubs/content on this machine, it launches the manifest's launcher
 * activity, lets the splash delay pass, prints the texts on the screen and writes the screen to
 * target/start.png. Not one of the tests: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServers servers = StubServers.start(TestContent.CONTENT);
		// The servers are stopped in finally, so a start that throws does not leave them running
		// for later runs.
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The activity class comes from the launch intent, so the run follows whatever the
			// manifest declares instead of a fixed class.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			TestContent.runTasks();
			// idleFor advances the paused looper's clock by two seconds so delayed posts such as
			// the splash timer fire; the runTasks calls around it drain AsyncTasks started before
			// the delay and those started by what the delay set off.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			TestContent.runTasks();

			List<View> windows = new ArrayList<View>();
			windows.add(activity.getWindow().getDecorView());
			// Only dialogs still showing count; ones already dismissed would otherwise be drawn
			// over the screen.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing()) {
					windows.add(d.getWindow().getDecorView());
				}
			}
			System.out.println("== " + launcher.getSimpleName() + " ==");
			for (View w : windows) {
				printTexts(w);
			}

			View screen = windows.get(0);
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(shot);
			for (View w : windows) {
				canvas.save();
				// Each window is shifted by half the size difference so it lands centred on the
				// activity-sized bitmap. For example, a 400x200 dialog on an 800x480 screen is
				// drawn from (200, 140); the decor view itself gets an offset of 0.
				canvas.translate((screen.getWidth() - w.getWidth()) / 2f, (screen.getHeight() - w.getHeight()) / 2f);
				w.draw(canvas);
				canvas.restore();
			}
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== screen written to " + png.getAbsolutePath() + " ==");
		} finally {
			servers.stop();
		}
	}

	/**
	 * Depth-first walk over the view tree. Hidden views and their whole subtrees are skipped. A
	 * WebView prints its last loaded HTML with every tag turned into a space and runs of
	 * whitespace collapsed, a non-empty TextView (buttons included) prints its text, and a
	 * ViewGroup recurses into its children in order.
	 */
	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof WebView) {
			String html = shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
			System.out.println(html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
