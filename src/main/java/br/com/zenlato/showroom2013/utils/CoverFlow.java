package br.com.zenlato.showroom2013.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery of the serie covers: each child is scaled by CoverFlowAdapter.getScale from how many
 * item widths it stands away from the centre.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, Gallery never calls getChildStaticTransformation.
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		// Distance from the centre in item widths, rounded. A 200 px child at left 600 in a 1000
		// px gallery gives (700 - 500) / 200 = 1. An unmeasured child (width 0) counts as centred.
		int offset = (width == 0) ? 0 : Math.round((child.getLeft() + width / 2f - getWidth() / 2f) / width);
		float scale = ((CoverFlowAdapter) getAdapter()).getScale(child == getSelectedView(), offset);
		
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// Scales about the child's own centre, so it shrinks in place.
		t.getMatrix().setScale(scale, scale, width / 2f, child.getHeight() / 2f);
		return true;
	}
}
