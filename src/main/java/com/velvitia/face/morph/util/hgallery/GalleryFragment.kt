/*
 * A two-level media picker: a list of folder entries and a grid of the media in one folder, of
 * which only one is visible at a time. Tapping a folder rebuilds currentItems from the source
 * items sharing that bucket name. A placeholder goes first, and the fragment fades from the list
 * to the grid. In the grid, position 0 fades back to the list, and any other position delivers its
 * item. mode records which list is showing; applyMode and onDataChanged both use it.
 */
package com.velvitia.face.morph.util.hgallery

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.velvitia.face.morph.R
import app.gallery.BaseGalleryFragment
import app.gallery.GalleryAdapter
import app.gallery.MediaViewModel
import app.list.RecyclerTouchListener

class GalleryFragment : BaseGalleryFragment() {

    companion object {
        const val MODE_DIRECTORY:Int    = 0
        const val MODE_GRID:Int         = 1
    }

    /**
     * Its adapter is created once in setupGridAdapter over currentItems.
     */
    var gridRecyclerView: RecyclerView? = null

    var directoryRecyclerView: RecyclerView? = null

    var rootView: ViewGroup? = null

    //grid or folder
    var mode: Int = MODE_DIRECTORY

    //当前文件夹名称
    var currentPath: String = ""

    //当前文件夹下的媒体列表
    var currentItems: ArrayList<MediaStoreData> = ArrayList()

