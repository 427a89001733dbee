/*
 * Builds a two-page ViewPager2 whose adapter uses each page's layout id as its view type. Only the
 * gallery page is bound to data. TabLayoutMediator labels the tabs from the position. The start
 * page comes from the start_page extra, which defaults to 0.
 */
package com.velvitia.face.morph

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ads.GalleryIntents
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Information screen: page 0 tells how the app is used, page 1 chooses the gallery that picks
 * photos (the system picker or the app's own gallery, as GalleryIntents reads it).
 */
class InformationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_information)
        val pager = findViewById<ViewPager2>(R.id.info_pager)
        val pages = intArrayOf(R.layout.info_page_howto, R.layout.info_page_gallery)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = pages.size
            // The layout id doubles as the view type, so the viewType given to onCreateViewHolder
            // is the layout to inflate.
            override fun getItemViewType(position: Int) = pages[position]
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (pages[position] == R.layout.info_page_gallery) bindGalleryChoice(holder.itemView)
            }
        }
        TabLayoutMediator(findViewById<TabLayout>(R.id.info_tabs), pager) { tab, position ->
            tab.setText(if (position == 0) R.string.info_tab_howto else R.string.info_tab_gallery)
        }.attach()
        // smoothScroll is false, so the pager jumps straight to the requested page without
        // animating.
        pager.setCurrentItem(intent.getIntExtra(extraKey, 0), false)
    }

    private fun bindGalleryChoice(page: View) {
        val appGallery = page.findViewById<RadioButton>(R.id.info_rb_app_gallery)
        val systemGallery = page.findViewById<RadioButton>(R.id.info_rb_system_gallery)
        // One button is checked from the stored choice before any listener exists, so this first
        // check saves nothing.
        if (GalleryIntents.isAppGallery(this)) appGallery.isChecked = true else systemGallery.isChecked = true
        // Only the app-gallery button is listened to. Whatever unchecks it stores false, which
        // isAppGallery then reads as the system picker.
        appGallery.setOnCheckedChangeListener { _, checked -> GalleryIntents.setAppGallery(this, checked) }
    }

    companion object {
        const val extraKey = "start_page"
    }
}
