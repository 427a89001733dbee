/*
 * Hosts a two-page ViewPager2 of gallery fragments with matching tabs, and loads media-store items
 * with a LoaderManager. onCreateView builds the pager, opens it on page 1, attaches the tab titles
 * and only then starts the loader. onLoadFinished stores the items in the shared gallery model and
 * rebuilds the selection. It then tells each existing page whether the content changed. Pages are
 * found through childFragmentManager by a tag built from their position.
 */
package app.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velvitia.face.morph.R
import com.velvitia.face.morph.util.hgallery.MediaStoreData
import com.velvitia.face.morph.util.hgallery.MediaStoreDataLoader

class GalleryPagerFragment: BaseGalleryListFragment(), LoaderManager.LoaderCallbacks<List<MediaStoreData>> {
    private var pager: ViewPager2? = null
    private var adapter: MediaPagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        inflateContentView(inflater, container, R.layout.fragment_hg)

        // The model's saving flag stays false from here until onLoadFinished sets it true.
        galleryModel().setSaving(false)
        contentView()?.also { view ->
            view.findViewById<View>(R.id.hg_btn_access_permission).visibility = View.GONE

            pager = view.findViewById<ViewPager2>(R.id.hg_pager).also { p ->
                adapter = MediaPagerAdapter(childFragmentManager, lifecycle).also { a ->
                    p.adapter = a
                }

                // Starts on the second page (index 1) with no scroll animation. Page 0 is
                // refreshed when the user selects it.
                p.setCurrentItem(1,false)

                p.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
                    override fun onPageScrollStateChanged(state: Int) {
                        super.onPageScrollStateChanged(state)
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    }

                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // Selecting page 0 passes false as isContentChanged, so the refresh never
                        // reports a content change.
                        if(position == 0) {
                            findFragment(0)?.also {
                                it.onDataChanged(false)
                            }
                        }
                    }
                })
            }

            val tabLayout = view.findViewById<TabLayout>(R.id.hg_tablayout)
            // pager was assigned just above, so the non-null assertion holds here.
            val mediator = TabLayoutMediator(tabLayout, pager!!) {
                tab, position ->
                this.configureTab(tab, position)
            }

            mediator.attach()
        }

        // initLoader reuses an existing loader with this id when the view is recreated. It
        // redelivers that loader's last data if it has already finished loading.
        LoaderManager.getInstance(this).initLoader(R.id.loader_id_media_store_data, null, this)

        return contentView()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<MediaStoreData>> {
        return MediaStoreDataLoader(requireContext())
    }

    override fun onLoadFinished(loader: Loader<List<MediaStoreData>>, data: List<MediaStoreData>?) {
        // Change detection compares list sizes only. An old list of 40 items and a new list of 40
        // count as unchanged, even if the items differ. No previous list counts as changed.
        var isContentChanged = true
        data?.let {
            if (galleryModel().getSourceItems() != null && it.size == galleryModel().getSourceItems()!!.size) {
                isContentChanged = false
            }
        }

        // The model is updated even for null or empty data. In that case a message is shown and
        // neither page is notified.
        galleryModel().setSourceItems(data)
        galleryModel().rebuildSelectedItems()
        galleryModel().setSaving(true)
        if (data == null || data.isEmpty()) {
            galleryActivity()?.showMessage("Data not found.")
            return
        }

        // Pages that have not been created yet return null and are skipped.
        findFragment(0)?.onDataChanged(isContentChanged)
        findFragment(1)?.onDataChanged(isContentChanged)
    }

    override fun onLoaderReset(loader: Loader<List<MediaStoreData>>) {
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        val titles = resources.getStringArray(R.array.gallery_titles)
        // Any position beyond 1 reuses the second title. The titles array must have at least two
        // entries.
        when(position) {
            0 -> tab.setText(titles[0])
            1 -> tab.setText(titles[1])
            else -> {
                tab.setText(titles[1])
            }
        }
    }

    private fun findFragment(position: Int): BaseGalleryFragment? {
        // The tag is "f" plus the position, for example "f0". The result is null when no fragment
        // has that tag or it is not a BaseGalleryFragment.
        return (childFragmentManager.findFragmentByTag("f$position") as? BaseGalleryFragment)
    }
}
