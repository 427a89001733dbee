/*
 * Registers two Glide steps that turn a File into image bounds: a decoder reads the file into
 * BitmapFactory.Options, and a transcoder turns those Options into a Size2.
 */
package com.velvitia.face.morph.utilglide

import android.content.Context
import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule
import java.io.File

/**
 * Lets Glide load an image's size: `Glide.with(..).as(Size2::class.java)` decodes only the bounds
 * of the (disk-cached) file and hands them over as a Size2. Glide finds this module through the
 * manifest's meta-data (value "GlideModule").
 */
@Suppress("DEPRECATION")
class SizeGlideModule : GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Prepended, so for File sources this decoder is tried before any registered earlier for
        // the same types.
        registry.prepend(File::class.java, BitmapFactory.Options::class.java, BitmapSizeDecoder())
        registry.register(BitmapFactory.Options::class.java, Size2::class.java, OptionsSizeResourceTranscoder())
    }
}
