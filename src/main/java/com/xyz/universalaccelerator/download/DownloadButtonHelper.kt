/*
 * Keeps one game row's button, size, description, speed, progress and delete views in step with
 * download callbacks for a single DownloadEntity. The entity is stored as a tag on tvTaskBtn when
 * the helper is built. Every callback first checks that the tag still equals it, so events for a
 * holder since rebound to another entity are ignored. onStatusChanged redraws the row and replaces
 * the click handlers, which install the finished APK, launch the installed app, or pass the entity
 * to the presenter to start or toggle its download. wifiOnly changes the labels, hides the delete
 * icon and adds a mobile-data prompt.
 */
package com.xyz.universalaccelerator.download

import android.text.format.Formatter
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.gh.universalaccelerator.R
import com.fenvifen.download.FileUtils
import com.xyz.common.util.DialogUtils
import com.xyz.common.util.formatSize
import com.xyz.universalaccelerator.abs.BasePresenter
import com.xyz.universalaccelerator.data.ApkStatus
import com.xyz.universalaccelerator.data.DownloadEntity
import com.xyz.universalaccelerator.home.OnLineGameHolder
import com.xyz.universalaccelerator.taskdetail.tasklist.ListTaskPresenterImpl
import com.xyz.universalaccelerator.util.NetworkUtils
import com.xyz.universalaccelerator.util.ToastUtils

/**
 * @description 刷新按钮状态
 */
