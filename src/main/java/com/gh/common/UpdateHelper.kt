/*
 * Downloads an app update APK and installs it, and separately downloads zip files into their own
 * folder, through a shared download manager keyed by an id derived from each URL.
 * createUpdateDialog builds the dialog: its button calls downloadUpdate with a progress listener,
 * and that listener updates the dialog text and a progress notification, then on completion calls
 * installUpdate. downloadUpdate and installUpdate agree on the APK path only because both build it
 * from downloadDir, the same unique id and the ".apk" suffix. downloadNbZip follows the same
 * order: remove, register listeners, then add the request.
 */
package com.gh.common

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.gh.common.util.PackageUtils
import com.gh.common.view.UpdateDialogFragment
import com.gh.universalaccelerator.App
import com.gh.universalaccelerator.R
import com.gh.universalaccelerator.entity.Upgrade
import com.fenvifen.rdownload.DefaultDownloadManager
import com.fenvifen.rdownload.DownloadRequestBuilder
import com.fenvifen.rdownload.DownloadStatus
import com.fenvifen.rdownload.DownloadUtil
import com.fenvifen.rdownload.listener.DownloadErrorListener
import com.fenvifen.rdownload.listener.DownloadProgressListener
import java.io.File

@SuppressLint("StaticFieldLeak")
object UpdateHelper {

    /**
     * Update APKs are saved here as "<uniqueId>.apk", and installUpdate rebuilds that same path,
     * so this folder and the file name pattern must change together.
     */
    private val downloadDir: String = Environment.getExternalStorageDirectory().absolutePath + "/download" + File.separator
    val nbZipDir: String = Environment.getExternalStorageDirectory().absolutePath + "/UniversalAccelerator/nb_zip/"

    /**
     * Every status lookup, listener registration and install path in this object is keyed by this
     * id, so a download is matched to its URL only through this call.
     */
    fun getUniqueId(url: String): String {
        return DownloadUtil.generateUniqueId(url)
    }

    @JvmStatic
    @SuppressLint("SetTextI18n")
    fun createUpdateDialog(context: Context, updateEntity: Upgrade): UpdateDialogFragment {
        // Both are lateinit because each refers to the other: the listener writes to
        // dialogFragment, and the dialog's click handler captures downloadListener.
        lateinit var dialogFragment: UpdateDialogFragment
        lateinit var downloadListener: DownloadProgressListener

        downloadListener = object : DownloadProgressListener {
            // progress is a fraction between 0 and 1
            override fun onProgress(progress: Float) {
                // Example: progress 0.437 gives percent 43, shown in both the dialog and the
                // notification; 0 and exactly 1F skip this branch.
                if (0 < progress && progress != 1F) {
                    val percent = (progress * 100).toInt()
                    dialogFragment.downloadTv.text = "下载中 $percent%"
                    UpdateHelper.showProgressNotification(percent)
                } else if (progress == 1F) {
                    dialogFragment.downloadTv.text = "立即安装"
                    UpdateHelper.cancelNotification()

                    // From Android O the app needs permission to install packages. Without it, the
                    // user is sent to settings and nothing is installed here, but tapping the
                    // button again calls downloadUpdate, whose COMPLETED branch installs the file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (!App.getApp().packageManager.canRequestPackageInstalls()) {
                            ToastUtils.showLong("需要您提供安装权限来更新应用")
                            context.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse("package:com.gh.universalaccelerator")))
                            return
                        }
                    }

                    UpdateHelper.installUpdate(UpdateHelper.getUniqueId(updateEntity.url!!))
                }
            }
        }
        dialogFragment = UpdateDialogFragment.getInstance(updateEntity, View.OnClickListener { UpdateHelper.downloadUpdate(updateEntity.url!!, downloadListener) })

        // The dialog cannot be dismissed by back press or by touching outside it.
        dialogFragment.isCancelable = false
        return dialogFragment
    }

    fun downloadUpdate(url: String, downloadProgressListener: DownloadProgressListener) {

        val uniqueId = getUniqueId(url)

        // A finished download is installed and a running one is left alone; any other status falls
        // through and starts a new download.
        when (DefaultDownloadManager.getInstance().getStatus(uniqueId)) {
            DownloadStatus.COMPLETED -> {
                installUpdate(uniqueId)
                return
            }
            DownloadStatus.DOWNLOADING -> {
                runOnUiThread {
                    ToastUtils.showShort("更新下载中，请稍候")
                }
                return
            }
        }

        runOnUiThread {
            ToastUtils.showShort("开始下载更新，请稍候")
        }

        runOnIoThread {
            // Removes any earlier entry for this id before re-registering the listener and
            // queueing a fresh request.
            DefaultDownloadManager.getInstance().remove(uniqueId)
            DefaultDownloadManager.getInstance().addProgressListener(uniqueId, downloadProgressListener)

            val downloadRequest = DownloadRequestBuilder()
                    .url(url)
                    .fileName(uniqueId + ".apk")
                    .directory(downloadDir)
                    .build()

            DefaultDownloadManager.getInstance().add(downloadRequest)
        }
    }

    fun installUpdate(id: String) {
        val intent = PackageUtils.getInstallIntent(App.getApp(), downloadDir + id + ".apk")
        try {
            DefaultDownloadManager.getInstance().removeListeners(id)
            App.getApp().startActivity(intent)
        } catch (e: Exception) {
            runOnIoThread {
                DefaultDownloadManager.getInstance().remove(id)
            }

            ToastUtils.showLong(e.message)
            e.printStackTrace()
        }

    }

    fun showProgressNotification(progress: Int) {
        val notificationManager = App.getApp().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The channel must exist before posting to it on Android O and later; calling this again
        // with the same id does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("zbox_update", "更新", NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Id 291 is shared with cancelNotification, and setOnlyAlertOnce stops repeated progress
        // updates from alerting again.
        notificationManager.notify(291, NotificationCompat.Builder(App.getApp(), "zbox_update")
                .setSmallIcon(R.drawable.ic_download)
                .setOnlyAlertOnce(true)
                .setProgress(100, progress, false)
                .setContentText("正在下载更新，已下载$progress%")
                .setContentTitle("万能加速器")
                .build())
    }

    private fun cancelNotification() {
        val notificationManager = App.getApp().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(291)
    }

    @JvmStatic
    fun downloadNbZip(url: String, name: String, downloadProgressListener: DownloadProgressListener, downloadErrorListener: DownloadErrorListener) {
        // Unlike downloadUpdate, there is no status check here, so every call removes and restarts
        // the download. The file takes the caller's name, but listeners are keyed by the URL id.
        val uniqueId = getUniqueId(url)

        runOnIoThread {
            DefaultDownloadManager.getInstance().remove(uniqueId)

            val downloadRequest = DownloadRequestBuilder()
                    .url(url)
                    .fileName(name)
                    .directory(nbZipDir)
                    .build()

            // An error listener is registered here as well, which downloadUpdate does not do.
            DefaultDownloadManager.getInstance().addProgressListener(uniqueId, downloadProgressListener)
            DefaultDownloadManager.getInstance().addErrorListener(uniqueId, downloadErrorListener)
            DefaultDownloadManager.getInstance().add(downloadRequest)
        }
    }

}
