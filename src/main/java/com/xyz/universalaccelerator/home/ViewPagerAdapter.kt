/*
 * Feeds banner pages to a looping view pager, and isInfinite is passed straight to the base
 * adapter. Each page inflates item_banner and loads the banner image into banner_iv. A tap opens
 * WebViewActivity for "article" links and a chooser for "download" links, and it does nothing for
 * any other link type.
 */
package com.xyz.universalaccelerator.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.asksira.loopingviewpager.LoopingPagerAdapter
import com.gh.universalaccelerator.R
import com.xyz.common.ImageHelper
import com.xyz.universalaccelerator.WebViewActivity
import com.xyz.universalaccelerator.data.Banner

class ViewPagerAdapter(private var context: Context, private var banners: ArrayList<Banner>, isInfinite: Boolean) :
    LoopingPagerAdapter<Banner>(context, banners, isInfinite) {

    override fun inflateView(viewType: Int, container: ViewGroup, listPosition: Int): View {
        // The cast throws ClassCastException unless the context is an Activity. With a null
        // parent, no parent layout params are applied.
        return (context as Activity).layoutInflater.inflate(R.layout.item_banner, null)
    }

    override fun bindView(convertView: View?, listPosition: Int, viewType: Int) {
        // When the list is empty, the view keeps no image and no click listener.
        if (banners.size == 0) return
        val banner = banners[listPosition]
        // A null convertView throws NullPointerException here.
        val imgIv: ImageView = convertView!!.findViewById(R.id.banner_iv)
        imgIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent: Intent
                // For example, linkType "article" with link L starts WebViewActivity with the
                // extra "url" = L.
                if (banner.linkType == "article") {
                    intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("url", banner.link)
                } else if (banner.linkType == "download") {
                    val cpsActivity = Intent()
                    cpsActivity.action = "android.intent.action.VIEW"
                    cpsActivity.data = Uri.parse(banner.link)
                    // The VIEW intent for the link is wrapped in a chooser, so the user picks
                    // which app opens it.
                    intent = Intent.createChooser(cpsActivity, "请选择浏览器")
                } else {
                    // Any other linkType, null included, returns without starting anything.
                    return
                }
                context.startActivity(intent)
            }
        })
        ImageHelper.loadImage(imgIv.context, banner.imageUrl, imgIv)
    }
}
