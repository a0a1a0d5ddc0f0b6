package com.fenvifen.rdownload;

import com.fenvifen.rdownload.listener.InnerDownloadListener;

/**
 * Common DownloadManager, include startRequest/cancel/pauseAll/resumeAll/pause/resume
 */
public abstract class AbsDownloadManager implements InnerDownloadListener {
    private static final String TAG = "AbsDownloadManager";

    protected DownloadRequestQueue requestQueue;

    /**
     * Every manager uses the one DownloadRequestQueue singleton, so pausing or cancelling here
     * affects all requests in the process.
     */
    protected AbsDownloadManager() {
        this.requestQueue = DownloadRequestQueue.getInstance();
    }

    /**
     * Pause all unfinished download tasks
     */
    public void pauseAll() {
        requestQueue.pauseAll();
    }

    /**
     * start a download request
     *
     * @param request download request
     */
    protected void startRequest(DownloadRequest request) {
        requestQueue.enqueue(request.getId(), request);
    }

    /**
     * remove the task with specific download id
     *
     * @param downloadId download id
     */
    public void cancel(String downloadId) {
        requestQueue.cancel(downloadId);
    }

    /**
     * Does nothing here; subclasses call super and then add their own handling.
     */
    @Override
    public void onError(String downloadId, DownloadError errorType) {
    }

    /**
     * continue all not finished download tasks
     */
    public void resumeAll() {
        // Only requests in QUEUED status are rescheduled; PAUSED ones stay paused.
        requestQueue.resumeQueued();
    }

    public void pause(String downloadId) {
        requestQueue.pause(downloadId);
    }

    protected void resume(String downloadId) {
        requestQueue.resume(downloadId);
    }
}
