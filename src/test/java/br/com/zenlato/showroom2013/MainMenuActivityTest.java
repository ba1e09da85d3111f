/*
 * Checks the main menu's buttons against the stored tracker_button preference. Without it, the
 * tracker button reads as Exit and finishes the menu, while the separate exit button is gone. With
 * the flag set, the button shows the send label and the exit button appears and finishes the menu.
 * Before each test the synced content is installed, so the menu starts from the state a finished
 * sync leaves.
 */
package br.com.zenlato.showroom2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import br.com.zenlato.showroom2013.activities.AboutActivity;
import br.com.zenlato.showroom2013.activities.MainActivity;
import br.com.zenlato.showroom2013.activities.MainMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	@Before
	public void synced() throws Exception {
		TestContent.install();
	}

	/**
	 * runTasks drains the AsyncTasks the menu may start while it is set up, so the assertions see
	 * the state after their results have been posted.
	 */
	private MainMenuActivity startMenu() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		TestContent.runTasks();
		return menu;
	}

	@Test
	public void selectOpensTheCoverFlowInfoOpensAboutAndWithoutTrackerTheButtonExits() {
		MainMenuActivity menu = startMenu();
		menu.findViewById(R.id.select).performClick();
		// getNextStartedActivity pops the oldest recorded start, so each click is matched with its
		// own intent in the order the clicks happened.
		assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.info).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		Button tracker = (Button) menu.findViewById(R.id.tracker_send);
		assertEquals(menu.getString(R.string.exit), tracker.getText().toString());
		assertEquals(View.GONE, menu.findViewById(R.id.exit).getVisibility());
		tracker.performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void withTheTrackerSetTheButtonSendsAndExitShows() {
		// The flag is written before the activity is built, so it is already stored when the menu
		// sets up its buttons during startMenu.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
				.edit().putBoolean("tracker_button", true).commit();
		MainMenuActivity menu = startMenu();
		assertEquals(menu.getString(R.string.tracker_send), ((Button) menu.findViewById(R.id.tracker_send)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.exit).getVisibility());
		menu.findViewById(R.id.exit).performClick();
		assertTrue(menu.isFinishing());
	}
}
