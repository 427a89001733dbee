/*
 * Turns a BitmapFactory.Options resource, such as the one BitmapSizeDecoder returns, into a Size2
 * resource, so a load can produce just a size.
 */
package com.velvitia.face.morph.utilglide

import android.graphics.BitmapFactory
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

class OptionsSizeResourceTranscoder : ResourceTranscoder<BitmapFactory.Options, Size2> {
    override fun transcode(toTranscode: Resource<BitmapFactory.Options>, options: Options): Resource<Size2> {
        // Copies outWidth and outHeight as they stand, so any width and height swap made earlier
        // carries over.
        return toTranscode.get().let { bfo ->
            SimpleResource(Size2(bfo.outWidth, bfo.outHeight))
        }
    }
}
