/*
 * An image view whose height always equals its measured width, so each image cell in a grid comes
 * out square at the column's width.
 */
package com.velvitia.face.morph.util.hgallery

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquaredImageView : AppCompatImageView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs after the superclass measure so that measuredWidth already holds the width the
        // parent allowed.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
