package com.xyz.universalaccelerator.home

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.asksira.loopingviewpager.LoopingViewPager
import com.gh.universalaccelerator.R
import com.xyz.common.util.DisplayUtils
import com.xyz.universalaccelerator.data.Banner

class ViewPagerHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var viewPager: LoopingViewPager
    private var banners: ArrayList<Banner> = ArrayList()
    private var rootView = view

    // Only the image URLs are compared; the cached list is replaced whenever they differ.
    private fun hasBannersChanged(newCards: List<Banner>?): Boolean {
        // An empty list counts as unchanged, so the pager keeps showing the previous banners.
        if (newCards != null && newCards.isEmpty()) return false
        if (newCards != null && newCards.size == banners.size) {
            for (i in 0 until newCards.size) {
                if (newCards[i].imageUrl != banners[i].imageUrl) {
                    banners = ArrayList(newCards)
                    return true
                }
            }
            return false
        }
        banners = ArrayList(newCards!!)
        return true
    }

    fun setBanners(newBanners: List<Banner>?) {
        viewPager.requestFocus()
        if (hasBannersChanged(newBanners)) {
            // The adapter gets its own copy of the list.
            viewPager.adapter = ViewPagerAdapter(rootView.context, ArrayList(newBanners!!), true)
            if (newBanners.isNotEmpty())
                // Keeps every banner page alive off screen.
                viewPager.offscreenPageLimit = newBanners.size
        }
    }

    init {
        viewPager = rootView.findViewById(R.id.looping_viewpager)
        // The banner spans the screen width minus 32dp, with height a quarter of that. For
        // example, if dpToPx gives 96, a 1080 px screen yields 984 x 246.
        val width = DisplayUtils.getScreenWidth(view.context) - DisplayUtils.dpToPx(32f)
        val height = width / 4
        val params = ViewGroup.LayoutParams(width, height)
        view.layoutParams = params
    }
}