    /**
     * Requires a view that contains fd_recyc_grid.
     */
    private fun setupGridView(view: ViewGroup) {
        gridRecyclerView = view.findViewById(R.id.fd_recyc_grid)
        val layoutManager = GridLayoutManager(activity, 4)
        layoutManager.orientation = RecyclerView.VERTICAL
        gridRecyclerView!!.layoutManager = layoutManager
        gridRecyclerView!!.setHasFixedSize(true)

        gridRecyclerView!!.addOnItemTouchListener(
            RecyclerTouchListener(
                activity,
                gridRecyclerView!!,
                object : RecyclerTouchListener.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        //back item
                        if(position == 0) {
                            showDirectoryView()
                        } else {
                            val adapter = gridRecyclerView!!.adapter as GalleryAdapter?
                            if (adapter != null) {
                                // Positions outside 0 until itemCount are ignored.
                                if(position >= 0 && position < adapter.getItemCount()) {
                                    adapter.getItemAt(position)?.let {
                                        deliverResult(1, it.uri, it.bucketName)
                                    }
                                }
                            }
                        }
                    }
                    override fun onItemLongClick(view: View?, position: Int) {}
                })
        )

        //setup recyclerview
        setupGridAdapter()
    }

    /**
     * The refresh flag is ignored; only the adapter of the list that mode marks as visible is
     * notified.
     */
    override fun onDataChanged(refresh: Boolean) {
        //refresh data
        if(mode == MODE_DIRECTORY) {
            directoryRecyclerView?.adapter?.notifyDataSetChanged()
        } else {
            gridRecyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must be set before setupDirectoryView, which dereferences pickerConfig.
        pickerConfig = ViewModelProvider(requireActivity())[MediaViewModel::class.java]

        val view = inflater.inflate(R.layout.fragment_hg_directory, container, false)
        val content: ViewGroup = view as ViewGroup
        setupDirectoryView(content)
        setupGridView(content)
        // Sets visibility straight from mode with no animation, so a rebuilt view opens on
        // whichever list was last active.
        applyMode(content)
        rootView = content
        return rootView
    }

    // 淡入或淡出指定的控件
    fun animateView(id: Int, show: Boolean) {
        // Returns quietly if onCreateView has not run yet.
        val root = rootView ?: return
        val view = root.findViewById<View>(id)

        if (show) {
            // Skipping an already visible view stops the fade from restarting at alpha 0.
            if (view.visibility == View.VISIBLE) return
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate()
                .alpha(1f)
                .setDuration(200L)
                .start()
        } else {
            // The view keeps its space until the 200 ms fade ends, when the end action sets it to
            // GONE.
            if (view.visibility == View.GONE) return
            view.alpha = 1f
            view.animate()
                .alpha(0f)
                .setDuration(200L)
                .withEndAction {
                    view.visibility = View.GONE
                }
                .start()
        }
    }

    /**
     * The adapter is given currentItems, and the folder click handler refills that list and then
     * calls notifyDataSetChanged instead of building a new adapter.
     */
    fun setupGridAdapter() {
        if(gridRecyclerView == null) return

        val glide = Glide.with(requireActivity())
        val adapter = GalleryAdapter(
            requireActivity(),
            requireContext(),
            currentItems,
            glide
        )
        // Pairs with the placeholder that loadFolder puts at index 0, which the grid click handler
        // treats as the back item.
        adapter.setShowBackItem(true)

        // the adapter provides both the preload models and the preload sizes
        val recyclerViewPreloader =
            RecyclerViewPreloader(
                glide,
                adapter,
                adapter,
                4 /*maxPreload*/
            )

        gridRecyclerView!!.addOnScrollListener(recyclerViewPreloader)
        gridRecyclerView!!.adapter = adapter
    }

    fun setupDirectoryView(view: View) {
        // Runs once per view; a repeated call on the same view keeps the existing adapter and
        // listener.
        if (directoryRecyclerView != view.findViewById<RecyclerView>(R.id.fd_recyc_directory)) {
            directoryRecyclerView = view.findViewById(R.id.fd_recyc_directory)
            //setup adapter
            val items = pickerConfig!!.getSelectedItems()
            val adapter = DirectoryAdapter(requireContext(), items)
            adapter.setOnItemClickListener(object : DirectoryAdapter.OnItemClickListener{
                override fun onItemLongClick(position: Int, aView: View) {}
                override fun onItemClick(position: Int, aView: View) {
                    // A position of -1 means no row; it is ignored.
                    if (position == -1) return
                    pickerConfig?.let {
                        val selectedMedia = it.getSelectedItems()[position]

                        //show sub items
                        showGridView()
                        // loadFolder must run before the notify below so that the grid redraws the
                        // new folder's contents.
                        loadFolder(selectedMedia.bucketName)
                        gridRecyclerView?.adapter?.notifyDataSetChanged()
                        currentPath = selectedMedia.bucketName
                    }
                }
            })
            directoryRecyclerView?.adapter = adapter
            //setup layout manager
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = RecyclerView.VERTICAL
            directoryRecyclerView?.layoutManager = layoutManager
        }
    }

    /**
     * Any mode value other than the two constants leaves both visibilities unchanged.
     */
    fun applyMode(view: ViewGroup) {
        when(mode) {
            MODE_DIRECTORY -> {
                view.findViewById<View>(R.id.fd_recyc_grid).visibility = View.GONE
                view.findViewById<View>(R.id.fd_recyc_directory).visibility = View.VISIBLE
            }
            MODE_GRID -> {
                view.findViewById<View>(R.id.fd_recyc_grid).visibility = View.VISIBLE
                view.findViewById<View>(R.id.fd_recyc_directory).visibility = View.GONE
            }
        }
    }

    //利用 bucketName 相同 将媒体聚集到一个文件夹绑定数据
    fun loadFolder(path: String?) {
        // The list is always cleared and given the placeholder first, so a null or empty path
        // leaves a grid showing only the back item.
        currentItems.clear()
        //相册首项
        currentItems.add(MediaStoreData(0, Uri.EMPTY, "root", "", 0, 0, 0, MediaStoreData.MediaType.IMAGE))

        if(path == null || path.isEmpty()) return

        // With no source items, the grid again holds just the placeholder.
        val mediaItems = pickerConfig!!.getSourceItems() ?: return

        mediaItems.forEach {
            if(path == it.bucketName) {
                // Example: for path "Camera" and source buckets [Camera, Download, Camera],
                // currentItems ends as the placeholder plus two copies, three entries in all.
                currentItems.add(MediaStoreData (it))
            }
        }
    }

    private fun showGridView() {
        // Before the view exists, or after it is destroyed, mode stays as it was.
        if(view == null) return

        mode = MODE_GRID
        animateView(R.id.fd_recyc_grid, true)
        animateView(R.id.fd_recyc_directory, false)
    }

    private fun showDirectoryView() {
        if(view == null) return

        mode = MODE_DIRECTORY
        animateView(R.id.fd_recyc_grid, false)
        animateView(R.id.fd_recyc_directory, true)
    }
}
