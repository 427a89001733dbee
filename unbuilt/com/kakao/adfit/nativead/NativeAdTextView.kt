/*
 * Sets a TextView's text once from a native ad text, using an empty string when it is missing;
 * refresh does nothing.
 */
package com.kakao.adfit.nativead

import android.widget.TextView

class NativeAdTextView(
    view: TextView,
    text: NativeAd.NativeAdText?
) : NativeAdViewBase() {

    init {
        view.text = text?.text ?: ""
    }

    override fun refresh() {
        // not impl.
    }

}
