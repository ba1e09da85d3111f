/*
 * Robolectric tests of the series data from the installed content: sizes and lookup by size, Java
 * serialization of a series, dimension parsing, and how the database loader orders specs and
 * handles a broken entry.
 */
package br.com.zenlato.showroom2013.data;

import static org.junit.Assert.*;

import br.com.zenlato.showroom2013.TestContent;
import br.com.zenlato.showroom2013.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SerieDataTest {
	private Serie serie;

	@Before
	public void setUp() throws Exception {
		TestContent.install();
		serie = Global.getSerieList().getSerieByName("LA6600 Series");
	}

	@Test
	public void tvSizesAndLookupBySize() {
		assertEquals(Arrays.asList(42, 47, 55), serie.getTVsSize());
		assertEquals("47LA6600", serie.getTVBySize(47).getName());
		// A size that no TV in the series has gives null.
		assertNull(serie.getTVBySize(50));
	}

	@Test
	public void serieWithFeaturesAndSpecItemsSerializes() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(serie);
		Serie copy = (Serie) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("smart_share", copy.getFeatures().get(1).getFeatureId());
		SpecItem item = serie.getTechSpecs().get(0).getSpecItem().get(0);
		assertEquals(item.getValue(), copy.getTechSpecs().get(0).getSpecItem().get(0).getValue());
		assertEquals(47, (int) copy.getTVsSize().get(1));
	}

	@Test
	public void dimensionsParseWithDecimalComma() {
		TV tv = serie.getTVs().get(0);
		// Dimensions are written with a decimal comma, as in "1240,1x724,2x30,5", and come out as
		// 1069.4, 627 and 29 for the first TV.
		assertEquals(1069.4f, tv.getWidth(), 1e-3);
		assertEquals(627f, tv.getHeight(), 1e-3);
		assertEquals(29f, tv.getDepth(), 1e-3);
	}

	@Test
	public void specsSortWithScreenSizeFirstAndBrokenSerieEndsTheList() throws Exception {
		// Lenient JSON: single quotes and unquoted keys.
		String ok = "{name:'A',serieId:'1',features:[],specItems:[],models:[{name:'m',link:'l',specs:["
				+ "{name:'b',value:'1'},{name:'screen size',value:'2'},{name:'a',value:'3'}]}]}";
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(Global.DATABASE_JSON, 0)) {
			// Series A, then B with nothing but a name, then a copy of A named C. Only A survives,
			// so the broken entry ends the list and C after it is dropped.
			out.write(("[" + ok + ",{name:'B'}," + ok.replace("'A'", "'C'") + "]").getBytes("UTF-8"));
		}
		Global.loadDatabase();
		SerieList list = Global.getSerieList();
		assertEquals(1, list.size());
		String names = "";
		for (Specification sp : list.getSeries().get(0).getTVs().get(0).getSpecifications()) {
			names += sp.getName() + ";";
		}
		// Specs named b, screen size and a come out with screen size first and the rest in name
		// order.
		assertEquals("screen size;a;b;", names);
	}
}
