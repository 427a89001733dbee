/*
 * Overrides only measuring, so drawing and scaling stay those of ImageView.
 */
package com.velvitia.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes the width it is given and sizes its height from it, by the aspect
 * ratio of its image. Without an image it measures as a plain ImageView.
 */
public class WidthImageView extends ImageView {

	public WidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// A drawable with no intrinsic size reports -1, such as a plain colour, so it falls back
		// as well. This also keeps the division below from dividing by zero.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width spec's size is used whatever its mode, and the height spec is ignored.
		// Multiplying before dividing keeps precision: a width of 1080 with a 400x300 image gives
		// a height of 810.
		setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
	}
}
