/*
 * Binds recent faces to ItemAdapter's holders as centre-cropped images from their files, with no
 * label. New faces are inserted at index 0 with an insertion notice. They can be removed by
 * position, or by the first entry whose path matches.
 */
package adapter

import android.content.Context
import app.list.ImageViewHolder
import app.list.ItemAdapter
import app.render.ImageInfo
import com.bumptech.glide.Glide
import java.io.File

/**
 * The recent faces, newest first.
 */
class RecentFaceAdapter(context: Context, itemLayout: Int, imageId: Int, textId: Int,
                        private val faces: ArrayList<ImageInfo>) : ItemAdapter(context, itemLayout, imageId, textId) {

    override fun getItemCount(): Int = faces.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        Glide.with(context).load(File(faces[position].filePath)).centerCrop().into(holder.imageView)
        // The text is cleared on every bind, so no text from the layout or from an earlier binding
        // shows under the image.
        holder.textView.text = ""
    }

    fun addItem(face: ImageInfo) {
        faces.add(0, face)
        notifyItemInserted(0)
    }

    fun removeAt(position: Int) {
        faces.removeAt(position)
        notifyItemRemoved(position)
    }

    fun removeByPath(path: String?) {
        // Only the first matching entry is removed. When no entry has the path, nothing changes.
        val position = faces.indexOfFirst { it.filePath == path }
        if (position >= 0) removeAt(position)
    }
}
