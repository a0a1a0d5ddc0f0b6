/*
 * Download manager that mirrors each queued request into a DownloadEntity record held by
 * DownloadMessageHandler. At startup, on the single-thread executor, it sets tasks left queued or
 * downloading to wait for Wi-Fi. It then rebuilds saved paused, waiting and queued records as
 * queue requests, and resumes the waiting ones if Wi-Fi is up. Commands enter through
 * handleAction, which either parks a request until Wi-Fi or toggles it through reconcileRequest.
 * Most queue and record changes are posted to that same executor, so they run in the order they
 * were posted.
 */
package com.xyz.universalaccelerator.download

import android.os.Environment
import android.text.TextUtils
import com.fenvifen.download.FileUtils
import com.fenvifen.rdownload.AbsDownloadManager
import com.fenvifen.rdownload.DownloadError
import com.fenvifen.rdownload.DownloadRequest
import com.fenvifen.rdownload.DownloadRequestBuilder
import com.fenvifen.rdownload.DownloadStatus
import com.fenvifen.rdownload.ExecutorProvider
import com.fenvifen.rdownload.httpclient.DefaultHttpClient
import com.xyz.common.util.logMessage
import com.xyz.universalaccelerator.App
import com.xyz.universalaccelerator.data.ApkStatus
import com.xyz.universalaccelerator.data.DownloadEntity
import com.xyz.universalaccelerator.util.NetworkUtils

object ZbDownloadManager : AbsDownloadManager() {

    init {
        requestQueue.setMaxConcurrent(2)
        ExecutorProvider.getInstance().singleThreadExecutor.execute {
            // This order matters: markWaitingWifi first turns QUEUED and DOWNLOADING records into
            // WAITINGWIFI, so restoreDownloads re-queues them and resumeOnWifi can then start
            // them.
            markWaitingWifi()
            restoreDownloads()
            resumeOnWifi()
        }
    }

    /**
     * The trailing slash is needed because cancelDownload joins dirPath and fileName directly.
     */
    private val downloadDir = Environment.getExternalStorageDirectory().absolutePath + "/UniversalAccelerator/download/"

    /**
     * Saved byte counts are not part of the builder, so callers copy downloadedBytes and
     * totalBytes after building.
     */
    private fun DownloadEntity.toRequest(): DownloadRequest {
        return DownloadRequestBuilder()
            .setId(id)
            .setFileName(fileName)
            .setUrl(url)
            .setDirectory(dirPath)
            .setContext(App.getApp())
            .setHeaders(meta)
            .build()
    }

    private fun DownloadApkRequest.toEntity(): DownloadEntity {
        // The request headers become the entity's meta map.
        return DownloadEntity(id, url, directory, fileName, apk.name, apk.packageName, icon = apk.icon, meta = headers, apk = apk)
    }

    // Tasks that were queued or running when the process ended wait for Wi-Fi again
    private fun markWaitingWifi() {
        DownloadMessageHandler.downloadList.forEach { entity ->
            if (entity.status in listOf(ApkStatus.QUEUED, ApkStatus.DOWNLOADING)) {
                entity.status = ApkStatus.WAITINGWIFI
                DownloadMessageHandler.updateStatus(entity.id, ApkStatus.WAITINGWIFI)
            }
        }
    }
    private fun scheduleDownload(request: DownloadRequest) {
        ExecutorProvider.getInstance().singleThreadExecutor.execute {
            request.status = DownloadStatus.WAITINGWIFI
            request.listener = DownloadMessageHandler
            requestQueue.addRequest(request.id, request)
            // A record is created only for a DownloadApkRequest; a request of another type that
            // has no record is queued without one.
            val record = DownloadMessageHandler.getEntity(request.id)
                ?: if (request is DownloadApkRequest) {
                    request.toEntity().also { DownloadMessageHandler.addEntity(it) }
                } else null
            record?.let {
                it.status = ApkStatus.WAITINGWIFI
                DownloadMessageHandler.updateStatus(it.id, ApkStatus.WAITINGWIFI)
            }
        }
    }

    private fun restoreDownloads() {
        DownloadMessageHandler.downloadList.forEach { entity ->
            if (entity.status in listOf(ApkStatus.PAUSED, ApkStatus.WAITINGWIFI, ApkStatus.QUEUED)) {
                val req = entity.toRequest().apply {
                    downloaded = entity.downloadedBytes
                    total = entity.totalBytes
                    status = when (entity.status) {
                        ApkStatus.PAUSED -> DownloadStatus.PAUSED
                        ApkStatus.WAITINGWIFI -> DownloadStatus.WAITINGWIFI
                        ApkStatus.QUEUED -> DownloadStatus.QUEUED
                        else -> {
                            logMessage()
                            DownloadStatus.UNKNOWN
                        }
                    }
                    listener = DownloadMessageHandler
                }
                requestQueue.addRequest(req.id, req)
            }
        }
    }

    private fun updateMeta(request: DownloadRequest) {
        // apply changes the headers map in place, stamping the current network status; the same
        // map is then saved into the entity so the record matches the request.
        val meta = request.headers.apply {
                this["download_network_status_key"] = NetworkUtils.getNetworkStatus(App.getApp())
        }
        request.headers = meta
        DownloadMessageHandler.getEntity(request.id)?.let {
            it.meta = meta
            DownloadMessageHandler.saveEntity(it)
        }
    }

