/*
 * Passes requests from FileDownloadService on to ZbDownloadManager: start resumes all downloads,
 * enqueue hands over an action and cancelTask cancels a task by id. register and unregister attach
 * this handler to DownloadHelper.INSTANCE and detach it. stopService asks the service, if it is
 * still reachable, to leave the foreground.
 */
package com.xyz.universalaccelerator.download;

import java.lang.ref.WeakReference;

public class DownloadServiceHandler {
    /**
     * A weak reference lets the service be garbage collected even while this handler stays
     * reachable.
     */
    private final WeakReference<FileDownloadService> serviceRef;

    private final ZbDownloadManager downloadManager;

    DownloadServiceHandler(WeakReference<FileDownloadService> serviceRef, ZbDownloadManager downloadManager) {
        this.serviceRef = serviceRef;
        this.downloadManager = downloadManager;
    }

    public void start() {
        downloadManager.resumeAll();
    }

    public void enqueue(DownloadAction action) {
        downloadManager.handleAction(action);
    }

    public void cancelTask(String taskId, boolean deleteFiles) {
        downloadManager.cancelDownload(taskId, deleteFiles);
    }

    void register() {
        DownloadHelper.INSTANCE.setServiceHandler(this);
    }

    void unregister() {
        DownloadHelper.INSTANCE.detachHandler();
    }

    public void stopService() {
        if (serviceRef != null && serviceRef.get() != null) {
            serviceRef.get().stopForegroundNotification();
        }
    }
}
