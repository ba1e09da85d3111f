/*
 * Robolectric tests for the AR view: the first-start popup and tutorial, mailing the
 * printed-marker PDF, back handling, the size, series and base controls, marker tracking with drag
 * gestures, and screenshots. setUp resets static flags on GUIManager, ARActivity and QCAR so one
 * test's values do not carry into the next, mounts external storage and opens the preferences
 * where the activity records dismissals. start builds the activity and then runs
 * TestContent.runTasks so its background start-up chain completes; startAgain first stores the
 * flags that suppress the popup and tutorial. surface drives the renderer with a proxy GL, and
 * FrameMarkersState.read reports the native state as floats indexed by that class's constants.
 */
package br.com.zenlato.showroom2013.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.TestContent;
import br.com.zenlato.showroom2013.activities.ARActivity;
import br.com.zenlato.showroom2013.activities.MainMenuActivity;
import br.com.zenlato.showroom2013.utils.Global;

import com.qualcomm.QCAR.QCAR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ARActivityTest {
	private ActivityController<ARActivity> controller;
	private ARActivity activity;
	private SharedPreferences prefs;

	/** The GL the host hands the renderer; glReadPixels fills the buffer with one colour. */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				// glReadPixels' seventh argument is the destination buffer. Any GL method
				// returning a primitive would fail when this null is unboxed, so the proxy only
				// serves calls that return void or an object.
				if (method.getName().equals("glReadPixels")) {
					ByteBuffer b = (ByteBuffer) args[6];
					while (b.hasRemaining())
						b.put((byte) 0x80);
					// The fill leaves the position at the end; rewinding lets the reader start at
					// byte 0.
					b.rewind();
				}
				return null;
			});

	@Before
	public void setUp() throws Exception {
		TestContent.install();
		GUIManager.TRACKER_FOUND = false;
		ARActivity.TUTORIAL_AR_STATE = false;
		ARActivity.KEEP_CAMERA_ON = false;
		QCAR.setMarkerInView(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Global.PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		// controller stays null when a test never built the activity; otherwise the activity is
		// taken down through pause, stop and destroy.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** Starts the AR view as the showroom's AR button does, and lets its start-up chain run. */
	private ARActivity start(String serie) {
		create(serie);
		TestContent.runTasks();
		return activity;
	}

	/** Creates the AR view; its start-up chain goes on in the background. */
	private void create(String serie) {
		ArrayList<Integer> sizes = Global.getSerieList().getSerieByName(serie).getTVsSize();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARActivity.class);
		// Takes the four characters after the two-letter prefix, so "LA6600 Series" gives "6600"
		// and the extra 6600, the number the native state later reports as SERIE.
		intent.putExtra("serie", Integer.parseInt(serie.substring(2, 6)));
		intent.putIntegerArrayListExtra("tv_sizes", sizes);
		// setup() returns once the activity is resumed, while the start-up chain it launched may
		// still be queued in the background.
		controller = Robolectric.buildActivity(ARActivity.class, intent).setup();
		activity = controller.get();
	}

	/** A later start: popup and tutorial already dismissed for good. */
	private ARActivity startAgain(String serie) {
		// commit() writes synchronously, so both flags are stored before the activity reads them.
		prefs.edit().putBoolean(Global.NO_MORE_TRACKER_POPUP, true).putBoolean(Global.TUTORIAL_AR, true)
				.commit();
		return start(serie);
	}

	private <T extends View> T view(int id) {
		// The cast is unchecked; a view of the wrong type throws ClassCastException where the
		// caller assigns it.
		return (T) activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
	}

	/**
	 * Looks only at the direct children of the content frame, where the activity adds its GL view;
	 * returns null before that view exists.
	 */
	private QCARSampleGLView glView() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof QCARSampleGLView)
				return (QCARSampleGLView) content.getChildAt(i);
		return null;
	}

	/** The renderer as GLSurfaceView's GL thread would drive it. */
	private ARRenderer surface() {
		// Reads GLSurfaceView's private mRenderer field, then calls the surface callbacks on the
		// test thread with a 480 by 320 surface before any frame is drawn.
		ARRenderer renderer = ReflectionHelpers.getField(glView(), "mRenderer");
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 320);
		return renderer;
	}

	/**
	 * One complete gesture on the GL view: down, move and up, 10 ms apart. drag(100, 100, 130,
	 * 110) moves by 30 across and 10 down.
	 */
	private void drag(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		glView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		glView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		glView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private int imageRes(int id) {
		// The shadow records which resource id the displayed drawable was created from.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartShowsPopupThenCameraOverlayAndTutorial() {
		start("LA6600 Series");
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		WebView text = (WebView) popup.findViewById(R.id.tracker_text);
		// The popup's text is loaded into a WebView as HTML data, which the shadow keeps for
		// inspection.
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("printed marker"));
		((Button) popup.findViewById(R.id.tracker_later)).performClick();
		// Dismissing the popup lets the start-up chain go on, so its tasks must run again.
		TestContent.runTasks();
		assertFalse(popup.isShowing());
		assertFalse(activity.progressDialog.isShowing());

		float[] s = FrameMarkersState.read();
		// After start-up the camera flag is 1 and the series number is 6600, taken from the intent
		// extra.
		assertEquals(1, s[FrameMarkersState.CAMERA], 0);
		assertEquals(6600, s[FrameMarkersState.SERIE], 0);
		assertEquals(3, s[FrameMarkersState.TEXTURES], 0);
		assertEquals(256, s[FrameMarkersState.TEX_WIDTH], 0);
		assertNotNull(glView());
		// The series' smallest size, 42", is selected first.
		assertEquals("42\"", text(R.id.tv_button));

		assertTrue(ARActivity.TUTORIAL_AR_STATE);
		assertEquals(activity.getString(R.string.tutorial_ar_title), text(R.id.title));
		assertEquals(View.VISIBLE, view(R.id.tuto_arrow_left).getVisibility());
		// Clicking the tutorial overlay closes it, puts the series name back in the title, hides
		// the arrows and stores TUTORIAL_AR so it stays away on later starts.
		click(R.id.tutorial);
		assertFalse(ARActivity.TUTORIAL_AR_STATE);
		assertEquals("LA6600 Series", text(R.id.title));
		assertEquals(View.INVISIBLE, view(R.id.tuto_arrow_left).getVisibility());
		assertTrue(prefs.getBoolean(Global.TUTORIAL_AR, false));
	}

	private void assertMarkerMail(Intent chooser, File pdf) {
		// The mail is wrapped in a chooser; the inner ACTION_SEND carries the subject, the body
		// and the PDF as a file Uri, and the file must have real content.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(activity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.email_body), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(pdf.length() > 500);
	}

	@Test
	public void popupSendsMarkerStoresChoiceAndMenuSendsToo() throws Exception {
		start("LA6600 Series");
		// The first start records that the marker can be sent.
		assertTrue(prefs.getBoolean(Global.TRACKER_BUTTON, false));
		Dialog popup = ShadowDialog.getLatestDialog();
		((CheckBox) popup.findViewById(R.id.do_not_display)).performClick();
		((Button) popup.findViewById(R.id.tracker_send)).performClick();
		assertFalse(popup.isShowing());
		// Checking "do not display" before sending stores NO_MORE_TRACKER_POPUP.
		assertTrue(prefs.getBoolean(Global.NO_MORE_TRACKER_POPUP, false));
		File pdf = new File(Environment.getExternalStorageDirectory(), "LGShowroom/lg_identifier_en.pdf");
		assertMarkerMail(shadowOf(activity).getNextStartedActivityForResult().intent, pdf);
		// Deleting the PDF makes the size check on the menu's mail prove the menu wrote the file
		// again.
		assertTrue(pdf.delete());

		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		TestContent.runTasks();
		Button send = (Button) menu.findViewById(R.id.tracker_send);
		assertEquals(activity.getString(R.string.tracker_send), send.getText().toString());
		send.performClick();
		// The menu starts the chooser with startActivity, while the AR popup uses
		// startActivityForResult.
		assertMarkerMail(shadowOf(menu).getNextStartedActivity(), pdf);
	}

	@Test
	public void withoutStorageSendStartsNothing() {
		// With storage unmounted the PDF cannot be written, so neither send path starts an
		// activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		start("LA6600 Series");
		Dialog popup = ShadowDialog.getLatestDialog();
		((Button) popup.findViewById(R.id.tracker_send)).performClick();
		assertFalse(popup.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		TestContent.runTasks();
		menu.findViewById(R.id.tracker_send).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void backBeforeTheViewIsUpWaitsForIt() throws Exception {
		// The tutorial is marked as seen so only the popup and the pending chain stand between the
		// test and back.
		prefs.edit().putBoolean(Global.TUTORIAL_AR, true).commit();
		// The start-up chain waits behind this task until the test lets it go.
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			create("LA6600 Series");
			// Cancelling the popup leaves the start-up chain still blocked behind the latch task.
			ShadowDialog.getLatestDialog().cancel();
			activity.onBackPressed();
			// Back is ignored while start-up is unfinished.
			assertFalse(activity.isFinishing());
		} finally {
			// Released in finally so a failed assertion does not leave the executor blocked for
			// later tests.
			hold.countDown();
		}
		TestContent.runTasks();
		activity.onBackPressed();
		// Once start-up is done, back finishes with RESULT_OK and hands back the shown series as
		// tv1_serie.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("LA6600 Series", shadowOf(activity).getResultIntent().getStringExtra("tv1_serie"));
	}

	@Test
	public void controlsStepSizesSwitchSeriesAndBase() {
		startAgain("LA6600 Series");
		assertEquals("LA6600 Series", text(R.id.title));
		// At the smallest size, 42", decrease is disabled; stepping up reaches 55", where increase
		// is disabled.
		assertFalse(view(R.id.dec_size).isEnabled());
		click(R.id.inc_size);
		assertEquals("47\"", text(R.id.tv_button));
		assertEquals(47, FrameMarkersState.read()[FrameMarkersState.SIZE], 0);
		click(R.id.inc_size);
		assertEquals("55\"", text(R.id.tv_button));
		assertFalse(view(R.id.inc_size).isEnabled());
		click(R.id.dec_size);
		assertEquals("47\"", text(R.id.tv_button));
		assertTrue(view(R.id.inc_size).isEnabled() && view(R.id.dec_size).isEnabled());

		click(R.id.next);
		// Switching series resets the size to that series' smallest, 32" for LA7400.
		assertEquals("LA7400 Series", text(R.id.title));
		assertEquals("32\"", text(R.id.tv_button));
		assertFalse(view(R.id.dec_size).isEnabled());
		assertEquals(7400, FrameMarkersState.read()[FrameMarkersState.SERIE], 0);
		// The series cycle as 6600, 7400, 8600 and wrap around, so two more nexts return to 6600
		// and previous from there gives 8600, shown at 47".
		click(R.id.next);
		click(R.id.next);
		assertEquals("LA6600 Series", text(R.id.title));
		click(R.id.previous);
		assertEquals("LA8600 Series", text(R.id.title));
		assertEquals("47\"", text(R.id.tv_button));

		// The base button toggles its image and the native WALL flag, 0 without the base and 1
		// with it.
		click(R.id.base_button);
		assertEquals(R.drawable.tv_without_base, imageRes(R.id.base_button));
		assertEquals(0, FrameMarkersState.read()[FrameMarkersState.WALL], 0);
		click(R.id.base_button);
		assertEquals(R.drawable.tv_base, imageRes(R.id.base_button));
		assertEquals(1, FrameMarkersState.read()[FrameMarkersState.WALL], 0);
	}

	@Test
	public void markerFoundDragMovesOrTurnsTheTvAndLostResetsIt() {
		startAgain("LA6600 Series");
		ARRenderer renderer = surface();
		// Without the marker in view the tracker message stays visible.
		renderer.onDrawFrame(gl);
		assertEquals(View.VISIBLE, view(R.id.tracker_msg).getVisibility());
		QCAR.setMarkerInView(true);
		renderer.onDrawFrame(gl);
		assertEquals(View.GONE, view(R.id.tracker_msg).getVisibility());
		// The first sighting of the marker shows the interaction hint, which reads "move" while
		// the base is on.
		assertEquals(View.VISIBLE, view(R.id.tuto_interact).getVisibility());
		assertEquals(activity.getString(R.string.tutorial_ar_move), text(R.id.text_interact));

		drag(100, 100, 130, 110);
		float[] s = FrameMarkersState.read();
		// With the base on a drag moves the set: X and Y take the deltas, 130 - 100 = 30 and 110 -
		// 100 = 10, and the hint is stored as seen.
		assertEquals(30, s[FrameMarkersState.X], 0);
		assertEquals(10, s[FrameMarkersState.Y], 0);
		assertTrue(prefs.getBoolean(Global.TUTORIAL_INTERACT_TV_WALL, false));
		assertEquals(View.GONE, view(R.id.tuto_interact).getVisibility());

		click(R.id.base_button);
		assertEquals(activity.getString(R.string.tutorial_ar_rotate), text(R.id.text_interact));
		// Without the base a drag turns the set: moving from (100, 100) to (120, 140) gives an
		// angle of 20, the horizontal delta.
		drag(100, 100, 120, 140);
		assertEquals(20, FrameMarkersState.read()[FrameMarkersState.ANGLE], 0);
		assertTrue(prefs.getBoolean(Global.TUTORIAL_INTERACT_TV, false));

		QCAR.setMarkerInView(false);
		renderer.onDrawFrame(gl);
		assertEquals(View.VISIBLE, view(R.id.tracker_msg).getVisibility());
		s = FrameMarkersState.read();
		// Losing the marker shows the message again and puts position and angle back to zero.
		assertEquals(0, s[FrameMarkersState.X] + s[FrameMarkersState.Y] + s[FrameMarkersState.ANGLE], 0);
	}

	/**
	 * The media store of a device of the app's time (target SDK 17), which takes a picture's
	 * file path; Robolectric's fake provider refuses the path as Android 10's scoped storage does.
	 */
	public static class LegacyMediaStore extends ContentProvider {
		/**
		 * Keeps the last inserted values so the test can read the file path the activity passed.
		 */
		ContentValues inserted;

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			inserted = values;
			// Hands back the given Uri with id 1 appended, which the share intent then has to
			// carry.
			return ContentUris.withAppendedId(uri, 1);
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void screenshotSharesThePictureAndCancelGoesBack() {
		LegacyMediaStore media = new LegacyMediaStore();
		// Registered before the activity starts so its media inserts reach this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		startAgain("LA6600 Series");
		ARRenderer renderer = surface();
		ViewFlipper flipper = view(R.id.flipper);
		click(R.id.camera_button);
		// The camera button stays disabled until the capture has been taken and handled.
		assertFalse(view(R.id.camera_button).isEnabled());
		// The next frame reads the pixels from the proxy GL; idling the main looper then runs the
		// main-thread part that shows the picture on flipper page 1.
		renderer.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, flipper.getDisplayedChild());
		assertNotNull(((ImageView) view(R.id.ar_image_screen)).getDrawable());
		assertTrue(text(R.id.tv_name).contains("42LM"));

		click(R.id.okButton);
		File jpeg = new File(Environment.getExternalStorageDirectory(), "LGShowRoom/LGTV_0.jpeg");
		assertTrue(jpeg.length() > 0);
		// The saved JPEG's absolute path goes into the DATA column of the media insert.
		assertEquals(jpeg.getAbsolutePath(), media.inserted.getAsString(MediaStore.Images.Media.DATA));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
				share.getParcelableExtra(Intent.EXTRA_STREAM));
		// After sharing, KEEP_CAMERA_ON is set, the view flips back to the camera page and the
		// button is enabled again.
		assertTrue(ARActivity.KEEP_CAMERA_ON);
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(view(R.id.camera_button).isEnabled());

		click(R.id.camera_button);
		renderer.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, flipper.getDisplayedChild());
		// Cancel on the preview goes back to the camera page and enables the button again.
		click(R.id.cancelButton);
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(view(R.id.camera_button).isEnabled());
	}

	@Test
	public void backLeavesTutorialThenReturnsTheSeries() {
		start("LA6600 Series");
		// On a first start the tutorial is showing, yet next still switches the series underneath
		// it.
		click(R.id.next);
		assertTrue(ARActivity.TUTORIAL_AR_STATE);
		// The first back only closes the tutorial; the second finishes and returns the series now
		// shown, LA7400.
		activity.onBackPressed();
		assertFalse(ARActivity.TUTORIAL_AR_STATE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("LA7400 Series", shadowOf(activity).getResultIntent().getStringExtra("tv1_serie"));
	}
}
