/*
 * Keeps an in-memory copy of the stored download entries in step with the download engine and the
 * installed-package list, and passes progress, size, speed and status changes on to per-game
 * listeners. The engine calls the InnerDownloadListener overrides, which write into the matching
 * DownloadEntity, save it through the DAO and replay the change to that game's listeners on the
 * main-thread executor. updateStatus is the shared sink: it sets the entity's status, starts the
 * install when a download finishes and records the last status on the registered AppInfo.
 * initialize must run first, because downloadDao and downloadList are lateinit and every other
 * method reads them.
 */
package com.xyz.universalaccelerator.download

import android.annotation.SuppressLint
import com.blankj.utilcode.util.AppUtils
import com.gh.zqzs.common.rxbus.RxBus
import com.gh.zqzs.common.rxbus.RxEvent
import com.gh.zqzs.common.rxbus.RxEvent.Type
import com.fenvifen.download.FileUtils
import com.fenvifen.rdownload.DownloadError
import com.fenvifen.rdownload.DownloadRequestQueue
import com.fenvifen.rdownload.DownloadStatus
import com.fenvifen.rdownload.ExecutorProvider
import com.fenvifen.rdownload.listener.InnerDownloadListener
import com.xyz.common.util.PackageUtils
import com.xyz.universalaccelerator.App
import com.xyz.universalaccelerator.data.ApkStatus
import com.xyz.universalaccelerator.data.AppInfo
import com.xyz.universalaccelerator.data.DownloadEntity
import com.xyz.universalaccelerator.util.ToastUtils
import java.util.ConcurrentModificationException
import java.util.Stack
import java.util.concurrent.ConcurrentHashMap

object DownloadMessageHandler : InnerDownloadListener {
    private lateinit var downloadDao: DownloadDao
    /**
     * reloadDownloadList replaces this list rather than editing it, so a loop over an older
     * reference keeps walking the previous snapshot while the field points to a new one.
     */
    lateinit var downloadList: ArrayList<DownloadEntity>
        private set
    var installedAppList: ArrayList<String> = ArrayList()
    /**
     * Keyed by gameId. Each value pairs the AppInfo first registered for that game, whose
     * lastApkStatus is kept current, with at most five listeners; the oldest is dropped on
     * overflow.
     */
    private val listeners = ConcurrentHashMap<String, Pair<AppInfo, FixedSizeStack<DownloadListener>>>()

    private fun removeInstalledEntities() {
        // deleteEntity reloads downloadList during this loop, but forEach keeps walking the list
        // it started with, so later entries are still checked.
        downloadList.forEach {
            if (it.status == ApkStatus.INSTALLED) {
                deleteEntity(it)
            }
        }
    }

    private fun deleteEntity(downloadEntity: DownloadEntity) {
        // The snapshot is rebuilt from the DAO so that getEntity reflects the change, and then
        // both bus events tell size and list views to refresh.
        downloadDao.delete(downloadEntity)
        reloadDownloadList()
        RxBus.post(Type.ACTION_UPDATE_DOWNLOAD_SIZE)
        RxBus.post(Type.ACTION_DOWNLOAD_LIST_CHANGED)
    }


    private fun updateInstallList() {
        // The first pass only flips between INSTALLED and UNKNOWN for games that have a listener
        // but no stored entry. The second pass turns a DOWNLOADED entry whose package is now
        // installed into INSTALLED and cancels its task.
        ExecutorProvider.getInstance().singleThreadExecutor.execute {
            installedAppList = PackageUtils.getUserPackageNames(App.getApp())
            listeners.forEach { item ->
                val app = item.value.first
                // Games with a stored entry are skipped here because they take their status from
                // the download engine and from the second pass.
                if (downloadDao.getById(app.gameId) == null) {
                    if (app.lastApkStatus == ApkStatus.INSTALLED) {
                        if (!installedAppList.contains(app.packageName)) {
                            updateStatus(app.gameId, ApkStatus.UNKNOWN)
                        }
                    } else if (app.lastApkStatus == ApkStatus.UNKNOWN) {
                        if (installedAppList.contains(app.packageName)) {
                            app.lastApkStatus = ApkStatus.INSTALLED
                            updateStatus(app.gameId, ApkStatus.INSTALLED)
                        }
                    }
                }
            }
            downloadList.forEach {
                if (it.status == ApkStatus.DOWNLOADED && installedAppList.contains(it.packageName)) {
                    it.status = ApkStatus.INSTALLED
                    updateStatus(it.id, ApkStatus.INSTALLED)
                    DownloadHelper.cancelTask(it.id, true)
                }
            }
        }
    }

    private fun reloadDownloadList() {
        downloadList = ArrayList(downloadDao.getAll())
    }

