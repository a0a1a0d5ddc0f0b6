/*
 * Runs the in-app update flow and a second, separate file download. The update path builds a
 * dialog that cannot be cancelled. Its button downloads an APK into the public download folder,
 * shows progress in the dialog and in a notification, and opens the installer when the download
 * finishes. Each download is keyed by an id derived from its URL, and the same id names the
 * listeners, the task and the saved file "$id.apk", which is how installUpdate finds the APK. The
 * second path saves a named file into the nb_zip folder and registers both progress and error
 * listeners.
 */
package com.xyz.common

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import androidx.core.app.NotificationCompat
import com.gh.universalaccelerator.R
import com.fenvifen.rdownload.DefaultDownloadManager
import com.fenvifen.rdownload.DownloadRequestBuilder
import com.fenvifen.rdownload.DownloadStatus
import com.fenvifen.rdownload.DownloadUtil
import com.fenvifen.rdownload.listener.DownloadErrorListener
import com.fenvifen.rdownload.listener.DownloadProgressListener
import com.xyz.common.util.PackageUtils
import com.xyz.common.view.UpdateDialogFragment
import com.xyz.universalaccelerator.App
import com.xyz.universalaccelerator.entity.Upgrade
import com.xyz.universalaccelerator.util.ToastUtils
import java.io.File

object UpdateHelper {
    private val downloadDir =
        Environment.getExternalStorageDirectory().absolutePath + "/download" + File.separator

    private val nbZipDir =
        Environment.getExternalStorageDirectory().absolutePath + "/UniversalAccelerator/nb_zip/"

    private fun getDownloadDir() = downloadDir

    fun getNbZipDir() = nbZipDir

    @SuppressLint("SetTextI18n")
    @JvmStatic
    fun createUpdateDialog(
        context: Context,
        updateEntity: Upgrade
    ): UpdateDialogFragment {
        // lateinit is needed because the listener below refers to the fragment before it is
        // assigned. Progress only arrives after the button is clicked, and by then the assignment
        // has run.
        lateinit var dialogFragment: UpdateDialogFragment
        val downloadListener = object : DownloadProgressListener {
            override fun onProgress(progress: Float) {
                // Progress of exactly 1 triggers the install. Zero, negative or NaN values also
                // land in this branch but do nothing. Anything else, such as 0.374, goes to the
                // else branch and shows 37%.
                if (!(progress > 0) || progress == 1f) {
                    if (progress == 1f) {
                        dialogFragment.downloadTv.text = "立即安装"
                        cancelNotification()
                        // Android 8+ needs the user to allow installs from this app
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val appContext = App.getApp()
                            if (!appContext.packageManager.canRequestPackageInstalls()) {
                                ToastUtils.showLong("需要您提供安装权限来更新应用")
                                context.startActivity(
                                    Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                                        .setData(Uri.parse("package:com.gh.universalaccelerator"))
                                )
                                // Returning here leaves the button reading as an install prompt.
                                // Once permission is granted, a later tap goes through
                                // downloadUpdate, which calls installUpdate if the status is
                                // COMPLETED.
                                return
                            }
                        }
                        // Recomputing the id from the URL gives the same "$id.apk" name that
                        // downloadUpdate saved the file under.
                        val id = generateUniqueId(updateEntity.url!!)
                        installUpdate(id)
                    }
                } else {
                    val percent = (progress * 100).toInt()
                    dialogFragment.downloadTv.text = "下载中 $percent%"
                    showProgressNotification(percent)
                }
            }
        }
        // Every click calls downloadUpdate, which stops repeat clicks from starting a second
        // download while one is in progress.
        dialogFragment = UpdateDialogFragment.getInstance(
            updateEntity,
            View.OnClickListener { downloadUpdate(updateEntity.url!!, downloadListener) }
        )
        dialogFragment.isCancelable = false
        return dialogFragment
    }

    @JvmStatic
    fun downloadNbZip(
        url: String,
        name: String,
        downloadProgressListener: DownloadProgressListener,
        downloadErrorListener: DownloadErrorListener
    ) {
        val id = generateUniqueId(url)
        executeOnBackground {
            // Cancelling and removing listeners first means a restart for the same URL does not
            // stack old listeners on top of the new ones.
            DefaultDownloadManager.getInstance().cancel(id)
            DefaultDownloadManager.getInstance().removeAllListeners(id)
            val request = DownloadRequestBuilder()
                .setUrl(url)
                .setFileName(name)
                .setDirectory(getNbZipDir())
                .setContext(App.getApp())
                .build()
            DefaultDownloadManager.getInstance().addProgressListener(id, downloadProgressListener)
            DefaultDownloadManager.getInstance().addErrorListener(id, downloadErrorListener)
            DefaultDownloadManager.getInstance().download(request)
        }
    }

    fun downloadUpdate(
        url: String,
        downloadProgressListener: DownloadProgressListener
    ) {
        val id = generateUniqueId(url)
        // A null status, or any state other than COMPLETED or DOWNLOADING, falls through to a
        // fresh download.
        val status = DefaultDownloadManager.getInstance().getStatus(id)
        if (status != null) {

            if (status == DownloadStatus.COMPLETED) {
                installUpdate(id)
                return
            } else if (status == DownloadStatus.DOWNLOADING) {
                executeOnMainThread {
                    ToastUtils.showShort("更新下载中，请稍候")
                }
                return
            }

        }
        executeOnMainThread {
            ToastUtils.showShort("开始下载更新，请稍候")
        }
        executeOnBackground {
            // This cancels any earlier task with the same id before the new request is queued.
            DefaultDownloadManager.getInstance().cancel(id)

            val request = DownloadRequestBuilder()
                .setUrl(url)
                .setFileName("$id.apk")
                .setDirectory(getDownloadDir())
                .build()
            DefaultDownloadManager.getInstance().addProgressListener(id, downloadProgressListener)
            DefaultDownloadManager.getInstance().download(request)
        }
    }

    fun generateUniqueId(url: String): String {
        return DownloadUtil.generateUniqueId(url)
    }

    fun installUpdate(id: String) {
        val intent = PackageUtils.createInstallIntent(App.getApp(), getDownloadDir() + "$id.apk")
        try {
            // Listeners are detached before the installer opens, so later progress callbacks of 1
            // cannot open it again.
            DefaultDownloadManager.getInstance().removeAllListeners(id)
            App.getApp().startActivity(intent)
        } catch (e: Exception) {
            // After a failure the task for this id is cancelled on the background thread, and the
            // exception message is shown to the user.
            executeOnBackground { DefaultDownloadManager.getInstance().cancel(id) }
            ToastUtils.showLong(e.message)
            e.printStackTrace()
        }
    }

    fun showProgressNotification(progress: Int) {
        val context = App.getApp()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels only exist from Android 8. Creating a channel with an id that already exists
        // does not duplicate it, so this is repeated on every progress update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "zbox_update",
                    "更新",
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        val notification = NotificationCompat.Builder(context, "zbox_update")
            .setSmallIcon(R.drawable.ic_download)
            .setOnlyAlertOnce(true)
            .setProgress(100, progress, false)
            .setContentText("正在下载更新，已下载$progress%")
            .setContentTitle("万能加速器")
            .build()
        // The fixed id 291 makes each update replace the same notification, and cancelNotification
        // removes it by that id.
        notificationManager.notify(291, notification)
    }

    private fun cancelNotification() {
        val context = App.getApp()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(291)
    }
}
