/*
 * Binds folder entries to rows showing a thumbnail, the folder name and its photo count, and
 * forwards clicks and long clicks with the row's adapter position to one optional listener. Each
 * row's count is recomputed on every bind by scanning the activity-scoped MediaViewModel's source
 * items for the same bucket name.
 */
package com.velvitia.face.morph.util.hgallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.gallery.MediaViewModel
import com.bumptech.glide.Glide
import com.velvitia.face.morph.R

/**
 * The folder list: one row per folder with the thumbnail of its first photo, its name and how many
 * photos it holds. items is the live list of one photo per folder (MediaViewModel.selectedItems);
 * the counts come from the source items of the activity's MediaViewModel.
 */
class DirectoryAdapter(val context: Context, val items: List<MediaStoreData>) :
    RecyclerView.Adapter<DirectoryAdapter.DirectoryHolder>() {

    interface OnItemClickListener {
        fun onItemLongClick(position: Int, aView: View)
        fun onItemClick(position: Int, aView: View)
    }

    /**
     * Views are looked up once per holder, when it is created, and reused on every bind.
     */
    class DirectoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.fdi_iv)
        val nameView: TextView = itemView.findViewById(R.id.fdi_tv_name)
        val countView: TextView = itemView.findViewById(R.id.fdi_tv_count)
    }

    /**
     * While null, clicks and long clicks are ignored.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectoryHolder {
        // Listeners are attached once per holder here and read the position at click time, so a
        // recycled holder reports the row it is bound to now.
        val holder = DirectoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_hg_directory_item, parent, false))
        // The position is -1 while the row is not bound.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.bindingAdapterPosition, it) }
        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(holder.bindingAdapterPosition, it)
            // Returning true consumes the long click, so a plain click does not also fire.
            true
        }
        return holder
    }

    override fun onBindViewHolder(holder: DirectoryHolder, position: Int) {
        val item = items[position]
        holder.nameView.text = item.bucketName
        holder.countView.text = countOf(item.bucketName).toString()
        // The placeholder shows until Glide has loaded and centre-cropped the thumbnail.
        Glide.with(context).load(item.uri).centerCrop().placeholder(R.drawable.placeholder).into(holder.imageView)
    }

    private fun countOf(bucketName: String): Int {
        // The count is 0 when the context is not a FragmentActivity or the source list is null.
        val activity = context as? FragmentActivity ?: return 0
        // ViewModelProvider with the activity returns that activity's existing instance, the same
        // one that supplies the folder list.
        val source = ViewModelProvider(activity)[MediaViewModel::class.java].getSourceItems() ?: return 0
        return source.count { it.bucketName == bucketName }
    }
}
