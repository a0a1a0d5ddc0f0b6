/*
 * Routes download commands to a background service. Once the service has registered a
 * DownloadServiceHandler through setServiceHandler, commands go straight to it. Until then, and
 * again after detachHandler, each command starts FileDownloadService with the command serialized
 * to JSON in the intent. The foreground flag records whether that start had to be a foreground
 * start; stopForeground and detachHandler clear it.
 */
package com.xyz.universalaccelerator.download

import android.content.Intent
import android.os.Build
import com.blankj.utilcode.util.GsonUtils
import com.xyz.common.util.isAppInForeground
import com.xyz.universalaccelerator.App
import com.xyz.universalaccelerator.data.Apk

object DownloadHelper {

    /**
     * True only after startService chose startForegroundService, which happens only on Android O
     * or later.
     */
    private var foreground = false

    private var serviceHandler: DownloadServiceHandler? = null

    fun setServiceHandler(handle: DownloadServiceHandler) {
        this.serviceHandler = handle
    }

    private val isHandlerAttached: Boolean
        get() {
            return serviceHandler != null
        }

    fun download(apk: Apk) {
        dispatch(DownloadAction.ofApk(apk))
    }

    fun dispatch(action: DownloadAction) {
        if (isHandlerAttached) {
            serviceHandler?.enqueue(action)
        } else {
            startService(action)
        }
    }

    private fun startService(action: DownloadAction? = null) {
        val context = App.getApp().applicationContext
        val intent = Intent(context, FileDownloadService::class.java)
        // From Android O on, a service started while the app is in the background must run in the foreground
        foreground = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Example: on Android O with the app in the background this is true and
            // startForegroundService is used; with the app visible it is false and plain
            // startService is used.
            !(context.isAppInForeground())
        } else {
            false
        }
        intent.putExtra("is_foreground", foreground)
        // The service carries out the action once it has attached its handler.
        action?.let { intent.putExtra("action", GsonUtils.toJson(it)) }
        // Foreground is set true only on O or later, so the inner version check always holds here.
        if (foreground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            }
        } else {
            context.startService(intent)
        }
    }

    fun cancel(id: String) {
        cancelTask(id, deleteFiles = true)
    }

    fun isForeground(): Boolean {
        return foreground
    }

    fun startServiceIfNeeded() {
        if (!isHandlerAttached) startService()
    }

    fun stopForeground() {
        // Only a service that was started in the foreground and has a handler is asked to stop; in
        // any other state this does nothing.
        if (isHandlerAttached && foreground) {
            serviceHandler?.stopService()
            foreground = false
        }
    }

    fun resumeWaiting() {
        if (isHandlerAttached) {
            serviceHandler?.start()
        } else {
            // Without a handler, the command is sent as a resumeWaiting action with an empty id.
            startService(DownloadAction.ofGame("", ActionStatus.resumeWaiting))
        }
    }

    fun cancelTask(id: String, deleteFiles: Boolean) {
        if (isHandlerAttached) {
            serviceHandler?.cancelTask(id, deleteFiles)
        } else {
            startService(DownloadAction.ofGame(id, ActionStatus.cancel))
        }
    }

    fun detachHandler() {
        serviceHandler = null
        foreground = false
    }
}
