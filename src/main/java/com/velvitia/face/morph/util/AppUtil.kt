/*
 * A stateless singleton of small helpers: a log tag from a class's simple name, the shared
 * NativeProcessor instance, a fixed maximum image side, and the window width used for the gallery
 * grid.
 */
package com.velvitia.face.morph.util

import android.app.Activity
import android.content.Context
import app.ads.ImageUtils

/**
 * App-wide helpers: log tags and the package ids of the companion apps that add face slots.
 */
object AppUtil {
    /** Package id of "Face Warp - Plastic Surgery", as the more-apps list names it. */
    const val followPackage = "com.example.face.follow"
    /** Package id of "Body Plastic Surgery", as the more-apps list names it. */
    const val surgeryPackage = "com.example.photo.surgery"

    /**
     * The tag is the class's simple name without its package, so AppUtil's class gives "AppUtil".
     */
    fun tagFor(cls: Class<*>): String = cls.simpleName

    fun getNativeProcessor(): NativeProcessor = NativeProcessor.getInstance()

    /** Longer side, in pixels, of the photo previews and saved face crops: a 4:5 crop is saved at 1024x1280. */
    fun getMaxImageSize(context: Context): Int = 1280

    /** Width in pixels of the gallery's photo grid, which spans the window. */
    fun computeGridWidth(activity: Activity): Int = ImageUtils.getWindowSize(activity).width
}
