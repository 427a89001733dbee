/*
 * Declares the native functions used for face detection, facial landmarks, blending one bitmap
 * into another and blurring. It also holds helpers that copy a bundled asset into a private app
 * directory. A single shared instance is reached through getInstance; the functions are
 * implemented in native code, and only their signatures appear here.
 */
package com.velvitia.face.morph.util

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class NativeProcessor private constructor() {

    private val TAG: String = AppUtil.tagFor(NativeProcessor::class.java)
    private var faceData: File? = null
    private var dataDir: File? = null

    // 创建文件夹
    private fun getDataFileInLocalDir(context: Context) : File{
        // getDir creates the directory if it is missing; with MODE_PRIVATE only this app can read
        // it.
        return context.getDir("mdata", Context.MODE_PRIVATE)
    }

    // 拷贝 assets 中的数据文件
    private fun putDataFileInLocalDir(context: Context, fileName : String, file: File) {
        // Copies the asset in 4 KB chunks until read returns -1. An IOException is printed and not
        // rethrown, so the caller gets no sign that the copy failed.
        try {
            val `in` = context.assets.open(fileName)
            val out = FileOutputStream(file)

            var byteCount: Int
            val buffer = ByteArray(1024 * 4)
            while (true) {
                byteCount = `in`.read(buffer)
                if (byteCount == -1) {
                    break
                }
                out.write(buffer, 0, byteCount)
            }

            `in`.close()
            out.close()

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Implemented in native code. The Long it returns is opaque to the Kotlin side.
     */
    external fun initDetector(path: String): Long

    /**
     * The nullable LongArray result lets the native side return null.
     */
    external fun getLandmark(
        bitmapInput: Bitmap,
        landmarks: IntArray,
        path: String,
    ): LongArray?

    external fun processpb(
        source: Bitmap,
        mask: Bitmap,
        target: Bitmap,
        x: Int,
        y: Int,
        output: Bitmap
    )

    external fun blurImage(bitmapInput: Bitmap, dx: Int, dy: Int)

    companion object {

        // Volatile so that a thread reading the field outside the lock sees a fully published
        // instance.
        @Volatile private var instance: NativeProcessor? = null

        @JvmStatic
        fun getInstance() =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                instance ?: NativeProcessor().also { instance = it }
            }

    }

}
