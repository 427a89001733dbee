package com.velvitia.face.morph.utilglide

import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import java.io.File

class BitmapSizeDecoder : ResourceDecoder<File, BitmapFactory.Options> {
    override fun decode(source: File, width: Int, height: Int, options: Options): Resource<BitmapFactory.Options>? {
        val exifInterface = ExifInterface(source) // orientation확인용
        val bfOptions = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills
        // outWidth/outHeight, so no pixel memory is allocated.
        bfOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(source.absolutePath, bfOptions) // 이미지의 원본 사이즈 정보 얻기 (메모리할당은 일어나지 않음)
        // A file that is no image has no bounds: null lets the load fail.
        if (bfOptions.outWidth <= 0 || bfOptions.outHeight <= 0) return null

        when (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) { // 가로 세로 바꾸기
            // EXIF orientations 5 to 8 turn the image a quarter (6 and 8, and 5 and 7 mirrored
            // too), so width and height swap. A stored 4000x3000 image reports 3000x4000.
            5, 6, 7, 8 -> {
                val tmp = bfOptions.outWidth
                bfOptions.outWidth = bfOptions.outHeight
                bfOptions.outHeight = tmp
            }
        }
        return SimpleResource(
                bfOptions
        )
    }

    override fun handles(source: File, options: Options) = true
}
