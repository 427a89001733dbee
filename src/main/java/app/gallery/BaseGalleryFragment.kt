/*
 * Base for the gallery pages, which route a picked image Uri out of the picker. When the shared
 * MediaViewModel has a totalCount of 2, deliverResult returns the Uri to the caller as RESULT_OK
 * data and finishes the host activity. Otherwise it hands a non-null Uri to
 * HGalleryActivity.onImagePicked, but only if that is the host. Subclasses implement
 * onDataChanged. activityLauncher sends every result from an activity it starts to onPickResult.
 */
package app.gallery

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.velvitia.face.morph.HGalleryActivity

abstract class BaseGalleryFragment: Fragment() {
    val logTag = " [ BaseGFrg ]"

    var position: Int = -1

    @JvmField
    var pickerConfig: MediaViewModel? = null

    /**
     * resultType and startPath are not read here. A null pickerConfig skips the early return. With
     * totalCount 2, a null uri is still returned as the result data.
     */
    fun deliverResult(resultType: Int, uri: Uri?, startPath: String?) {
        pickerConfig?.let {
            if(it.totalCount == 2) {
                requireActivity().setResult(Activity.RESULT_OK, android.content.Intent().apply {
                    data = uri
                })
                requireActivity().finish()
                return
            }
        }
        uri?.also {
            requireActivity().also { a ->
                if(a is HGalleryActivity) {
                    a.onImagePicked(it)
                }
            }
        }
    }

    fun onResultDelivered(resultType: Int, uri: Uri?, startPath: String?) {

    }

    abstract fun onDataChanged(isContentChanged: Boolean)

    companion object {
        fun onPickResult(fragment: BaseGalleryFragment, activityResult: ActivityResult) {
            if (activityResult.resultCode != Activity.RESULT_OK ) {
                return
            }

            val data = activityResult.data ?: return
            // A result_type of 2 finishes the host activity. Any other value ends with no effect,
            // including 0 when the extra is absent.
            val resultType = data.getIntExtra("result_type", 0)
            when(resultType) {
                1 -> {
                    data.getStringExtra("delete_path")
                }
                2 -> {
                    data.getStringExtra("start_path")
                    fragment.requireActivity().finish()
                }
            }
        }

    }

    /**
     * This is a property initializer, so registration happens while the fragment is constructed.
     * registerForActivityResult must be called before the fragment is created.
     */
    val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onPickResult(this, it)
    }

    @Suppress("UNUSED")
    fun setPositionValue(pos: Int) { position = pos }
}
