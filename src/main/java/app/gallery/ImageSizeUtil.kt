/*
 * Reads an image's pixel dimensions from a Uri without decoding its pixels, and adjusts given
 * dimensions for EXIF orientation. getImageSizeFromUri suspends, does its reading on
 * Dispatchers.IO and returns null if any exception is thrown. getOrientedSize blocks the caller.
 * It opens the Uri again to read EXIF and swaps the given width and height for rotated or
 * transposed images.
 */
package app.gallery

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

object ImageSizeUtil {

    /**
     * content://，file:// の画像Uriから画像サイズを取得する。
     * 画像ファイルへのアクセスに失敗した場合には null を返す。
     */
    suspend fun getImageSizeFromUri(context: Context, imageUri: Uri): Pair<Int, Int>? {

        return withContext(Dispatchers.IO) {
            var inputStream: java.io.InputStream? = null
            try {
                // InputStream を取得して画像サイズを読み出す
                val resolver = context.contentResolver
                inputStream = resolver.openInputStream(imageUri)

                val options = BitmapFactory.Options()
                // With inJustDecodeBounds set, decodeStream allocates no bitmap and only fills
                // outWidth and outHeight. If decoding fails, those stay -1, so the pair (-1, -1)
                // is returned instead of null.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(inputStream, null, options)

                Pair(options.outWidth, options.outHeight)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                // The stream is closed here on both the success and the exception path.
                inputStream?.close()
            }
        }
    }

    /**
     * 画像Uriから画像の向きに応じた正しい（縦横非対称だった場合に）画像のサイズを取得する。
     */
    fun getOrientedSize(context: Context, imageUri: Uri, width: Int, height: Int): Pair<Int, Int> {
        val resolver = context.contentResolver
        try {
            // InputStream を取得して Exif から画像の向きを読み出す
            resolver.openInputStream(imageUri)?.use { inputStream ->
                val exif = ExifInterface(inputStream)
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                // 縦横非対称だった場合にはサイズを入れ替える
                return when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90,
                    ExifInterface.ORIENTATION_ROTATE_270,
                    ExifInterface.ORIENTATION_TRANSPOSE,
                    ExifInterface.ORIENTATION_TRANSVERSE
                    -> {
                        Pair(height, width)
                    }

                    else
                    -> {
                        Pair(width, height)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Reached when openInputStream returns null or an IOException is caught. The size is then
        // returned unswapped.
        return Pair(width, height)
    }
}
