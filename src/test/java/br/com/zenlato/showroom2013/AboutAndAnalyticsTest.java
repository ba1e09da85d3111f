/*
 * Checks two app-wide behaviours under Robolectric. The about screen must hand its WebView one
 * HTML page that ends with the title, version and signature paragraph. The application object must
 * already have an analytics session open at launch, so that sending one click message logs exactly
 * one event carrying its single parameter.
 */
package br.com.zenlato.showroom2013;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import br.com.zenlato.showroom2013.activities.AboutActivity;
import br.com.zenlato.showroom2013.application.FlurryMessage;
import br.com.zenlato.showroom2013.application.MainApplication;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutAndAnalyticsTest {

	@Test
	public void aboutShowsThePageThenTitleVersionAndSignature() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The WebView shadow keeps the arguments of the last loadDataWithBaseURL call, so the test
		// reads the HTML the activity passed in rather than anything rendered.
		String html = shadowOf((WebView) about.findViewById(R.id.aboutTxt)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.startsWith("<html>"));
		assertTrue(html.endsWith("<p>TV Showroom v1.0<br>A showroom of the TV series<br>LG Electronics</p>"));
	}

	@Test
	public void startInitialisesAnalyticsAndAClickLogsOneEventWithItsParameter() {
		assertSame(MainApplication.getInstance(), org.robolectric.RuntimeEnvironment.getApplication());
		assertTrue(FlurryAgent.isSessionActive());
		ShadowLog.clear();
		MainApplication.sendClickToFlurry(MainApplication.getInstance(),
				new FlurryMessage("60LM", "Size_click", "Rotate_button_clicked"));
		// The assertions expect the event at index 1 and its end at index 2 of the agent's log
		// tag, so any extra or missing line logged before them would shift both indexes.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		assertEquals("event Rotate_button_clicked {Size_click=60LM}", logs.get(1).msg);
		assertEquals("end of event Rotate_button_clicked", logs.get(2).msg);
	}
}
