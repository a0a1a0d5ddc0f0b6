package com.xyz.universalaccelerator.home

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.xyz.common.ImageHelper
import com.xyz.universalaccelerator.abs.BasePresenter
import com.xyz.universalaccelerator.data.AppInfo
import com.xyz.universalaccelerator.data.DownloadEntity
import com.xyz.universalaccelerator.download.DownloadButtonHelper
import com.xyz.universalaccelerator.download.DownloadMessageHandler

class OnLineGameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @BindView
    lateinit var ivDelete: ImageView
    @BindView
    lateinit var progressBar: ProgressBar
    @BindView
    lateinit var tv_speed: TextView
    @BindView
    lateinit var tv_size: TextView
    @BindView
    lateinit var tv_desc: TextView
    @BindView
    lateinit var tv_task_btn: TextView
    @BindView
    lateinit var iv_game_icon: ImageView
    @BindView
    lateinit var tv_game_name: TextView

    /**
     * Binding must run in init, before anything reads a lateinit view; an unbound field throws on
     * first access.
     */
    init {
        ButterKnife.bind(this, itemView)
    }

    fun getTvTaskBtn(): TextView = tv_task_btn

    fun getTvDesc(): TextView = tv_desc

    fun getTvSpeed(): TextView = tv_speed

    fun getTvSize(): TextView = tv_size

    fun getProgressBarView(): ProgressBar = progressBar

    fun getDeleteView(): ImageView = ivDelete

    /**
     * Every call builds and registers a new DownloadButtonHelper for this holder, with an AppInfo
     * made from the entity's id, version and package name.
     */
    fun bind(gameBean: DownloadEntity, presenter: BasePresenter, onlyWifiTips: Boolean) {
        tv_game_name.text = gameBean.name
        ImageHelper.loadIcon(iv_game_icon.context, gameBean.icon, iv_game_icon)

        val info = AppInfo()
        info.gameId = gameBean.id
        info.version = gameBean.version
        info.packageName = gameBean.apk.packageName
        val buttonHelper = DownloadButtonHelper(gameBean, this, presenter, onlyWifiTips)
        DownloadMessageHandler.register(info, buttonHelper)
    }
}