    /**
     * Brings a new listener up to date at once. With a stored entry it gets the saved progress and
     * status. Without one it gets INSTALLED or UNKNOWN from the last package scan.
     */
    fun addListener(appInfo: AppInfo, listener: DownloadListener) {
        var registration = listeners[appInfo.gameId]
        if (registration == null) {
            // The Pair keeps the first AppInfo passed for this gameId; later calls only push their
            // listener, and status is recorded on that first AppInfo.
            registration = Pair(appInfo, FixedSizeStack(5))
            registration.second.push(listener)
            listeners[appInfo.gameId] = registration
        } else {
            registration.second.push(listener)
        }
        val entity = getEntity(appInfo.gameId)
        if (entity == null) {
            if (installedAppList.contains(appInfo.packageName)) {
                updateStatus(appInfo.gameId, ApkStatus.INSTALLED)
                registration.first.lastApkStatus = ApkStatus.INSTALLED
            } else {
                updateStatus(appInfo.gameId, ApkStatus.UNKNOWN)
                registration.first.lastApkStatus = ApkStatus.UNKNOWN
            }
        } else {
            listener.onProgress(entity.progress)
            listener.onStatusChanged(entity.status)
        }
    }

    fun getEntity(gameId: String): DownloadEntity? {
        // This is a linear search of the snapshot and returns null when the game has no download
        // entry.
        return downloadList.find { it?.id == gameId }
    }

    fun addEntity(downloadEntity: DownloadEntity) {
        downloadDao.insert(downloadEntity)
        reloadDownloadList()
        RxBus.post(Type.ACTION_UPDATE_DOWNLOAD_SIZE)
        RxBus.post(Type.ACTION_DOWNLOAD_LIST_CHANGED)
    }

    @SuppressLint("CheckResult")
    fun initialize(downloadDao: DownloadDao) {
        this.downloadDao = downloadDao
        reloadDownloadList()
        // updateInstallList only posts its scan to the executor instead of running it inline, so
        // removeInstalledEntities here is not guaranteed to see that scan's result.
        ExecutorProvider.getInstance().singleThreadExecutor.execute {
            updateInstallList()
            removeInstalledEntities()
        }

        RxBus.toObservable(Type.ACTION_PACKAGE_ADDED, RxEvent::class.java).subscribe { updateInstallList() }
        RxBus.toObservable(Type.ACTION_PACKAGE_REMOVED, RxEvent::class.java).subscribe { updateInstallList() }
        RxBus.toObservable(Type.ACTION_PACKAGE_REPLACED, RxEvent::class.java).subscribe { updateInstallList() }
    }

    /**
     * The engine reports a fraction, which is stored and forwarded as a percentage: 0.42 becomes
     * 42.0. Listeners hear about progress only if the game has an entry in the snapshot.
     */
    override fun onProgress(id: String, progress: Float) {
        getEntity(id)?.let { entity ->
            entity.progress = progress * 100
            entity.downloadedBytes = DownloadRequestQueue.getInstance().getRequest(id).downloaded
            saveEntity(entity)
            listeners[id]?.let { registration ->
                ExecutorProvider.getInstance().mainThreadExecutor.execute {
                    registration.second.forEach { listener ->
                        listener?.onProgress(progress * 100)
                    }
                }
                // Replaces the snapshot with freshly read rows, so later getEntity calls return
                // new objects that carry the values saved above.
                reloadDownloadList()
            }
        }
    }

    override fun onSizeReceived(id: String, contentLength: Long) {
        getEntity(id)?.let { entity ->
            entity.totalBytes = contentLength
            saveEntity(entity)
        }
        // Unlike progress, the size goes to listeners even when no entry exists for the game.
        listeners[id]?.let { registration ->
            ExecutorProvider.getInstance().mainThreadExecutor.execute {
                registration.second.forEach { listener ->
                    listener?.onSizeChanged(contentLength)
                }
            }
            reloadDownloadList()
        }
    }

    override fun onError(id: String, error: DownloadError?) {
        // Each listed error cancels the download and picks a toast text. Any other error,
        // including null, shows nothing and leaves the task running.
        val msg = when (error) {
            DownloadError.CONTENT_LENGTH_IS_ZERO -> {
                DownloadHelper.cancel(id)
                "文件长度为空，请向客服反馈"
            }
            DownloadError.CONNECTION_ERROR -> {
                DownloadHelper.cancel(id)
                "网络连接失败，请检查后再试"
            }
            DownloadError.EMPTY_URL -> {
                DownloadHelper.cancel(id)
                "下载链接为空，请向客服反馈"
            }
            DownloadError.FILE_CORRUPTED -> {
                DownloadHelper.cancel(id)
                "文件已损坏，请重新下载"
            }
            DownloadError.HTTP_NOT_FOUND -> {
                DownloadHelper.cancel(id)
                "安装包失效，请向客服反馈"
            }
            else -> {
                null
            }
        }
        msg?.let {
            ToastUtils.showShort(msg)
        }
    }

    override fun onRedirected(id: String, redirectedUrl: String) {
        // Only when an entry exists is the URL kept, both on the entity and on the live request in
        // the queue.
        getEntity(id)?.let { entity ->
            entity.setRedirectedUrl(redirectedUrl)
            saveEntity(entity)
            DownloadRequestQueue.getInstance().getRequest(id).headers["download_redirected_url"] = redirectedUrl
        }
    }

