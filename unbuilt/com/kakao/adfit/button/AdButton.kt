/*
 * Strips a platform Button down to its text: the init block zeroes the minimum sizes, padding,
 * background and press animation, and ends overflowing text with an ellipsis. Each measure pass
 * first runs the incoming specs through a MeasureSpecCalculator.
 */
package com.kakao.adfit.button

import android.content.Context
import android.text.TextUtils
import android.widget.Button
import com.kakao.adfit.lifecycle.MeasureSpecCalculator

/**
 * Button with the default button chrome stripped.
 */
class AdButton(context: Context) :
    Button(context), MeasureSpecProvider {

    override val measureSpecCalculator: MeasureSpecCalculator = MeasureSpecCalculator(this, 0f)

    init {
        minimumWidth = 0
        minimumHeight = 0
        // View and TextView each keep their own minimum size, so both pairs are zeroed.
        minWidth = 0
        minHeight = 0
        setPadding(0, 0, 0, 0)
        ellipsize = TextUtils.TruncateAt.END
        stateListAnimator = null
        background = null
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val calculator = measureSpecCalculator
        calculator.calculate(widthMeasureSpec, heightMeasureSpec)
        // super receives the calculator's specs, not the raw ones, so calculate must run first on
        // every pass.
        super.onMeasure(calculator.width(), calculator.height())
    }
}
