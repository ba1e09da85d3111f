/*
 * Exercises the cover-flow gallery in two roles. As MainActivity's series picker, only a click on
 * the centred cover opens the showroom for that serie and finishes the picker. As
 * CompareActivity's picker, the current serie is left out, and a centred click returns the chosen
 * serie as a result while Back cancels. Covers are told apart by the colour at their centre. One
 * test also checks that a large cover file is decoded at a reduced size and that recycling still
 * works with a cover file missing.
 */
package br.com.zenlato.showroom2013.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.TestContent;
import br.com.zenlato.showroom2013.utils.CoverFlow;
import br.com.zenlato.showroom2013.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {
	@Before
	public void setUp() throws Exception {
		TestContent.install();
	}

	private static CoverFlow flow(Activity a) {
		// Idling the main looper lets the gallery finish layout, so its children and selection
		// exist before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return (CoverFlow) a.findViewById(R.id.coverflow);
	}

	private static void click(CoverFlow f, int position) {
		// Gallery children are indexed from the first visible position, so adapter position p is
		// child p minus that position; the position also serves as the item id.
		f.performItemClick(f.getChildAt(position - f.getFirstVisiblePosition()), position, position);
	}

	/** The centre colour of a cover: the sample covers are blue (6600), green (7400), orange (8600). */
	private static int centre(View v) {
		// The pixel is read from the decoded bitmap, not from the screen, so the gallery's
		// per-child scaling does not change the sampled colour.
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getPixel(200, 150);
	}

	@Test
	public void coverFlowShowsSeriesAndCentredClickOpensShowroom() {
		// initialPosition picks which cover starts centred; 1 is the second serie, the green
		// LA7400 cover.
		Global.initialPosition = 1;
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		CoverFlow f = flow(a);
		assertEquals(3, f.getCount());
		assertEquals(1, f.getSelectedItemPosition());
		int c = centre(f.getSelectedView());
		// Green must beat both red and blue by more than 30 to count as the green cover.
		assertTrue(Color.green(c) > Color.blue(c) + 30 && Color.green(c) > Color.red(c) + 30);

		click(f, 0);
		// Clicking cover 0, which is not centred, starts nothing; only the selected position opens
		// the showroom.
		assertNull(shadowOf(a).getNextStartedActivity());
		click(f, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowRoomActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("LA7400 Series", next.getStringExtra("serie_name"));
		assertTrue(a.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void largeCoverIsSampledDownAndAMissingCoverLeavesNothingToRecycle() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// A 1600x1200 JPEG replaces the first cover, which is the selected one because install
		// resets initialPosition to 0. The 7400 cover file is deleted, so one position has no
		// bitmap at all.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", new File(files, "coverflow6600.jpg"));
		new File(files, "coverflow7400.jpg").delete();
		CoverFlow f = flow(Robolectric.buildActivity(MainActivity.class).setup().get());
		Bitmap cover = ((BitmapDrawable) ((ImageView) f.getSelectedView()).getDrawable()).getBitmap();
		// A width of 400 or less shows the 1600-wide file was sampled down on decoding; the
		// message is the actual width.
		assertTrue(cover.getWidth() + "", cover.getWidth() <= 400);
		// recycleBitmaps has to pass the position whose file was missing and still recycle the
		// large decoded cover.
		Global.adapter.recycleBitmaps();
		assertTrue(cover.isRecycled());
	}

	private static ActivityController<CompareActivity> compare(String current) {
		// A main picker is built, clicked at position 0 and fully torn down before CompareActivity
		// starts, with the serie to leave out passed under serie_name.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(flow(main.get()), 0);
		main.pause().stop().destroy();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CompareActivity.class)
				.putExtra("serie_name", current);
		return Robolectric.buildActivity(CompareActivity.class, i).setup();
	}

	@Test
	public void compareFlowHidesCurrentSerieAndReturnsChosenOne() {
		CompareActivity a = compare("LA7400 Series").get();
		CoverFlow f = flow(a);
		// With LA7400 left out, two covers remain: LA6600 at position 0 and LA8600 at position 1.
		assertEquals(2, f.getCount());
		f.setSelection(1);
		// f is fetched again after setSelection, because the idle inside flow lets the gallery lay
		// out the new selection.
		f = flow(a);
		int c = centre(f.getSelectedView());
		// Red beating blue by more than 30 identifies the orange LA8600 cover.
		assertTrue(Color.red(c) > Color.blue(c) + 30);
		// A click on the cover that is not centred returns nothing and leaves the picker open.
		click(f, 0);
		assertFalse(a.isFinishing());
		click(f, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("LA8600 Series", shadowOf(a).getResultIntent().getStringExtra("serie"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void compareBackCancels() {
		CompareActivity a = compare("LA6600 Series").get();
		// Back without a choice sets RESULT_CANCELED and finishes the picker.
		a.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}
