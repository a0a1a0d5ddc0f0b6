/*
 * Backs a grid of chosen feedback pictures, held as file paths in picPaths, followed by one add
 * slot while fewer than five paths are stored. addPicPath rejects duplicates and each delete icon
 * removes its picture; both refresh the whole list with notifyDataSetChanged. Tapping the add slot
 * calls onAddClick, which the owner must assign first.
 */
package com.xyz.common.feedback

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.gh.universalaccelerator.R
import com.xyz.common.ImageHelper
import com.xyz.universalaccelerator.util.ToastUtils

class FeedbackPicAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val picPaths: ArrayList<String> = ArrayList()
    lateinit var onAddClick: () -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPicViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindPicViewHolder(holder as FeedbackPicViewHolder, position)
    }

    /**
     * The return inside forEach exits addPicPath itself, so a path already present shows a toast
     * and is not added again.
     */
    fun addPicPath(picPath: String) {
        (picPaths
                .filter { it == picPath }
                .forEach {
                    ToastUtils.showShort("图片已存在，无需重复添加")
                    return
                })

        picPaths.add(picPath)
        notifyDataSetChanged()
    }

    /**
     * One position beyond the paths for the add slot, while there are fewer than 5 pictures.
     */
    override fun getItemCount(): Int = picPaths.size + if (picPaths.size < 5) 1 else 0

    /**
     * The parent's context is cast to Activity, so the list must sit in an Activity context or
     * this throws.
     */
    private fun createPicViewHolder(parent: ViewGroup, viewType: Int) = FeedbackPicViewHolder(
            (parent.context as Activity)
                    .layoutInflater
                    .inflate(R.layout.item_feedback_pic,
                            parent,
                            false))

    private fun bindPicViewHolder(holder: FeedbackPicViewHolder, position: Int) {
        // For example, 3 paths give 4 items and position 3 is the add slot; 5 paths give 5 items,
        // all of them pictures.
        if (position == itemCount - 1 && picPaths.size < 5) { //最后一项且图片少于5张时，显示"添加"按钮
            holder.delete.visibility = View.GONE
            holder.icon.setOnClickListener { onAddClick() }
            ImageHelper.loadDrawable(holder.icon.context, R.drawable.ic_add, holder.icon)

        } else {
            holder.delete.visibility = View.VISIBLE
            // Clears any add-slot listener left on a recycled holder.
            holder.icon.setOnClickListener(null)
            ImageHelper.loadImage(holder.icon.context, Uri.parse("file:///${picPaths[position]}"), holder.icon)
        }

        // adapterPosition is read at click time, so the right path is removed even after earlier
        // removals have shifted the rows.
        holder.delete.setOnClickListener {
            picPaths.removeAt(holder.adapterPosition)
            notifyDataSetChanged()
        }
    }

    class FeedbackPicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.pic_item_icon)
        lateinit var icon: ImageView
        @BindView(R.id.pic_item_delate)
        lateinit var delete: ImageView

        init {
            ButterKnife.bind(this, itemView)
        }
    }
}
