/*
 * Stores the gallery choice as a boolean preference through the application context, and turns it
 * into a launch intent. That intent is either the app's gallery activity, or ACTION_PICK over the
 * external images collection for any image type. The Boolean in the pair tells the caller which of
 * the two it got, and so whether the result is already cropped.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import com.velvitia.face.morph.HGalleryActivity

/**
 * The intent that picks a photo: the app's own gallery (second = true), which crops the photo
 * itself, or the system picker. The choice is made on the information screen's gallery page.
 */
object GalleryIntents {
    private const val KEY_APP_GALLERY = "gallery_app"

    fun isAppGallery(context: Context): Boolean = Prefs(context.applicationContext).getBooleanPref(KEY_APP_GALLERY)

    fun setAppGallery(context: Context, appGallery: Boolean) {
        Prefs(context.applicationContext).saveBooleanPref(KEY_APP_GALLERY, appGallery)
    }

    fun chooseIntent(activity: Activity): Pair<Intent, Boolean> {
        if (isAppGallery(activity)) return Pair(Intent(activity, HGalleryActivity::class.java), true)
        return Pair(Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), false)
    }
}
