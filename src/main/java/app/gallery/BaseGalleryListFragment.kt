/*
 * Gives the gallery fragments one place to keep the view they inflate, so later calls find the
 * crop view and the progress view in it. The photo parameters are built from the arguments on
 * first use and then cached. setLoading changes their busy flag and the progress view's visibility
 * together. prepareLoading is the call made before a bitmap is loaded: it optionally releases the
 * shown bitmap, then sets the loading state.
 */
package app.gallery

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.velvitia.face.morph.HGalleryActivity
import com.velvitia.face.morph.R
import com.velvitia.face.morph.crop.HPhotoView

/**
 * Base of the gallery's screens hosted by HGalleryActivity: the pager of the two tabs and the crop
 * screen. It keeps the inflated view, reaches the host and the activity-scoped MediaViewModel,
 * and for the crop screen holds the photo parameters from its arguments and the loading state.
 */
open class BaseGalleryListFragment : Fragment() {
    /**
     * Null until inflateContentView runs. The view lookups below do nothing while it is null.
     */
    private var rootView: View? = null
    private var photoParams: PhotoParams? = null

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    fun inflateContentView(inflater: LayoutInflater, container: ViewGroup?, layoutId: Int): View =
        inflater.inflate(layoutId, container, false).also { rootView = it }

    fun contentView(): View? = rootView

    fun getRootView(): View? = rootView

    fun galleryActivity(): HGalleryActivity? = activity as? HGalleryActivity

    fun getHostActivity(): HGalleryActivity? = galleryActivity()

    /** The same instance the tab pages take from the activity. */
    fun galleryModel(): MediaViewModel = ViewModelProvider(requireActivity())[MediaViewModel::class.java]

    /**
     * When there are no arguments, or an argument is missing, both ratios are -1 and the save path
     * is empty. The first object built is cached, so its busy flag carries over between calls.
     */
    fun getPhotoParams(): PhotoParams =
        photoParams ?: PhotoParams(
            arguments?.getParcelable(EXTRA_SOURCE_URI),
            arguments?.getInt("gRatioX", -1) ?: -1,
            arguments?.getInt("gRatioY", -1) ?: -1,
            arguments?.getString("gSavePath") ?: ""
        ).also { photoParams = it }

    /**
     * Enters the loading state before a bitmap is loaded into the photo view. With setDefaultBitmap
     * the view drops the bitmap it shows until the new one is set.
     */
    fun prepareLoading(setDefaultBitmap: Boolean, showLoading: Boolean) {
        if (setDefaultBitmap) rootView?.findViewById<HPhotoView>(R.id.hp_pview_crop)?.release()
        setLoading(showLoading)
    }

    /** While loading, the progress view covers the screen and the crop screen ignores its buttons. */
    fun setLoading(loading: Boolean) {
        // The flag is set even before a view exists; only the progress view change needs rootView.
        getPhotoParams().busy = loading
        rootView?.findViewById<View>(R.id.hp_lin_progress)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * The photo to crop, the crop ratio ratioX:ratioY and the path the face is saved
     * to; busy while a bitmap is loading.
     */
    class PhotoParams(
        private val sourceUri: Uri?,
        private val ratioX: Int,
        private val ratioY: Int,
        private val savePath: String
    ) {
        /**
         * Written by setLoading and read through isBusy.
         */
        var busy = false

        fun getSourceUri(): Uri? = sourceUri
        fun getRatioX(): Int = ratioX
        fun getRatioY(): Int = ratioY
        fun getSavePath(): String = savePath
        fun isBusy(): Boolean = busy
    }

    companion object {
        /**
         * Argument key for the picked photo's Uri. HGalleryActivity puts it beside the intent
         * extras it copies into the arguments.
         */
        const val EXTRA_SOURCE_URI = "gSourceUri"
    }
}
