/*
 * Process-wide queue that keeps requests by id in insertion order, plus the DownloadTask started
 * for each. enqueue and resume mark a request QUEUED and schedule it; schedule starts a task while
 * the count of DOWNLOADING requests is below maxConcurrent, or always when it is -1, and otherwise
 * reports the request's current status and progress again. pause and pauseAll only change the
 * request's status, and cancel also removes the request and deletes its file off the calling
 * thread. Status changes go to the request's listener, so setListener must be called before a
 * request is enqueued.
 */
package com.fenvifen.rdownload;

import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequestQueue {
    /**
     * Insertion order fixes the order in which resumeQueued and countDownloading visit requests.
     */
    private final Map<String, DownloadRequest> requests;
    private Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    /**
     * -1 means no limit; any other value caps how many requests can be DOWNLOADING at once.
     */
    private int maxConcurrent = -1;

    private DownloadRequestQueue() {
        this.requests = new LinkedHashMap<>();
    }

    private void deleteFile(final DownloadRequest request) {
        ExecutorProvider.getInstance().getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The path is directory plus file name, deleted on the single-thread executor so
                // the caller does not wait for file I/O.
                new File(request.getDirectory() + request.getFileName()).delete();
            }
        });
    }

    private void updateStatus(DownloadRequest request, DownloadStatus status) {
        request.setStatus(status);
        // The listener is told the passed status even when setStatus ignored it because the
        // request was already CANCELLED.
        request.getListener().onStatusChanged(request.getId(), status);
    }

    private synchronized void schedule(DownloadRequest request) {
        DownloadTask task = tasks.get(request.getId());

        // A live task for the id means no second one is started; the request is only switched to
        // DOWNLOADING if it is not already.
        if (task != null && task.isAlive()) {
            if (request.getStatus() != DownloadStatus.DOWNLOADING) {
                updateStatus(request, DownloadStatus.DOWNLOADING);
            }
            return;
        }

        // The limit counts requests whose status is DOWNLOADING, not live threads; the request
        // being scheduled is QUEUED, so it is not counted. With a limit of 2 and two requests
        // downloading, a third stays QUEUED and reports 500 of 2000 bytes as 0.25, or 0 when the
        // total is still 0, which avoids dividing by zero.
        if (maxConcurrent == -1 || maxConcurrent > countDownloading()) {
            updateStatus(request, DownloadStatus.DOWNLOADING);
            DownloadTask newTask = DownloadTask.create(request);
            newTask.start();
            tasks.put(request.getId(), newTask);
        } else {
            updateStatus(request, request.getStatus());
            request.getListener().onProgress(request.getId(), request.getTotal() == 0 ? 0 : request.getDownloaded() / (float) request.getTotal());
        }

        pruneTasks();
    }

    public static DownloadRequestQueue getInstance() {
        return DownloadRequestQueueHolder.INSTANCE;
    }

    private static class DownloadRequestQueueHolder {
        private static final DownloadRequestQueue INSTANCE = new DownloadRequestQueue();
    }

    /**
     * Keeps only the tasks whose threads are still alive.
     */
    private synchronized void pruneTasks() {
        // A new map is built and swapped in rather than removing entries during iteration over the
        // key set.
        Map<String, DownloadTask> newTasks = new LinkedHashMap<>();

        for (String downloadId : tasks.keySet()) {
            DownloadTask task = tasks.get(downloadId);

            if (task != null && task.isAlive()) {
                newTasks.put(downloadId, task);
            }
        }
        tasks = newTasks;
    }

    private int countDownloading() {
        int count = 0;
        for (DownloadRequest request : requests.values()) {
            if (request.getStatus() == DownloadStatus.DOWNLOADING) {
                count++;
            }
        }

        return count;
    }

    public void pauseAll() {
        // Sets statuses without calling listeners, unlike pause on a request that is already
        // paused.
        for (DownloadRequest request : requests.values()) {
            request.setStatus(DownloadStatus.PAUSED);
        }
    }

    public void setMaxConcurrent(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }

    public void pause(String downloadId) {
        pruneTasks();
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            // Only a request that is already PAUSED triggers a PAUSED callback; any other status
            // is changed silently.
            if (request.getStatus() == DownloadStatus.PAUSED) {
                updateStatus(request, DownloadStatus.PAUSED);
            } else {
                request.setStatus(DownloadStatus.PAUSED);
            }
        }
    }

    public void addRequest(String downloadId, DownloadRequest request) {
        requests.put(downloadId, request);
    }

    public void resumeQueued() {
        for (DownloadRequest request : requests.values()) {
            // Only requests currently QUEUED are resumed; PAUSED ones are left as they are.
            if (request.getStatus() == DownloadStatus.QUEUED) {
                resume(request.getId());
            }
        }
    }

    public void resume(String downloadId) {
        pruneTasks();
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            // setStatus ignores this for a CANCELLED request, but cancel also removes it, so
            // lookups by its id find nothing here.
            request.setStatus(DownloadStatus.QUEUED);
            schedule(request);
        }
    }

    public void enqueue(String downloadId, DownloadRequest request) {
        // An existing request with the same id is replaced. Setting QUEUED before schedule keeps
        // the new request out of countDownloading.
        addRequest(downloadId, request);
        request.setStatus(DownloadStatus.QUEUED);
        schedule(request);
    }

    public void cancel(String downloadId) {
        pruneTasks();
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            // The status is set before removal, so the request object, which any started task was
            // created from, reads CANCELLED from then on.
            request.setStatus(DownloadStatus.CANCELLED);
            removeRequest(downloadId);
            deleteFile(request);
        }
    }

    public void removeRequest(String downloadId) {
        requests.remove(downloadId);
    }

    public DownloadRequest getRequest(String downloadId) {
        return requests.get(downloadId);
    }

    public DownloadStatus getStatus(String downloadId) {
        // A null or empty id throws instead of returning UNKNOWN.
        if (TextUtils.isEmpty(downloadId)) {
            throw new IllegalArgumentException("Id cannot be null");
        }

        DownloadRequest request = requests.get(downloadId);

        if (request == null) {
            return DownloadStatus.UNKNOWN;
        }

        // May be null for a request stored through addRequest, which does not set a status.
        return request.getStatus();
    }
}
