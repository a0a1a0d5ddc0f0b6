/*
 * Lists picked image paths, one per cell, with a trailing add cell while fewer than five are held.
 * picPaths drives everything: the item count and binding derive the add cell from its size, addPic
 * appends unseen paths, and delete removes by position. Each change calls notifyDataSetChanged, so
 * all cells rebind.
 */
package com.gh.common.feedback

import android.app.Activity
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.ToastUtils
import com.gh.common.ImageHelper
import com.gh.universalaccelerator.R

class FeedbackPicAdapter(val onAddClick: () -> Unit) : RecyclerView.Adapter<FeedbackPicAdapter.FeedbackPicViewHolder>() {

    val picPaths = ArrayList<String>()

    // 未满 5 张时末位为添加图片入口
    override fun getItemCount(): Int {
        // With 3 paths there are 4 items and the add cell is last; with 5 paths there are exactly
        // 5.
        return picPaths.size + if (picPaths.size < 5) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackPicViewHolder {
        val inflater = (parent.context as Activity).layoutInflater
        val view = inflater.inflate(R.layout.item_feedback_pic, parent, false)
        return FeedbackPicViewHolder(view)
    }

    override fun onBindViewHolder(holder: FeedbackPicViewHolder, position: Int) {
        if (position == itemCount - 1 && picPaths.size < 5) {
            holder.delete.visibility = View.GONE
            holder.icon.setOnClickListener { onAddClick() }
            ImageHelper.loadResource(holder.icon.context, R.drawable.ic_add, holder.icon)
        } else {
            holder.delete.visibility = View.VISIBLE
            // Holders are recycled, so a former add cell must drop its add listener.
            holder.icon.setOnClickListener(null)
            ImageHelper.loadUri(
                    holder.icon.context,
                    Uri.parse("file:///${picPaths[position]}"),
                    holder.icon
            )
        }

        holder.delete.setOnClickListener {
            // Reads adapterPosition at click time rather than the bound position, which may have
            // shifted since binding.
            picPaths.removeAt(holder.adapterPosition)
            notifyDataSetChanged()
        }
    }

    fun addPic(picPath: String) {
        // Duplicates are found by exact string comparison; a repeat shows a toast and leaves the
        // list unchanged.
        for (p in picPaths) {
            if (p == picPath) {
                ToastUtils.showShort("图片已存在，无需重复添加")
                return
            }
        }
        picPaths.add(picPath)
        notifyDataSetChanged()
    }

    class FeedbackPicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.pic_item_icon)
        lateinit var icon: ImageView
        @BindView(R.id.pic_item_delate)
        lateinit var delete: ImageView

        init {
            ButterKnife.bind(this
                    , itemView)
        }
    }
}
