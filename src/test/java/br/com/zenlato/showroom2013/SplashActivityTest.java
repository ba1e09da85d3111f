package br.com.zenlato.showroom2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.zenlato.showroom2013.activities.MainMenuActivity;
import br.com.zenlato.showroom2013.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private SplashActivity startSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestContent.runTasks();
		// One second of looper time lets the splash delay pass, so either the terms dialog or the
		// menu appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return splash;
	}

	/**
	 * The preferences file that holds legal_terms_accepted and tracker_button.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
	}

	@Test
	public void firstStartShowsTheTermsAndOnlyATickedAgreeOpensTheMenu() {
		SplashActivity splash = startSplash();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		ShadowWebView web = shadowOf((android.webkit.WebView) terms.findViewById(R.id.terms));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Terms of use"));

		((Button) terms.findViewById(R.id.agree)).performClick();
		// Agree without the tick only shows the scroll hint toast: the dialog stays and nothing
		// starts.
		TextView hint = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage);
		assertEquals(splash.getString(R.string.legal_term_scroll), hint.getText().toString());
		assertTrue(terms.isShowing());
		assertNull(shadowOf(splash).getNextStartedActivity());

		((CheckBox) terms.findViewById(R.id.check)).setChecked(true);
		((Button) terms.findViewById(R.id.agree)).performClick();
		// Only a ticked agree stores the acceptance, and then the menu starts and the splash
		// finishes.
		assertTrue(prefs().getBoolean("legal_terms_accepted", false));
		assertEquals(MainMenuActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeAndBackKeepsOneTermsDialogWithItsTick() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		TestContent.runTasks();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Dialog terms = ShadowDialog.getLatestDialog();
		((CheckBox) terms.findViewById(R.id.check)).setChecked(true);

		// Home and back take the activity through stop and restart. The same terms dialog must
		// stay with its tick, and no second one may be shown.
		controller.pause().stop().restart().start().resume();
		TestContent.runTasks();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Since getLatestDialog returns this same dialog, no new terms dialog was created.
		assertSame(terms, ShadowDialog.getLatestDialog());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		((Button) terms.findViewById(R.id.agree)).performClick();
		assertTrue(prefs().getBoolean("legal_terms_accepted", false));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void disagreeClosesTheApp() {
		SplashActivity splash = startSplash();
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.disagree)).performClick();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Disagree leaves the flag unset, so the next start shows the terms again.
		assertFalse(prefs().getBoolean("legal_terms_accepted", false));
	}

	@Test
	public void laterStartGoesStraightToTheMenu() {
		// With the flag stored, the delay goes straight to the menu and no dialog is ever created.
		prefs().edit().putBoolean("legal_terms_accepted", true).commit();
		SplashActivity splash = startSplash();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MainMenuActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
