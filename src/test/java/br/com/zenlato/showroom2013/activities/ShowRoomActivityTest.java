/*
 * Drives the 3D showroom through its renderer by hand and checks what it shows and what it starts.
 * The tests cover the hexagon textures for title and features, the TV object in the jPCT world,
 * turning by tap and drag, and serie changes with a shrink-and-grow animation. They also cover the
 * menu page that starts the spec, compare and AR activities, the two-TV comparison and its
 * undoing, overlay layout, and the tutorial steps. Static state (the field master, jPCT's texture
 * manager, the global TV ids) is reset before each test so nothing from an earlier test's world
 * carries over.
 */
package br.com.zenlato.showroom2013.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.TestContent;
import br.com.zenlato.showroom2013.activities.ShowRoomActivity.ExecutionState;
import br.com.zenlato.showroom2013.activities.ShowRoomActivity.TutorialState;
import br.com.zenlato.showroom2013.utils.Global;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The 3D showroom as the cover flow starts it. No GL thread runs under Robolectric (the
 * GLSurfaceView's thread waits for a surface that never comes), so the tests play the host:
 * onSurfaceChanged with the surface size, then onDrawFrame per frame.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowRoomActivityTest {
	/**
	 * The surface size handed to onSurfaceChanged; it is also the screen rectangle that
	 * assertApart checks every control against.
	 */
	private static final int W = 800, H = 480;
	private ActivityController<ShowRoomActivity> controller;
	private ShowRoomActivity activity;

	@Before
	public void setUp() throws Exception {
		TestContent.install();
		// master is static on ShowRoomActivity; clearing it keeps any instance from an earlier
		// test in the same process out of this one.
		Field master = ShowRoomActivity.class.getDeclaredField("master");
		master.setAccessible(true);
		master.set(null, null);
		// TextureManager's static instance holds textures by name across tests; clearing it keeps
		// textures registered by an earlier test from satisfying containsTexture here.
		Field textures = TextureManager.class.getDeclaredField("instance");
		textures.setAccessible(true);
		textures.set(null, null);
		// Both world ids are reset so an id left by an earlier test cannot match an object in this
		// world.
		Global.tvID = 0;
		Global.compareTvID = 0;
	}

	/**
	 * getDeclaredField looks only at the object's own class, so a field declared in a superclass
	 * is not found and NoSuchFieldException is thrown.
	 */
	private static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Starts the showroom as the cover flow does; tutorialDone null leaves the stored flag. */
	private void open(Boolean tutorialDone) {
		Context app = RuntimeEnvironment.getApplication();
		if (tutorialDone != null)
			app.getSharedPreferences(Global.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putBoolean(Global.TUTORIAL3D, tutorialDone).commit();
		Intent intent = new Intent(app, ShowRoomActivity.class).putExtra("serie_name", "LA6600 Series");
		controller = Robolectric.buildActivity(ShowRoomActivity.class, intent).setup();
		activity = controller.get();
		// With no GL thread, the test reports the surface size itself before any frame is drawn;
		// tests that project objects to the screen depend on this step.
		activity.renderer.onSurfaceChanged(null, W, H);
	}

	/**
	 * Draws frames until the execution state reaches the target, stopping after 200 frames so a
	 * state that never comes fails at the assertion instead of looping. The count it returns lets
	 * callers check that an animation took several frames.
	 */
	private int frames(ExecutionState until) {
		int n = 0;
		do {
			activity.renderer.onDrawFrame(null);
			n++;
		} while (activity.getExecutionState() != until && n < 200);
		assertEquals(until, activity.getExecutionState());
		return n;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Opens the menu page if it is closed and presses the button; returns what it started. */
	private Intent menu(int id, Class<?> started) {
		// Child 0 of the flipper is the page with the menu closed, so the menu button is pressed
		// first only then.
		if (ShowRoomActivity.flipper.getDisplayedChild() == 0)
			click(R.id.menu);
		click(id);
		// The button starts its activity for a result; the recorded intent is returned so it can
		// be passed back to receiveResult.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(started.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The started activity finishes with a result; the showroom resumes and gets its surface. */
	private void returns(Intent started, int resultCode, Intent data) {
		// Follows the order of a real return: pause and stop while the other activity is on top,
		// deliver the result, then restart and resume. The surface size is reported again because
		// a resumed GL view gets a new surface.
		controller.pause().stop();
		shadowOf(activity).receiveResult(started, resultCode, data);
		controller.restart().resume();
		activity.renderer.onSurfaceChanged(null, W, H);
	}

	private static Intent serie(String name) {
		return new Intent().putExtra("serie", name);
	}

	private SimpleVector at(Object3D o) throws Exception {
		// The object's centre is projected through the activity's frame buffer fb, so touches land
		// on the object wherever the camera places it.
		return Interact2D.projectCenter3D2D((FrameBuffer) get(activity, "fb"), o);
	}

	private void touch(int action, float x, float y) throws Exception {
		View gl = (View) get(activity, "mGLView");
		// The event has down time and event time 0 and no meta state; it is sent straight to the
		// GL view's touch handling.
		gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(Object3D o) throws Exception {
		SimpleVector p = at(o);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
	}

	private void drag(Object3D o, float dx) throws Exception {
		SimpleVector p = at(o);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		// A single MOVE of dx pixels sits between DOWN and UP. The touch test expects a 150-pixel
		// drag to turn the TV by 1.5 radians, that is 0.01 radian per pixel.
		touch(MotionEvent.ACTION_MOVE, p.x + dx, p.y);
		touch(MotionEvent.ACTION_UP, p.x + dx, p.y);
	}

	/** The angle (radians) of the rotation that takes an object's rotation "from" to "to". */
	private static double turn(float[] from, Object3D o) throws Exception {
		float[] to = (float[]) get(o, "rotation");
		// The sum of element-wise products of two rotation matrices equals the trace of the
		// relative rotation, and the angle is acos((trace − 1) / 2). The clamp to [−1, 1] keeps
		// float error from making acos return NaN. Example: identical matrices give trace 3 and
		// angle 0, and a quarter turn about one axis gives trace 1 and angle π/2. The first nine
		// entries are read as a 3x3 matrix, row by row.
		double trace = 0;
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				trace += to[i * 3 + j] * from[i * 3 + j];
		return Math.acos(Math.max(-1, Math.min(1, (trace - 1) / 2)));
	}

	private static float[] rotation(Object3D o) throws Exception {
		// Cloned, so that later frames writing into the object's array do not alter the snapshot.
		return ((float[]) get(o, "rotation")).clone();
	}

	private static Object texture(Object3D o) throws Exception {
		// The texture field holds a texture name, which the tests compare with the names the
		// activity assigns.
		return get(o, "texture");
	}

	@Test
	public void showroomOpens() throws Exception {
		// true stores the tutorial as done, so no tutorial step gets in the way of the checks.
		open(true);
		assertEquals(ExecutionState.TVDISPLAY, activity.getExecutionState());
		// hexagon[1] carries the serie title, and hexagon[6] to hexagon[11] carry its six features
		// in the order listed.
		assertEquals("LA6600 Series_title", texture(activity.hexagon[1]));
		String[] features = {"cinema_screen", "smart_share", "magic_remote", "time_machine", "lg_cloud", "cinema_3d"};
		for (int i = 0; i < 6; i++)
			assertEquals(features[i], texture(activity.hexagon[6 + i]));
		// tv is the array tvList holds for the first serie, and tv[0] is the object registered in
		// the world under Global.tvID.
		assertSame(activity.tvList.get(0), activity.tv);
		assertEquals("textura_LA6600 Series", texture(activity.tv[0]));
		assertSame(activity.tv[0], activity.world.getObject(Global.tvID));
		assertTrue(TextureManager.getInstance().containsTexture("textura_LA6600 Series"));
		ProgressDialog progress = (ProgressDialog) get(activity, "progressDialog");
		// The progress dialog stays open until the first frame is drawn.
		assertTrue(progress.isShowing());

		float[] r = rotation(activity.tv[0]);
		activity.renderer.onDrawFrame(null);
		assertFalse(progress.isShowing());
		// One frame with no touch turns the TV by one degree.
		assertEquals(Math.toRadians(1), turn(r, activity.tv[0]), 1e-3);
	}

	@Test
	public void touchTurnsTheTvAndOpensFeatures() throws Exception {
		open(true);
		activity.renderer.onDrawFrame(null);
		Object3D tv = activity.tv[0];
		tap(tv);
		// After a tap the TV stops, so the next frame turns it by 0; a second tap makes frames
		// turn it one degree again.
		float[] r = rotation(tv);
		activity.renderer.onDrawFrame(null);
		assertEquals(0, turn(r, tv), 1e-3);
		tap(tv);
		activity.renderer.onDrawFrame(null);
		assertEquals(Math.toRadians(1), turn(r, tv), 1e-3);
		r = rotation(tv);
		drag(tv, 150);
		// The drag turns the TV by 1.5 radians from the touch events alone, with no frame drawn in
		// between.
		assertEquals(1.5, turn(r, tv), 1e-3);

		// hexagon[7] is the second feature, smart_share. Its dialog shows the feature text and
		// icon and hides the next arrow until a touch on the GL view closes it.
		tap(activity.hexagon[7]);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.smart_share),
				((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
		assertEquals(R.drawable.smart_share_icon,
				shadowOf(((ImageView) dialog.findViewById(R.id.dialogImage)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, ShowRoomActivity.next.getVisibility());
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, ShowRoomActivity.next.getVisibility());

		tap(activity.hexagon[11]);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.cinema_3d),
				((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
		// The dialog's own button also closes it, and the arrows show again.
		dialog.findViewById(R.id.dialogButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, ShowRoomActivity.previous.getVisibility());
	}

	/**
	 * Checks one serie change. One frame shrinks the current TV, more than five frames reach
	 * CHANGETV, and then the new TV grows strictly every frame over more than five steps, back to
	 * display at scale 0.07. The old object leaves the world, the new one sits under Global.tvID,
	 * and the title and third feature (hexagon[8]) follow the new serie.
	 */
	private void change(int arrow, String serie, int position, String thirdFeature) throws Exception {
		// Saved before the click, because Global.tvID is moved to the new TV's object during the
		// change.
		int oldID = Global.tvID;
		click(arrow);
		float scale = activity.tv[0].getScale();
		activity.renderer.onDrawFrame(null);
		assertTrue(activity.tv[0].getScale() < scale);
		assertTrue(frames(ExecutionState.CHANGETV) > 5);
		// The new TV grows in frame by frame, not at once to its full size.
		float grown = 0;
		int steps = 0;
		do {
			activity.renderer.onDrawFrame(null);
			assertTrue(activity.tv[0].getScale() > grown);
			grown = activity.tv[0].getScale();
			steps++;
		} while (activity.getExecutionState() == ExecutionState.CHANGETV);
		assertTrue(steps > 5);
		assertEquals(ExecutionState.TVDISPLAY, activity.getExecutionState());
		assertSame(activity.tvList.get(position), activity.tv);
		assertEquals(0.07f, activity.tv[0].getScale(), 1e-6);
		assertEquals("textura_" + serie, texture(activity.tv[0]));
		assertSame(activity.tv[0], activity.world.getObject(Global.tvID));
		assertNull(activity.world.getObject(oldID));
		assertEquals(serie + "_title", texture(activity.hexagon[1]));
		assertEquals(thirdFeature, texture(activity.hexagon[8]));
		assertFalse(((ProgressDialog) get(activity, "progressDialog")).isShowing());
	}

	@Test
	public void arrowsChangeTheSeriesAndWrap() throws Exception {
		open(true);
		activity.renderer.onDrawFrame(null);
		// Series run LA6600 (0), LA7400 (1) and LA8600 (2). Next from 0 gives 1, previous gives
		// back 0, previous from 0 wraps to 2, and next from 2 wraps to 0. Each serie's third
		// feature differs, which shows the hexagons were retextured.
		change(R.id.changeTV_next, "LA7400 Series", 1, "magic_remote1");
		change(R.id.changeTV_previous, "LA6600 Series", 0, "magic_remote");
		change(R.id.changeTV_previous, "LA8600 Series", 2, "smart_share");
		change(R.id.changeTV_next, "LA6600 Series", 0, "magic_remote");
	}

	@Test
	public void menuFlipsAndStartsSpecCompareAndAr() throws Exception {
		open(true);
		activity.renderer.onDrawFrame(null);
		click(R.id.menu);
		// The menu button toggles the flipper between page 0 and page 1.
		assertEquals(1, ShowRoomActivity.flipper.getDisplayedChild());
		click(R.id.menu);
		assertEquals(0, ShowRoomActivity.flipper.getDisplayedChild());

		Intent spec = menu(R.id.spec_btn, SpecActivity.class);
		assertEquals("LA6600 Series", spec.getStringExtra("serie_name"));
		returns(spec, Activity.RESULT_OK, null);
		assertEquals(ExecutionState.TVDISPLAY, activity.getExecutionState());

		Intent compare = menu(R.id.compare_btn, CompareActivity.class);
		assertEquals("LA6600 Series", compare.getStringExtra("serie_name"));
		returns(compare, Activity.RESULT_CANCELED, null);
		assertEquals(ExecutionState.TVDISPLAY, activity.getExecutionState());

		Intent ar = menu(R.id.ar_btn, ARActivity.class);
		// The AR view gets the serie as an int taken from its name, and the list of TV sizes.
		assertEquals(6600, ar.getIntExtra("serie", 0));
		assertEquals(Arrays.asList(42, 47, 55), ar.getIntegerArrayListExtra("tv_sizes"));
	}

	@Test
	public void backFromTheArViewChangesToItsSeries() throws Exception {
		open(true);
		activity.renderer.onDrawFrame(null);
		Intent ar = menu(R.id.ar_btn, ARActivity.class);
		// Both flags are stored and the static AR tutorial state is cleared, so the AR view opens
		// with no tracker popup and no tutorial.
		activity.settings.edit().putBoolean(Global.NO_MORE_TRACKER_POPUP, true).putBoolean(Global.TUTORIAL_AR, true).commit();
		ARActivity.TUTORIAL_AR_STATE = false;
		ActivityController<ARActivity> arView = Robolectric.buildActivity(ARActivity.class, ar).setup();
		TestContent.runTasks();
		// Next in the AR view moves it to the following serie; Back then returns that choice, and
		// the showroom, once resumed, animates to LA7400.
		arView.get().findViewById(R.id.next).performClick();
		arView.get().onBackPressed();
		// The result code and intent are taken from the AR activity's shadow and fed back exactly
		// as it set them.
		returns(ar, shadowOf(arView.get()).getResultCode(), shadowOf(arView.get()).getResultIntent());
		arView.pause().stop().destroy();
		frames(ExecutionState.TVDISPLAY);
		assertSame(activity.tvList.get(1), activity.tv);
		assertEquals("textura_LA7400 Series", texture(activity.tv[0]));
		assertEquals("LA7400 Series_title", texture(activity.hexagon[1]));
	}

	@Test
	public void comparisonShowsBothTvsAndTurnsBack() throws Exception {
		open(true);
		activity.renderer.onDrawFrame(null);
		// A compare result naming LA7400 starts ANIMATION2, and more than 30 frames pass before
		// COMPARISON. The second TV comes from tvList index 1 and sits under Global.compareTvID.
		// Its title goes to hexagon[2] and its third feature to hexagon[14], magic_remote1 as for
		// LA7400 in the arrow test.
		returns(menu(R.id.compare_btn, CompareActivity.class), Activity.RESULT_OK, serie("LA7400 Series"));
		assertEquals(ExecutionState.ANIMATION2, activity.getExecutionState());
		assertTrue(frames(ExecutionState.COMPARISON) > 30);
		assertSame(activity.tvList.get(1), activity.compareTV);
		assertSame(activity.tv[0], activity.world.getObject(Global.tvID));
		assertSame(activity.compareTV[0], activity.world.getObject(Global.compareTvID));
		assertEquals("LA7400 Series_title", texture(activity.hexagon[2]));
		assertEquals("magic_remote1", texture(activity.hexagon[14]));

		// Changing the left TV opens the picker with the right-hand serie to leave out. The LA8600
		// result replaces the left TV at once, with no frames drawn, and LA6600's object leaves
		// the world.
		Intent left = menu(R.id.changeTV_btn, CompareActivity.class);
		assertEquals("LA7400 Series", left.getStringExtra("serie_name"));
		returns(left, Activity.RESULT_OK, serie("LA8600 Series"));
		assertSame(activity.tvList.get(2), activity.tv);
		assertSame(activity.tv[0], activity.world.getObject(Global.tvID));
		assertNull(activity.world.getObject(activity.tvList.get(0)[0].getID()));
		assertEquals("LA8600 Series_title", texture(activity.hexagon[1]));

		// Changing the right TV opens the picker leaving out the left serie, LA8600. The LA6600
		// result becomes the compared TV and the state stays COMPARISON.
		Intent right = menu(R.id.changeCompareTV_btn, CompareActivity.class);
		assertEquals("LA8600 Series", right.getStringExtra("serie_name"));
		returns(right, Activity.RESULT_OK, serie("LA6600 Series"));
		assertSame(activity.tvList.get(0), activity.compareTV);
		assertSame(activity.compareTV[0], activity.world.getObject(Global.compareTvID));
		assertEquals("LA6600 Series_title", texture(activity.hexagon[2]));
		assertEquals(ExecutionState.COMPARISON, activity.getExecutionState());

		// Both the spec comparison and the differences screen receive the left serie first and the
		// right serie second.
		Intent specs = menu(R.id.tec_spec_btn, CompareSpecsActivity.class);
		assertEquals("LA8600 Series", specs.getStringExtra("serie_name"));
		assertEquals("LA6600 Series", specs.getStringExtra("compare_serie_name"));
		returns(specs, Activity.RESULT_OK, null);
		Intent differences = menu(R.id.differ_btn, MainDifferences.class);
		assertEquals("LA8600 Series", differences.getStringExtra("tv1Serie"));
		assertEquals("LA6600 Series", differences.getStringExtra("tv2Serie"));
		returns(differences, Activity.RESULT_OK, null);
		assertEquals(ExecutionState.COMPARISON, activity.getExecutionState());

		// The first Back animates back to a single TV and removes the compared one from the world.
		// The second Back starts MainActivity and finishes the showroom.
		activity.onBackPressed();
		frames(ExecutionState.TVDISPLAY);
		assertNull(activity.world.getObject(Global.compareTvID));
		assertSame(activity.tv[0], activity.world.getObject(Global.tvID));
		activity.onBackPressed();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** The views lie apart, each whole on the screen. */
	private void assertApart(int... ids) {
		// Idling lets pending layout finish before window positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		Rect[] bounds = new Rect[ids.length];
		for (int i = 0; i < ids.length; i++) {
			View v = activity.findViewById(ids[i]);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			bounds[i] = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
			// Each view must be shown and lie wholly inside the W by H screen. Rect.intersects is
			// strict, so views that only share an edge still count as apart.
			assertTrue(v.isShown() && new Rect(0, 0, W, H).contains(bounds[i]));
			for (int j = 0; j < i; j++)
				assertFalse(bounds[j] + " " + bounds[i], Rect.intersects(bounds[j], bounds[i]));
		}
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land")
	public void overlayControlsDoNotCoverEachOther() throws Exception {
		open(true);
		activity.renderer.onDrawFrame(null);
		assertApart(R.id.changeTV_previous, R.id.changeTV_next, R.id.menu);
		click(R.id.menu);
		// The menu's tutorial button restarts the tutorial, adding its text box and icon to the
		// controls that must not overlap.
		click(R.id.tutorial_btn);
		activity.renderer.onDrawFrame(null);
		assertApart(R.id.changeTV_previous, R.id.changeTV_next, R.id.menu, R.id.tutorialLayout, R.id.icon);
	}

	@Test
	public void tutorialFollowsTheUser() throws Exception {
		// false stores the tutorial as not done, so it starts at its first step on opening.
		open(false);
		activity.renderer.onDrawFrame(null);
		TextView text = (TextView) activity.findViewById(R.id.tutorialText);
		assertEquals(TutorialState.TOUCH_TV, activity.tutorialState);
		assertEquals(activity.getString(R.string.tutorial_touch_tv), text.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorialLayout).getVisibility());
		// Each user action moves the tutorial one step: tap to DRAG_TV, drag to TOUCH_ARROWS,
		// arrow to TOUCH_FEATURES, closing a feature dialog to TOUCH_MENU, and the menu to END.
		tap(activity.tv[0]);
		assertEquals(TutorialState.DRAG_TV, activity.tutorialState);
		drag(activity.tv[0], 150);
		assertEquals(TutorialState.TOUCH_ARROWS, activity.tutorialState);
		click(R.id.changeTV_next);
		assertEquals(TutorialState.TOUCH_FEATURES, activity.tutorialState);
		// The arrow started a serie change; the test waits until the TV is displayed again before
		// tapping a feature.
		frames(ExecutionState.TVDISPLAY);
		tap(activity.hexagon[7]);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(TutorialState.TOUCH_MENU, activity.tutorialState);
		assertEquals(activity.getString(R.string.tutorial_touch_menu), text.getText().toString());
		click(R.id.menu);
		assertEquals(TutorialState.END, activity.tutorialState);
		assertEquals(View.GONE, activity.findViewById(R.id.tutorialLayout).getVisibility());
		// Reaching END hides the tutorial and stores it as done.
		assertTrue(activity.settings.getBoolean(Global.TUTORIAL3D, false));
	}

	@Test
	public void skippedTutorialIsStoredAndRestartsFromTheMenu() throws Exception {
		open(false);
		activity.renderer.onDrawFrame(null);
		// Each skip advances exactly one state in declaration order. Five skips from the first
		// state pass through the other five, and the stored flag is then set.
		for (TutorialState next : Arrays.copyOfRange(TutorialState.values(), 1, 6)) {
			click(R.id.skipTutorial);
			assertEquals(next, activity.tutorialState);
		}
		assertTrue(activity.settings.getBoolean(Global.TUTORIAL3D, false));
		activity.onBackPressed();

		// null leaves the stored flag as the skips left it, so the reopened showroom starts at END
		// with the tutorial hidden, until the menu's tutorial button starts it again at TOUCH_TV.
		open(null);
		activity.renderer.onDrawFrame(null);
		assertEquals(TutorialState.END, activity.tutorialState);
		assertEquals(View.GONE, activity.findViewById(R.id.tutorialLayout).getVisibility());
		click(R.id.menu);
		click(R.id.tutorial_btn);
		assertEquals(TutorialState.TOUCH_TV, activity.tutorialState);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorialLayout).getVisibility());
	}
}
