/*
 * Robolectric tests for three specification screens: one series' spec table, the side-by-side
 * comparison with size tabs, and the list of items that differ between two series. Each test
 * launches its activity through start with string extras after setUp has called
 * TestContent.install. The text and link helpers then read cells out of table rows. The comparison
 * test also checks tab selection and, after the main looper has run layout, that name rows and
 * value rows stand level.
 */
package br.com.zenlato.showroom2013.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.TestContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SpecScreensTest {
	@Before
	public void setUp() throws Exception {
		TestContent.install();
	}

	/**
	 * Extras come as alternating key and value, so ("serie_name", "LA6600 Series") adds one extra;
	 * an odd count makes extras[k + 1] run past the end and throw. setup() carries the activity
	 * through create, start and resume, so its views exist on return.
	 */
	private static <T extends Activity> T start(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Assumes the child at row is a TableRow and the cell is a TextView; any other type throws
	 * ClassCastException.
	 */
	private static String text(ViewGroup table, int row, int cell) {
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(cell)).getText().toString();
	}

	/**
	 * The cell's text must be Spanned and carry at least one URLSpan; only the first span's URL is
	 * returned, and with none the [0] index throws.
	 */
	private static String link(ViewGroup table, int row, int cell) {
		Spanned s = (Spanned) ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(cell)).getText();
		return s.getSpans(0, s.length(), URLSpan.class)[0].getURL();
	}

	@Test
	public void specTableListsEveryTvOfTheSerie() {
		Activity a = start(SpecActivity.class, "serie_name", "LA6600 Series");
		assertEquals("LA6600 Series", ((TextView) a.findViewById(R.id.serie_title)).getText().toString());
		TableLayout t = (TableLayout) a.findViewById(R.id.specsTable);
		// Fifteen rows: row 0 is the header with the screen sizes, 13 is Wi-Fi and 14 is the link
		// row.
		assertEquals(15, t.getChildCount());
		assertEquals("Specification/Screen Size", text(t, 0, 0));
		// Cell 0 holds the label and cells 1 to 3 follow the series' sizes 42, 47 and 55 in order,
		// so 47" lands in cell 2 and the 55-inch values and link in cell 3.
		assertEquals("47\"", text(t, 0, 2));
		assertEquals("Dimensions w/o stand (WxHxD, mm)", text(t, 4, 0));
		assertEquals("1240,1x724,2x30,5", text(t, 4, 3));
		assertEquals("Wi-Fi", text(t, 13, 0));
		assertEquals("Built-in", text(t, 13, 3));
		assertEquals("More", text(t, 14, 0));
		// The cell shows the label text while the address lives only in its URLSpan, which link
		// reads.
		assertEquals("Product page", text(t, 14, 1));
		assertEquals("http://www.example.com/tv/55LA6600", link(t, 14, 3));
	}

	/** After the layout pass every name row stands level with the value rows beside it. */
	private static void assertRowsLevel(ViewGroup left, ViewGroup names, ViewGroup right) {
		// Runs pending main-thread work so a layout pass has happened; before it, getTop does not
		// reflect the laid-out rows.
		shadowOf(Looper.getMainLooper()).idle();
		for (int r = 0; r < names.getChildCount(); r++) {
			// The row's name is the failure message, so a mismatch names the row. left and right
			// need at least as many children as names.
			assertEquals(text(names, r, 0), names.getChildAt(r).getTop(), left.getChildAt(r).getTop());
			assertEquals(text(names, r, 0), names.getChildAt(r).getTop(), right.getChildAt(r).getTop());
		}
	}

	/**
	 * The landscape qualifier picks the layout variant with the three side-by-side tables, and
	 * native graphics measures text for real, so rows can differ in height and the level check has
	 * something to catch.
	 */
	@Test
	@Config(qualifiers = "land")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void compareSpecsShowsFirstTvsAndTabsSwitchThem() {
		Activity a = start(CompareSpecsActivity.class, "serie_name", "LA6600 Series",
				"compare_serie_name", "LA8600 Series");
		assertEquals("LA6600 Series", ((TextView) a.findViewById(R.id.tvTitle1)).getText().toString());
		assertEquals("LA8600 Series", ((TextView) a.findViewById(R.id.tvTitle2)).getText().toString());
		ViewGroup tabs1 = (ViewGroup) a.findViewById(R.id.tabs1);
		ViewGroup tabs2 = (ViewGroup) a.findViewById(R.id.tabs2);
		assertEquals(3, tabs1.getChildCount());
		assertEquals("60\"", ((Button) tabs2.getChildAt(2)).getText().toString());
		// The first size of each side starts out selected.
		assertTrue(tabs1.getChildAt(0).isSelected());
		ViewGroup left = (ViewGroup) a.findViewById(R.id.tableContent1);
		ViewGroup names = (ViewGroup) a.findViewById(R.id.tableContentName);
		ViewGroup right = (ViewGroup) a.findViewById(R.id.tableContent2);
		// Fourteen rows and no header row, since the sizes sit in the tabs, so every label is one
		// index lower than in the spec table: Wi-Fi at 12 and More at 13 rather than 13 and 14.
		assertEquals(14, left.getChildCount());
		assertEquals("Backlight", text(names, 2, 0));
		assertEquals("Edge LED", text(left, 2, 0));
		assertEquals("Full LED", text(right, 2, 0));
		assertEquals("Wi-Fi", text(names, 12, 0));
		assertEquals("More", text(names, 13, 0));
		assertEquals("http://www.example.com/tv/47LA8600", link(right, 13, 0));
		assertRowsLevel(left, names, right);

		// Picks the third size on both sides, the 55-inch set on the left and the 60-inch set on
		// the right, and the value tables refill in place.
		tabs1.getChildAt(2).performClick();
		tabs2.getChildAt(2).performClick();
		assertFalse(tabs1.getChildAt(0).isSelected());
		assertTrue(tabs1.getChildAt(2).isSelected());
		assertEquals("Swivel", text(left, 9, 0));
		assertEquals("1361,2x793,1x31,2", text(right, 3, 0));
		// After the switch the left link row holds a single cell.
		assertEquals(1, ((TableRow) left.getChildAt(13)).getChildCount());
		assertEquals("http://www.example.com/tv/55LA6600", link(left, 13, 0));
		assertEquals("http://www.example.com/tv/60LA8600", link(right, 13, 0));
		assertRowsLevel(left, names, right);
	}

	@Test
	public void mainDifferencesListsDifferingItemsByCategory() {
		Activity a = start(MainDifferences.class, "tv1Serie", "LA6600 Series", "tv2Serie", "LA8600 Series");
		assertEquals("LA6600 Series", ((TextView) a.findViewById(R.id.serie1_title)).getText().toString());
		assertEquals("LA8600 Series", ((TextView) a.findViewById(R.id.serie2_title)).getText().toString());
		TableLayout t = (TableLayout) a.findViewById(R.id.differsTable);
		// A one-cell row is a category heading. A three-cell row holds the first series' value,
		// the item name and the second series' value, and only items whose values differ appear.
		String[][] rows = { { "Picture" }, { "Edge LED", "Backlight", "Full LED" },
				{ "MCI 240", "Refresh rate", "MCI 480" }, { "Audio" }, { "20W", "Audio output", "40W" },
				{ "Smart TV" }, { "Dual Core", "Processor", "Quad Core" }, { "Optional", "Camera", "Built-in" } };
		assertEquals(rows.length, t.getChildCount());
		for (int r = 0; r < rows.length; r++) {
			assertEquals(rows[r].length, ((TableRow) t.getChildAt(r)).getChildCount());
			for (int c = 0; c < rows[r].length; c++) {
				assertEquals(rows[r][c], text(t, r, c));
			}
		}
	}
}
