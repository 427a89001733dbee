/*
 * Shows every source media item from the activity-scoped MediaViewModel in a four-column grid;
 * tapping a cell passes that item's uri and bucket name to deliverResult. onCreateView fetches the
 * view model first, then builds the RecyclerView. The adapter is created lazily on the first
 * onDataChanged call that finds both the view and pickerConfig ready. Later calls only swap the
 * item list, and only when refresh is true.
 */
package com.velvitia.face.morph.util.hgallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.velvitia.face.morph.R
import app.gallery.BaseGalleryFragment
import app.gallery.GalleryAdapter
import app.gallery.MediaViewModel
import app.list.RecyclerTouchListener

class AllViewFragment : BaseGalleryFragment() {
    val TAG = " [ AllViewFrg ] "
    /**
     * Null until setupRecyclerView runs; onDataChanged returns early while it is null.
     */
    var recyclerView: RecyclerView? = null

    fun setupRecyclerView(view: ViewGroup) {
        recyclerView = view.findViewById(R.id.fa_recyc_grid)
        val layoutManager = GridLayoutManager(activity, 4)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                recyclerView!!,
                object : RecyclerTouchListener.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // The nullable cast makes a tap before any adapter is attached do nothing.
                        val adapter = recyclerView?.adapter as GalleryAdapter?
                        adapter?.getItemAt(position)?.let {
                            deliverResult(1, it.uri, it.bucketName)
                        }

                    }
                    override fun onItemLongClick(view: View?, position: Int) {}
                })
        )

        // When the view model already reports isSaving(), the grid is filled at once rather than
        // waiting for an outside onDataChanged call.
        if(pickerConfig?.isSaving() == true) onDataChanged(false)
    }

    override fun onDataChanged(refresh: Boolean) {
        if(recyclerView == null) return
        if(pickerConfig == null) return

        // The first successful call builds the adapter and preloader; every later call reuses
        // them.
        if(recyclerView?.adapter == null) {
            val glide = Glide.with(requireActivity())

            //setup recyclerview
            val adapter = GalleryAdapter(
                requireActivity(),
                requireContext(),
                pickerConfig!!.getSourceItems(),
                glide
            )

            // the adapter provides both the preload models and the preload sizes
            val recyclerViewPreloader =
                RecyclerViewPreloader(
                    glide,
                    adapter,
                    adapter,
                    4
                )

            // The preloader works as a scroll listener, so Glide starts loading up to 4 items
            // ahead of the visible ones.
            recyclerView!!.addOnScrollListener(recyclerViewPreloader)
            recyclerView!!.adapter = adapter
        } else {
            //refresh data
            if(refresh) {
                val adapter = recyclerView!!.adapter
                if(adapter is GalleryAdapter) {
                    // Adapters of any other type are left untouched.
                    adapter.setItemList(pickerConfig!!.getSourceItems())
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoping to the activity gives this fragment the same MediaViewModel instance as the rest
        // of the activity.
        pickerConfig = ViewModelProvider(requireActivity())[MediaViewModel::class.java]

        val view = inflater.inflate(R.layout.fragment_hg_all, container, false) as ViewGroup
        setupRecyclerView(view)
        return view
    }
}
