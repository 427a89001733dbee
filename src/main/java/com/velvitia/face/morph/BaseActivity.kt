/*
 * Picks the image-read permission by platform level and answers at once when it is held. Otherwise
 * it asks the system, then turns the later result into one of two hooks keyed by the request code.
 * Both hooks do nothing by default, so subclasses override only those they need.
 */
package com.velvitia.face.morph

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Base of the app's screens: asks for the permission to read the user's images and reports the
 * answer through onPermissionGranted / onPermissionDenied.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * True when images can be read now. Otherwise the permission is requested and the answer
     * arrives later through onPermissionGranted or onPermissionDenied.
     */
    fun checkMediaImagePermission(): Boolean = checkPermission(REQUEST_MEDIA_IMAGES)

    /** The older screens' form of checkMediaImagePermission: the answer comes back under requestCode. */
    fun checkPermission(requestCode: Int): Boolean {
        // From TIRAMISU on, reading images needs READ_MEDIA_IMAGES; earlier levels use
        // READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) return true
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, which the platform delivers when the request is interrupted, counts as
        // denied. When several permissions were asked for, all must be granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            onPermissionGranted(requestCode)
        else
            onPermissionDenied(requestCode)
    }

    open fun onPermissionGranted(requestCode: Int) {}

    open fun onPermissionDenied(requestCode: Int) {}

    companion object {
        const val REQUEST_MEDIA_IMAGES = 1001
        const val TAG = "BaseActivity"
    }
}