    override fun onStatusChanged(id: String, status: DownloadStatus) {
        // Reads the row from the DAO rather than the snapshot, so the CANCELLED branch can check
        // the entry's package against the installed list.
        val entity = downloadDao.getById(id)
        val apkStatus = when (status) {
            DownloadStatus.COMPLETED -> {
                ApkStatus.DOWNLOADED
            }
            DownloadStatus.DOWNLOADING -> {
                ApkStatus.DOWNLOADING
            }
            DownloadStatus.PAUSED -> {
                ApkStatus.PAUSED
            }
            // Both AUTOPAUSED and WAITINGWIFI appear to the app as WAITINGWIFI.
            DownloadStatus.AUTOPAUSED,
            DownloadStatus.WAITINGWIFI -> {
                ApkStatus.WAITINGWIFI
            }
            DownloadStatus.QUEUED -> {
                ApkStatus.QUEUED
            }
            DownloadStatus.CANCELLED -> {
                if (entity != null && installedAppList.contains(entity.packageName)) {
                    ApkStatus.INSTALLED
                } else {
                    ApkStatus.UNKNOWN
                }
            }
            else -> ApkStatus.UNKNOWN
        }
        if (status == DownloadStatus.CANCELLED && entity != null) {
            // Deletion reloads the snapshot first, so updateStatus below finds no entry and only
            // notifies listeners. For example, a cancelled game that is installed shows INSTALLED
            // while its row is gone.
            deleteEntity(entity)
        }
        // resumeWaiting is called only for these four states; DOWNLOADING, QUEUED and WAITINGWIFI
        // never trigger it.
        if (status == DownloadStatus.COMPLETED ||
            status == DownloadStatus.CANCELLED ||
            status == DownloadStatus.PAUSED ||
            status == DownloadStatus.AUTOPAUSED) {
            DownloadHelper.resumeWaiting()
        }
        updateStatus(id, apkStatus)
    }

    @SuppressLint("CheckResult")
    fun updateStatus(gameId: String, status: ApkStatus) {
        val entity = getEntity(gameId)
        entity?.let {
            if (status == ApkStatus.DOWNLOADED) {
                // The finished file gains an ".apk" suffix, e.g. dirPath "/d/" and fileName "x"
                // give "/d/x.apk". An empty result cancels the task instead of passing the path to
                // AppUtils.installApp.
                FileUtils.renameFile(entity.dirPath + entity.fileName, entity.dirPath + entity.fileName + ".apk")
                if (FileUtils.isFileEmpty(entity.dirPath + entity.fileName + ".apk")) {
                    ToastUtils.showShort("解析包出错（可能被误删了），请重新下载")
                    DownloadHelper.cancel(entity.id)
                } else {
                    AppUtils.installApp(entity.dirPath + entity.fileName + ".apk")
                }
            }
            // The in-memory status changes at once, so getEntity sees it before the background
            // save runs.
            entity.status = status
            // Saving and reloading run on the single-thread executor. Once the DAO reports no
            // downloading rows, the foreground state is stopped.
            ExecutorProvider.getInstance().singleThreadExecutor.execute {
                saveEntity(entity)
                reloadDownloadList()
                if (DownloadHelper.isForeground() && downloadDao.getDownloading().isEmpty()) {
                    DownloadHelper.stopForeground()
                }
            }
        }
        // Listener notification does not depend on an entry existing, which is how games that have
        // no download receive INSTALLED or UNKNOWN.
        listeners[gameId]?.let { registration ->
            registration.first.lastApkStatus = status
            ExecutorProvider.getInstance().mainThreadExecutor.execute {
                // If the listener stack changes during the walk, the exception is printed and the
                // remaining listeners miss this update.
                try {
                    registration.second.forEach { listener ->
                        listener?.onStatusChanged(status)
                    }
                } catch (e: ConcurrentModificationException) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Writes only to the DAO; the in-memory snapshot is not reloaded here.
     */
    fun saveEntity(downloadEntity: DownloadEntity) {
        downloadDao.update(downloadEntity)
    }

    /**
     * Speed is never saved to the DAO, and it is set on the in-memory entry only when the game has
     * listeners.
     */
    override fun onSpeedChanged(id: String, speed: Float) {
        listeners[id]?.let { registration ->
            ExecutorProvider.getInstance().mainThreadExecutor.execute {
                registration.second.forEach { listener ->
                    listener?.onSpeedChanged(speed)
                }
            }
            getEntity(id)?.let {
                it.speed = speed
            }
        }
    }

    // Stack that drops its oldest entries once maxSize is reached
    class FixedSizeStack<T>(private val maxSize: Int) : Stack<T>() {
        override val size: Int
            get() = super.size

        override fun removeAt(index: Int): T {
            return super.removeAt(index)
        }

        /**
         * With maxSize 5, pushing a sixth item first removes index 0, the earliest pushed, so the
         * stack always ends up holding the five newest items.
         */
        override fun push(item: T): T {
            while (size >= maxSize) {
                removeAt(0)
            }
            return super.push(item)
        }
    }
}
