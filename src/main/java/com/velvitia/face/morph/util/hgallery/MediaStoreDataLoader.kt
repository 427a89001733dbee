/*
 * Queries the device's image collection on a background thread and turns each row into a
 * MediaStoreData with its content Uri, folder name, type, dates and orientation. The loader
 * framework calls onStartLoading, which either hands back the kept list or forces a query.
 * loadInBackground builds the list, and deliverResult stores whatever is delivered so the next
 * start can reuse it. Stopping cancels a running query.
 */
package com.velvitia.face.morph.util.hgallery

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import androidx.loader.content.AsyncTaskLoader

/**
 * Loads every image of the MediaStore, newest first, as MediaStoreData. The list is kept, so a
 * restarted loader delivers it again without a new query.
 */
class MediaStoreDataLoader(context: Context) : AsyncTaskLoader<List<MediaStoreData>>(context) {
    /**
     * Null until the first delivery. It is set to whatever deliverResult receives, including null,
     * and a null value makes the next start query again.
     */
    private var cached: List<MediaStoreData>? = null

    override fun onStartLoading() {
        cached?.let { deliverResult(it) }
        if (cached == null) forceLoad()
    }

    override fun loadInBackground(): List<MediaStoreData> {
        val data = ArrayList<MediaStoreData>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // The selection is null, so every row is read. If the resolver returns no cursor, the list
        // stays empty, and use closes the cursor even when a column lookup throws.
        context.contentResolver.query(uri, PROJECTION, null, null,
            "${MediaStore.Images.ImageColumns.DATE_TAKEN} DESC")?.use { cursor ->
            val idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)
            val bucketCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
            val mimeCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE)
            val takenCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)
            val modifiedCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED)
            val orientationCol = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idCol)
                // Each Uri is the collection Uri with the row id appended, so id 42 gives a Uri
                // ending in /42.
                data.add(MediaStoreData(
                    id,
                    ContentUris.withAppendedId(uri, id),
                    // Images at the top of the storage have no folder name.
                    cursor.getString(bucketCol) ?: "",
                    cursor.getString(mimeCol),
                    cursor.getLong(takenCol),
                    cursor.getLong(modifiedCol),
                    cursor.getInt(orientationCol),
                    MediaStoreData.MediaType.IMAGE
                ))
            }
        }
        return data
    }

    override fun deliverResult(data: List<MediaStoreData>?) {
        cached = data
        super.deliverResult(data)
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    companion object {
        private val PROJECTION = arrayOf(
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.ORIENTATION
        )
    }
}
