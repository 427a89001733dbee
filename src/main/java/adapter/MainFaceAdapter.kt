/*
 * Binds a list of face slots to ItemAdapter's holders. Each real face shows its file cropped to
 * the slot, with its 1-based position as its label. The entry whose path is empty shows the
 * add-face drawable and text instead. addItem keeps that entry last by inserting in front of it.
 * removeAt notifies both the removal and every later slot, because their numbers shift.
 */
package adapter

import android.content.Context
import app.list.ImageViewHolder
import app.list.ItemAdapter
import app.render.ImageInfo
import com.bumptech.glide.Glide
import com.velvitia.face.morph.R
import java.io.File

/**
 * The face slots. The last item is the "add face" placeholder (an empty path), so faces are
 * inserted before it.
 */
class MainFaceAdapter(context: Context, itemLayout: Int, imageId: Int, textId: Int,
                      private val faces: ArrayList<ImageInfo>) : ItemAdapter(context, itemLayout, imageId, textId) {

    override fun getItemCount(): Int = faces.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val face = faces[position]
        if (face.filePath.isEmpty()) {
            // The pending Glide request on a recycled holder is cleared first, so a late image
            // load cannot overwrite the add-face drawable.
            Glide.with(context).clear(holder.imageView)
            holder.imageView.setImageResource(R.drawable.add_face)
            holder.textView.setText(R.string.add_face)
        } else {
            Glide.with(context).load(File(face.filePath)).centerCrop().into(holder.imageView)
            holder.textView.text = (position + 1).toString()
        }
    }

    /** Returns false, adding nothing, when the face is the same as the last one (unless allowSame). */
    fun addItem(face: ImageInfo, allowSame: Boolean): Boolean {
        // faces.size - 2 is the last real face, just before the placeholder. When the list holds
        // only the placeholder this is -1 and the duplicate check is skipped.
        val last = faces.size - 2
        if (!allowSame && last >= 0 && faces[last].filePath == face.filePath) return false
        // The list needs at least the placeholder; on an empty list the index is -1 and add
        // throws. No notification is sent here, so the display changes only once something
        // notifies the adapter.
        faces.add(faces.size - 1, face)
        return true
    }

    fun removeAt(position: Int) {
        faces.removeAt(position)
        notifyItemRemoved(position)
        // Labels are position + 1, so every slot from the removed position onward is rebound to
        // renumber it. For example, removing slot 0 of 4 turns labels 2, 3 and 4 into 1, 2 and 3.
        notifyItemRangeChanged(position, faces.size - position)
    }
}