    private fun isUrlQueued(url: String): Boolean {
        if (TextUtils.isEmpty(url))
            throw IllegalArgumentException("Download url cannot be null!")
        // Every stored record counts, whatever its status, so a URL that has a paused or finished
        // record is treated as already queued.
        return DownloadMessageHandler.downloadList.any { it.url.contentEquals(url) }
    }

    private fun resumeOnWifi() {
        if (NetworkUtils.isWifiConnected(App.getApp())) {
            DownloadMessageHandler.downloadList.forEach {
                if (it.status == ApkStatus.WAITINGWIFI)
                    // With waitWifi false, each record that is waiting for Wi-Fi goes to
                    // resumeDownload's resume or reconcile path; nothing happens when Wi-Fi is
                    // off.
                    resumeDownload(it.id, false)
            }
        }
    }

    override fun startRequest(request: DownloadRequest) {
        // A repeated URL or a request that is not a DownloadApkRequest is ignored; otherwise the
        // entity is recorded before the parent class receives the request.
        if (isUrlQueued(request.url) || request !is DownloadApkRequest) return
        ExecutorProvider.getInstance().singleThreadExecutor.execute {
            DownloadMessageHandler.addEntity(request.toEntity())
            super.startRequest(request)
        }
    }

    fun handleAction(action: DownloadAction) {
        // A new request is named after the time of the action, so it is made here; the queue is
        // read on the executor, after the restore that init posts there.
        val created = DownloadApkRequest(
            action.apk,
            downloadDir,
            "",
            action.isUpdate, "demo_download" == action.downloadStatus,
            App.getApp(),
            DefaultHttpClient()
        ).apply {
            DownloadMessageHandler.downloadList.forEach {
                // The new request inherits saved progress from the record whose id equals the
                // apk's gameId.
                if (it.id == action.apk.gameId) {
                    downloaded = it.downloadedBytes
                    total = it.totalBytes
                }
            }
        }
        ExecutorProvider.getInstance().singleThreadExecutor.execute {
            // A request already queued under gameId wins, and created is used only when the queue
            // has none.
            val request = requestQueue.getRequest(action.apk.gameId) ?: created
            if (action.action == ActionStatus.waitWiFi)
                scheduleDownload(request)
            else
                reconcileRequest(request)
        }
    }

    override fun cancel(gameId: String) {
        cancelDownload(gameId, true)
    }

    /**
     * The requests built in scheduleDownload, restoreDownloads and reconcileRequest report to
     * DownloadMessageHandler as their listener, and these manager callbacks are left empty.
     */
    @Synchronized
    override fun onProgress(gameId: String, progress: Float) {}
    override fun onSizeReceived(gameId: String, size: Long) {}
    override fun onSpeedChanged(gameId: String, speed: Float) {}
    override fun onError(id: String, error: DownloadError?) {}

    override fun onStatusChanged(gameId: String, status: DownloadStatus) {}
    override fun onFinished(gameId: String?, path: String?) {}

    fun resumeDownload(gameId: String, waitWifi: Boolean) {
        // Queued request: waitWifi parks it; otherwise the network status is stamped and the
        // request resumes. Not queued: it is rebuilt from its entity, which must exist or an
        // exception is thrown.
        val request = requestQueue.getRequest(gameId)
        if (request != null) {
            if (waitWifi) scheduleDownload(request)
            else {
                updateMeta(request)
                resume(gameId)
            }
        } else {
            val entity = DownloadMessageHandler.getEntity(gameId)
                ?: throw Exception("Something's wrong! You can't resume a task that is not exist in database.")
            val req = entity.toRequest().apply {
                downloaded = entity.downloadedBytes
                total = entity.totalBytes
            }
            if (waitWifi) scheduleDownload(req)
            else reconcileRequest(req)
        }
    }

    fun reconcileRequest(request: DownloadRequest) {
        val gameId = request.id
        // Toggles by queue status: PAUSED, AUTOPAUSED, WAITINGWIFI or QUEUED resume, DOWNLOADING
        // pauses, and UNKNOWN starts fresh through startRequest. Any other status, or a null
        // status, does nothing.
        requestQueue.getStatus(gameId)?.let {
            when (it) {
                DownloadStatus.PAUSED,
                DownloadStatus.AUTOPAUSED, DownloadStatus.WAITINGWIFI,
                DownloadStatus.QUEUED -> resumeDownload(gameId, false)
                DownloadStatus.DOWNLOADING -> pause(gameId)
                DownloadStatus.UNKNOWN -> {
                    request.listener = DownloadMessageHandler
                    updateMeta(request)
                    startRequest(request)
                }
                else -> {}
            }
        }
    }

    fun cancelDownload(gameId: String, deleteFiles: Boolean) {
        ExecutorProvider.getInstance().singleThreadExecutor.execute {
            super.cancel(gameId)
            // With no record, the method returns after the parent cancel, so no files are deleted
            // and no CANCELLED status is sent.
            with(DownloadMessageHandler.getEntity(gameId) ?: return@execute) {
                if (deleteFiles) {
                    // Example: dirPath ".../download/" and fileName "x" delete both
                    // ".../download/x" and ".../download/x.apk".
                    FileUtils.deleteFile(dirPath + fileName)
                    FileUtils.deleteFile(dirPath + fileName + ".apk")
                }
                DownloadMessageHandler.onStatusChanged(id, DownloadStatus.CANCELLED)
            }
        }
    }
}
