/*
 * Checks CoverFlow's per-child scaling: the child at index 0, in the centre, gets scale 1 and the
 * next child 0.5 on both axes, read from the transformation's matrix.
 */
package br.com.zenlato.showroom2013.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.animation.Transformation;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.TestContent;
import br.com.zenlato.showroom2013.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowScaleTest {
	@Test
	public void centredCoverIsFullSizeAndItsNeighbourHalf() throws Exception {
		TestContent.install();
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling lets the activity's posted work fill the cover flow before its children are read.
		shadowOf(Looper.getMainLooper()).idle();
		CoverFlow f = (CoverFlow) a.findViewById(R.id.coverflow);
		Transformation t = new Transformation();
		float[] m = new float[9];
		// True means the cover flow applied a transformation to that child.
		assertTrue(f.getChildStaticTransformation(f.getChildAt(0), t));
		t.getMatrix().getValues(m);
		// In Android's matrix values, m[0] is the x scale and m[4] the y scale.
		assertEquals(1f, m[0], 1e-3);
		f.getChildStaticTransformation(f.getChildAt(1), t);
		t.getMatrix().getValues(m);
		assertEquals(0.5f, m[0], 1e-3);
		assertEquals(0.5f, m[4], 1e-3);
	}
}
