/*
 * Backs one downloadable-game row in a RecyclerView. ButterKnife fills the view fields when the
 * holder is built, and public accessors hand some of those views to code that holds the holder.
 * bind shows the game's name and icon. It then registers a DownloadButtonHelper with
 * DownloadMessageHandler, keyed by an AppInfo built from the entity's id, version and package
 * name.
 */
package com.xyz.universalaccelerator.home

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.gh.universalaccelerator.R
import com.xyz.common.ImageHelper
import com.xyz.universalaccelerator.abs.BasePresenter
import com.xyz.universalaccelerator.data.AppInfo
import com.xyz.universalaccelerator.data.DownloadEntity
import com.xyz.universalaccelerator.download.DownloadButtonHelper
import com.xyz.universalaccelerator.download.DownloadMessageHandler

class OnLineGameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @BindView(R.id.iv_delete)
    lateinit var ivDelete: ImageView
    @BindView(R.id.progressbar)
    lateinit var progressBar: ProgressBar
    @BindView(R.id.tv_speed)
    lateinit var tv_speed: TextView
    @BindView(R.id.tv_size)
    lateinit var tv_size: TextView
    @BindView(R.id.tv_desc)
    lateinit var tv_desc: TextView
    @BindView(R.id.tv_download_btn)
    lateinit var tv_task_btn: TextView
    @BindView(R.id.iv_game_icon)
    lateinit var iv_game_icon: ImageView
    @BindView(R.id.tv_game_name)
    lateinit var tv_game_name: TextView

    /**
     * ButterKnife.bind has to run before any lateinit field is read. Reading a field earlier
     * throws UninitializedPropertyAccessException.
     */
    init {
        ButterKnife.bind(this, itemView)
    }

    val tvTaskBtn: TextView get() = tv_task_btn

    val tvDesc: TextView get() = tv_desc

    val tvSpeed: TextView get() = tv_speed

    val tvSize: TextView get() = tv_size

    fun getProgressBarView(): ProgressBar = progressBar

    fun getDeleteView(): ImageView = ivDelete

    /**
     * This runs on every bind, so a recycled holder gets a new helper for the new entity.
     */
    fun bind(gameBean: DownloadEntity, presenter: BasePresenter, onlyWifiTips: Boolean) {
        tv_game_name.text = gameBean.name
        ImageHelper.loadIcon(iv_game_icon.context, gameBean.icon, iv_game_icon)

        // The listener is registered under this AppInfo, which carries only the id, version and
        // package name.
        val info = AppInfo()
        info.gameId = gameBean.id
        info.version = gameBean.version
        info.packageName = gameBean.apk.packageName
        // The helper gets this holder and onlyWifiTips unchanged.
        val buttonHelper = DownloadButtonHelper(gameBean, this, presenter, onlyWifiTips)
        DownloadMessageHandler.addListener(info, buttonHelper)
    }
}
