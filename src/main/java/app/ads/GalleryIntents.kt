package app.ads

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore

/**
 * The intent that picks a photo: the system picker (second = false).
 */
object GalleryIntents {
    fun chooseIntent(activity: Activity): Pair<Intent, Boolean> {
        return Pair(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), false)
    }
}
