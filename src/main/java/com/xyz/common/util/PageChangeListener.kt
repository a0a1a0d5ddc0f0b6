/*
 * Forwards ViewPager page selection to an optional lambda with the new index, ignoring scroll
 * events.
 */
package com.xyz.common.util

import androidx.viewpager.widget.ViewPager

class PageChangeListener(private val callback: ((page: Int) -> Unit)? = null) : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // With no callback, selection is a no-op.
        callback?.invoke(position)
    }

}
