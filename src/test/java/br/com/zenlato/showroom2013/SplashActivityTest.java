package br.com.zenlato.showroom2013;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import br.com.zenlato.showroom2013.activities.MainMenuActivity;
import br.com.zenlato.showroom2013.activities.SplashActivity;
import br.com.zenlato.showroom2013.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Test
	public void firstStartShowsTermsAndAgreeOpensMenu() {
		assertNotNull(MainApplication.getInstance());
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		((CheckBox) d.findViewById(R.id.check)).setChecked(true);
		((Button) d.findViewById(R.id.agree)).performClick();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
	}
}