class DownloadButtonHelper(private val game: DownloadEntity,
                           private val holder: OnLineGameHolder,
                           private val presenter: BasePresenter,
                           private val wifiOnly: Boolean): DownloadListener {

    init {
        // A later helper bound to the same holder overwrites this tag. From then on, this helper's
        // callbacks fail their guard unless the two entities compare equal.
        holder.tvTaskBtn.setTag(R.string.app_name, game)
    }

    override fun onProgress(progress:Float) {
        if (holder.tvTaskBtn.getTag(R.string.app_name) == game) {
            // Progress is scaled by 10 and truncated: 45.67 becomes 456.
            holder.progressBar.progress = (progress * 10).toInt()
        }
    }

    /**
     * Size updates are ignored. tvSize shows status text or the Apk's own size string instead.
     */
    override fun onSizeChanged(size: Long) {

    }

    override fun onStatusChanged(status: ApkStatus) {
        if (holder.tvTaskBtn.getTag(R.string.app_name) == game) {
            // QUEUED, PAUSED and WAITINGWIFI share this layout; the when below has none for them.
            if ((status === ApkStatus.QUEUED || status === ApkStatus.PAUSED || status === ApkStatus.WAITINGWIFI) ) {
                // QUEUED always shows the waiting label. PAUSED or WAITINGWIFI show a paused label
                // in wifiOnly mode and a resume label otherwise; PAUSED with wifiOnly false gives
                // 继续.
                val content = if (status === ApkStatus.QUEUED) "等待中" else if (wifiOnly) "已暂停" else "继续"
                // WAITINGWIFI gets the same paused description as PAUSED.
                val desc = if (status === ApkStatus.QUEUED) "等待中" else "已暂停"
                holder.tvSize.text = desc
                holder.tvSize.setTextColor(ContextCompat.getColor(holder.tvTaskBtn.context, R.color.colorDesc))
                holder.tvSize.visibility = VISIBLE
                holder.tvDesc.visibility = GONE

                holder.tvSpeed.visibility = GONE
                holder.progressBar.visibility = VISIBLE
                holder.tvTaskBtn.text = content
                holder.tvTaskBtn.setTextColor(ContextCompat.getColor(holder.tvTaskBtn.context, R.color.text_blue))
                holder.tvTaskBtn.setBackgroundResource(R.drawable.game_item_btn_downloading_style)
            }
            when(status){
                // UNKNOWN is the not-yet-downloaded state. It restores the Apk size and
                // description that other states hide, and shows the download button.
                ApkStatus.UNKNOWN -> {
                    holder.tvSize.text = game.apk.size
                    holder.tvSize.setTextColor(ContextCompat.getColor(holder.tvTaskBtn.context, R.color.colorDesc))
                    holder.tvSize.visibility = VISIBLE
                    holder.tvDesc.visibility = VISIBLE
                    holder.tvDesc.setTextColor(ContextCompat.getColor(holder.tvTaskBtn.context, R.color.colorDesc))
                    holder.tvSpeed.visibility = GONE
                    holder.progressBar.visibility = GONE
                    holder.tvDesc.text = game.des
                    holder.tvTaskBtn.text = "下载"
                    holder.tvTaskBtn.setTextColor(ContextCompat.getColor(holder.tvTaskBtn.context, R.color.colorWhite))
                    holder.tvTaskBtn.setBackgroundResource(R.drawable.game_item_btn_download_style)
                }
                ApkStatus.DOWNLOADING -> {
                    holder.tvSize.text = "正在下载..."
                    holder.tvSize.setTextColor(ContextCompat.getColor(holder.tvTaskBtn.context, R.color.colorDesc))
                    holder.tvSize.visibility = VISIBLE
                    holder.tvDesc.visibility = GONE
                    holder.tvSpeed.visibility = VISIBLE
                    holder.progressBar.visibility = VISIBLE
                    // With wifiOnly the button shows a downloading label instead of a pause label.
                    // A tap still goes to startDownload either way.
                    holder.tvTaskBtn.text = if (wifiOnly) "下载中" else "暂停"
                    holder.tvTaskBtn.setTextColor(ContextCompat.getColor(holder.tvTaskBtn.context, R.color.text_blue))
                    holder.tvTaskBtn.setBackgroundResource(R.drawable.game_item_btn_downloading_style)
                }
                ApkStatus.DOWNLOADED -> {
                    holder.tvTaskBtn.text = "安装"
                    holder.tvTaskBtn.setTextColor(ContextCompat.getColor(holder.tvTaskBtn.context, R.color.colorWhite))
                    holder.tvTaskBtn.setBackgroundResource(R.drawable.game_item_btn_download_style)
                    holder.tvDesc.visibility = GONE
                    holder.tvSpeed.visibility = GONE
                    holder.progressBar.visibility = GONE
                    holder.tvSize.visibility = VISIBLE
                    holder.tvSize.text = "下载完成，等待安装"
                    holder.tvSize.setTextColor(ContextCompat.getColor(holder.tvTaskBtn.context, R.color.text_blue))
                    // Outside wifiOnly the presenter must be a ListTaskPresenterImpl, or this cast
                    // throws. The task list is refreshed once a download finishes.
                    if(!wifiOnly){
                        (presenter as ListTaskPresenterImpl).refreshTasks()
                    }
                }
                ApkStatus.INSTALLED -> {
                    holder.tvSize.text = "已安装"
                    holder.tvSize.setTextColor(ContextCompat.getColor(holder.tvTaskBtn.context, R.color.colorDesc))
                    holder.tvSize.visibility = VISIBLE
                    holder.tvDesc.visibility = GONE
                    holder.tvSpeed.visibility = GONE
                    holder.progressBar.visibility = GONE
                    holder.tvTaskBtn.text = "启动"
                    holder.tvTaskBtn.setTextColor(ContextCompat.getColor(holder.tvTaskBtn.context, R.color.text_blue))
                    holder.tvTaskBtn.setBackgroundResource(R.drawable.game_item_btn_downloading_style)
                }
                else -> {
                }

            }
            // The click listener is rebuilt on every status change, so it always acts on the
            // status shown. DOWNLOADED gets the install handler; every other status gets the
            // launch or start handler.
            holder.tvTaskBtn.setOnClickListener(if(status === ApkStatus.DOWNLOADED){
                object: View.OnClickListener{
                    override fun onClick(view: View?) {
                            var path = ""
                        // Finds this entity's file by id in DownloadMessageHandler.downloadList,
                        // destructuring the first, third and fourth components as id, directory
                        // and file name. Only the first match is used.
                        for ((id, _, dir, apkName) in DownloadMessageHandler.downloadList) {
                            if(id == game.id){
                                // The directory and name are joined directly, so the directory
                                // must end with a separator. For example, dir "d/" and name "g"
                                // become "d/g.apk" after the suffix below.
                                path = dir + apkName
                                break
                            }
                        }
                        // With no matching entry in the list, the tap does nothing.
                        if (path.isNotEmpty()){
                            path+=".apk"
                            LogUtils.d(path)
                            // When FileUtils reports the file as empty, the task is cancelled by
                            // id and the user is told to download again. Otherwise the system
                            // installer is opened.
                            if(FileUtils.isFileEmpty(path)){
                                ToastUtils.showLong("解析包出错（可能被误删了），请重新下载")
                                DownloadHelper.cancel(game.id)
                            }else
                                AppUtils.installApp(path)
                        }
                    }

                }
            }else{
                object: View.OnClickListener{
                    override fun onClick(view: View?) {
                        // An installed game is launched.
                        if (status === ApkStatus.INSTALLED) {
                            // The app is launched by the Apk's package name. The return keeps the
                            // tap from also starting a download.
                            AppUtils.launchApp(game.apk.packageName)
                            return
                        }
                        // In wifiOnly mode, a tap on any task that has already started pauses or
                        // resumes it without asking about the network again.
                        if(wifiOnly && status !== ApkStatus.UNKNOWN){
                            presenter.startDownload(game)
                            return
                        }
                        // Only a fresh task (UNKNOWN) in wifiOnly mode without Wi-Fi asks before
                        // using mobile data, and only the confirm callback starts it. Outside
                        // wifiOnly, no network check is made.
                        if(!NetworkUtils.isWifiConnected(holder.tvTaskBtn.context) && wifiOnly) {
                            DialogUtils.showDialog(holder.tvTaskBtn.context, "提示", "没有连上WiFi，确定使用流量下载吗？", "确定", "取消"
                                    , object : DialogUtils.ConfirmListener {
                                override fun onConfirm() {
                                    presenter.startDownload(game)
                                }
                            }, null)
                        }else {
                            presenter.startDownload(game)
                        }
                    }

                }
            })


            // The delete icon appears only for DOWNLOADED or PAUSED entries outside wifiOnly mode,
            // and removal goes through the presenter by entity id.
            if((status === ApkStatus.DOWNLOADED || status === ApkStatus.PAUSED) && !wifiOnly){
                holder.ivDelete.visibility = View.VISIBLE
                holder.ivDelete.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(view: View?) {
                       presenter.removeDownload(game.id)
                    }

                })
            }else{
                // The listener is cleared as well as hidden, so a handler bound for an earlier
                // status or entity is not kept.
                holder.ivDelete.visibility = View.GONE
                holder.ivDelete.setOnClickListener(null)
            }

        }
    }

    override fun onSpeedChanged(speed: Float) {
        // formatFileSize produces a readable size string, which formatSize then post-processes
        // before "/S" is appended.
        if (holder.tvTaskBtn.getTag(R.string.app_name) == game) {
            // The speed is multiplied by 1000 before it is truncated: 2.5 becomes 2500 before
            // formatting.
            holder.tvSpeed.text = String.format("%s/S", formatSize(Formatter.formatFileSize(holder.tvSpeed.context,(speed * 1000).toLong())))
        }
    }



}
