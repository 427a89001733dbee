/*
 * First records in the activity-scoped MediaViewModel whether it was opened for cropping: it
 * passes 1 to setTotalCount when the intent has gRatioX, else 2. Once the permission is held it
 * shows the tab pager, either at once or from the permission hook; a refusal cancels the activity.
 * A pick from the tabs calls onImagePicked, which stacks the crop fragment over the hidden pager.
 * cancelCrop and showError pop that fragment again.
 */
package com.velvitia.face.morph

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.ads.FileUtil
import app.gallery.BaseGalleryListFragment
import app.gallery.GalleryPagerFragment
import app.gallery.MediaViewModel
import app.gallery.PhotoCropFragment

/**
 * The app's own gallery: the folder and all-photos tabs (GalleryPagerFragment), then the crop
 * screen (PhotoCropFragment) for the picked photo over them; back returns to the tabs. With the
 * crop extras of MainActivity (gRatioX, gRatioY) the crop screen returns the saved face
 * (goCropped); without them the picked photo's Uri is returned as a picker would.
 */
class HGalleryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hgallery)
        // The model is scoped to the activity, so the fragments that read it through
        // requireActivity get this same instance and value.
        ViewModelProvider(this)[MediaViewModel::class.java].setTotalCount(if (intent.hasExtra("gRatioX")) 1 else 2)
        // On re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null && checkMediaImagePermission()) showGallery()
    }

    override fun onPermissionGranted(requestCode: Int) {
        showGallery()
    }

    override fun onPermissionDenied(requestCode: Int) {
        setResult(Activity.RESULT_CANCELED)
        // Without the permission nothing is shown; the caller gets RESULT_CANCELED.
        finish()
    }

    private fun showGallery() {
        // Added under a tag, so onImagePicked can find the pager later and hide it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.hga_frame, GalleryPagerFragment(), TAG_GALLERY)
            .commit()
    }

    /**
     * Opens the crop screen for uri over the tabs, with the crop extras of the intent. The face is
     * saved to gSavePath when the caller gives one, else to the path MainActivity gives a photo of
     * that name.
     */
    fun onImagePicked(uri: Uri) {
        // A copy of the intent extras, so the crop extras reach the fragment while the intent
        // itself stays unchanged.
        val args = Bundle(intent.extras ?: Bundle())
        args.putParcelable(BaseGalleryListFragment.EXTRA_SOURCE_URI, uri)
        // An explicit gSavePath is kept. Otherwise the path is derived from the picked file's
        // name.
        if (args.getString("gSavePath") == null)
            args.putString("gSavePath", FileUtil.getHashedImagePath(FileUtil.getFileName(this, uri), this))
        val transaction = supportFragmentManager.beginTransaction()
        // The pager is hidden rather than replaced, so it keeps its state. Popping the back stack
        // entry undoes both the hide and the add.
        supportFragmentManager.findFragmentByTag(TAG_GALLERY)?.let { transaction.hide(it) }
        transaction.add(R.id.hga_frame, PhotoCropFragment().apply { arguments = args })
            .addToBackStack(null)
            .commit()
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /** Tells of the error and leaves the crop screen. */
    fun showError(message: String) {
        showMessage(message)
        cancelCrop()
    }

    /** Back from the crop screen to the tabs. */
    fun cancelCrop() {
        // Undoes the last onImagePicked transaction and shows the tabs again. With an empty back
        // stack, nothing happens.
        supportFragmentManager.popBackStack()
    }

    companion object {
        private const val TAG_GALLERY = "gallery"
    }
}
