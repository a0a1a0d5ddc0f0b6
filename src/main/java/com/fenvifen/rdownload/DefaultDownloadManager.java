/*
 * Process-wide download manager that keeps one database row per task, holds an in-memory copy of
 * all rows, and passes the queue's callbacks on to listeners registered per download id, each
 * posted to the main thread. init must run before anything that calls checkInitialized: it creates
 * the database helper, registers a connectivity receiver that pauses every request when the
 * network is not connected, and reloads rows on a single-thread executor. download fills in a
 * missing id, reconciles the row and the file through checkRequest, and then starts, pauses or
 * resumes the task depending on its status in the shared DownloadRequestQueue. The
 * InnerDownloadListener methods (status, size, progress, speed, error) update rows and then post
 * to the matching listener lists.
 */
package com.fenvifen.rdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.fenvifen.download.FileUtils;
import com.fenvifen.rdownload.database.DatabaseHelper;
import com.fenvifen.rdownload.database.DownloadModel;
import com.fenvifen.rdownload.httpclient.DefaultHttpClient;
import com.fenvifen.rdownload.listener.DownloadErrorListener;
import com.fenvifen.rdownload.listener.DownloadProgressListener;
import com.fenvifen.rdownload.listener.DownloadSizeListener;
import com.fenvifen.rdownload.listener.DownloadSpeedListener;
import com.fenvifen.rdownload.listener.DownloadStatusListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple download manager, just for downloading files.
 */
public class DefaultDownloadManager extends AbsDownloadManager {
    /**
     * Null until init runs; checkInitialized uses it as the sign that init has been done.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Cache of every database row, rebuilt in full by reloadModels; getModel and getStatus read
     * this list, not the database.
     */
    private ArrayList<DownloadModel> downloadModels;
    /**
     * Each of these five maps holds one list per download id, created on the first add and dropped
     * as a whole by the matching remove method.
     */
    private HashMap<String, ArrayList<DownloadErrorListener>> errorListeners = new HashMap<>();
    private HashMap<String, ArrayList<DownloadProgressListener>> progressListeners = new HashMap<>();
    private HashMap<String, ArrayList<DownloadSizeListener>> sizeListeners = new HashMap<>();
    private HashMap<String, ArrayList<DownloadStatusListener>> statusListeners = new HashMap<>();
    private HashMap<String, ArrayList<DownloadSpeedListener>> speedListeners = new HashMap<>();

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
     * initialization runs it once.
     */
    private static class DefaultDownloadManagerHolder {
        private static final DefaultDownloadManager INSTANCE = new DefaultDownloadManager();
    }

    private DefaultDownloadManager() {
        super();
    }

    /**
     * get instance of DefaultDownloadManager
     *
     * @return download manager instance.
     */
    public static DefaultDownloadManager getInstance() {

        return DefaultDownloadManagerHolder.INSTANCE;
    }

    /**
     * Synchronized on the manager, like getModel, getStatus and onProgress, so those never scan
     * the list while it is cleared and refilled. It needs init to have created the list and the
     * helper.
     */
    private synchronized void reloadModels() {
        downloadModels.clear();
        downloadModels.addAll(databaseHelper.queryAll());
    }

    /**
     * A fresh DefaultHttpClient replaces any client the caller put on the request.
     */
    private void setHttpClient(DownloadRequest request) {
        request.setHttpClient(new DefaultHttpClient());
    }

    /**
     * check if already initialized or not
     */
    private void checkInitialized() {
        if (databaseHelper == null) {
            throw new RuntimeException("You have to initialize DefaultDownloadManager before any usage.");
        }
    }

    /**
     * delete file locally of specific download task
     *
     * @param downloadId download id
     */
    private void deleteFile(String downloadId) {
        // The path is the row's directory and file name joined with no separator, so a directory
        // stored as "dir/" with "a.apk" gives "dir/a.apk". Because the row comes from the cache,
        // nothing is deleted once the id is gone from it.
        DownloadModel downloadModel = getModel(downloadId);
        if (downloadModel != null) {
            FileUtils.deleteFile(downloadModel.getDirPath() + downloadModel.getFileName());
        }
    }

    /**
     * must call init before using this download manager.
     *
     * @param context context for the database and the network receiver
     */
    public void init(Context context) {
        // The helper and the receiver both use the application context rather than the caller's.
        // Calling init again replaces the helper and the list and registers a second receiver.
        databaseHelper = new DatabaseHelper(context.getApplicationContext());
        downloadModels = new ArrayList<>();

        // Ignores broadcasts that carry no extras or no network info. Any state other than
        // CONNECTED pauses every request; regaining a connection resumes nothing here.
        BroadcastReceiver networkChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                NetworkInfo networkInfo = extras.getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) {
                    return;
                }
                if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                    Log.d("DefaultDownloadManager", "Lost internet connection, pause all downloading tasks.");
                    pauseAll();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.getApplicationContext().registerReceiver(networkChangedReceiver, intentFilter);
        // Load saved download models in the background.
        ExecutorProvider.getInstance().getSingleThreadExecutor().execute(new Runnable() {
            // Until this runs the cache is empty, so getModel returns null and getStatus falls
            // back to the queue's status.
            @Override
            public void run() {
                reloadModels();
            }
        });
    }

    @Override
    protected void startRequest(DownloadRequest request) {
        checkInitialized();
        // A row is inserted only for an id the database does not have yet, so starting a known id
        // again keeps its stored totals and progress. The cache is reloaded so getModel sees the
        // new row.
        if (databaseHelper.queryById(request.getId()) == null) {
            DownloadModel model = new DownloadModel();
            model.setDirPath(request.getDirectory());
            model.setFileName(request.getFileName());
            model.setId(request.getId());
            model.setUrl(request.getUrl());
            databaseHelper.insert(model);
            reloadModels();
        }
        // The request is enqueued, and may start with status and size callbacks, only once its
        // database row exists.
        super.startRequest(request);
    }

    @Override
    public void cancel(String downloadId) {
        // The queue first marks the request CANCELLED, drops it and deletes its file in the
        // background; the row is then removed and the cache rebuilt. Listeners registered for the
        // id are kept.
        super.cancel(downloadId);
        databaseHelper.deleteById(downloadId);
        reloadModels();
        deleteFile(downloadId);
    }


    @Override
    public synchronized void onProgress(final String downloadId, final float progress) {
        checkInitialized();
        final ArrayList<DownloadProgressListener> listeners = progressListeners.get(downloadId);
        DownloadRequest request = requestQueue.getRequest(downloadId);
        if (request == null) {
            return;
        }
        databaseHelper.updateProgress(downloadId, request.getDownloaded(), System.currentTimeMillis());
        if (listeners == null) {
            return;
        }

        for (final DownloadProgressListener listener : listeners) {
            if (listener != null) {
                ExecutorProvider.getInstance().getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress);
                    }
                });
            }
        }
    }

    @Override
    public void onSizeReceived(String downloadId, final long size) {
        checkInitialized();
        DownloadModel model = databaseHelper.queryById(downloadId);
        // The total is written only while the stored total is still 0, so the first size received
        // stays and later reports do not overwrite it; listeners are told every time.
        if (model != null && model.getTotalBytes() == 0) {
            model.setTotalBytes(size);
            databaseHelper.update(model);
        }

        final ArrayList<DownloadSizeListener> listeners = sizeListeners.get(downloadId);
        if (listeners == null) {
            return;
        }

        for (final DownloadSizeListener listener : listeners) {
            if (listener != null) {
                ExecutorProvider.getInstance().getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSize(size);
                    }
                });
            }
        }
    }

    @Override
    public void onError(final String downloadId, final DownloadError error) {
        super.onError(downloadId, error);
        final ArrayList<DownloadErrorListener> listeners = errorListeners.get(downloadId);

        // Only HTTP_NOT_FOUND has a side effect: cancel removes the queue entry, the row and the
        // file before any error listener is posted. Unlike the other callbacks, this one does not
        // call checkInitialized.
        switch (error) {
            case HTTP_NOT_FOUND:
                cancel(downloadId);
                break;
            default:
                break;
        }
        // With no error listener registered for this id, the method returns here, after the
        // HTTP_NOT_FOUND cancel.
        if (listeners == null) {
            return;
        }
        for (final DownloadErrorListener listener : listeners) {
            if (listener != null) {
                ExecutorProvider.getInstance().getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
        }
    }

    @Override
    public void onStatusChanged(final String downloadId, final DownloadStatus status) {
        checkInitialized();
        // The cache is reloaded first so getModel below can find rows inserted since the last
        // reload.
        reloadModels();
        switch (status) {
            case CANCELLED:
                // The row is removed so getStatus later falls back to UNKNOWN for this id.
                databaseHelper.deleteById(downloadId);
                break;
            case COMPLETED:
                DownloadModel model = getModel(downloadId);
                if (model != null) {
                    // Setting downloaded bytes equal to the total is what lets getStatus report
                    // COMPLETED from the database once the queue no longer knows the id, for
                    // example 2048 of 2048.
                    model.setDownloadedBytes(model.getTotalBytes());
                    databaseHelper.update(model);
                }
                break;
            default:
                break;
        }

        final ArrayList<DownloadStatusListener> listeners = statusListeners.get(downloadId);
        if (listeners == null) {
            return;
        }

        for (final DownloadStatusListener listener : listeners) {
            if (listener != null) {
                ExecutorProvider.getInstance().getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStatusChanged(status);
                    }
                });
            }
        }
    }

    /**
     * Duplicates are not checked: a listener added twice is posted twice per event. The lists are
     * plain HashMaps with no locking, and entries stay until removeErrorListeners or
     * removeAllListeners runs.
     */
    public void addErrorListener(String downloadId, DownloadErrorListener listener) {
        ArrayList<DownloadErrorListener> downloadListeners = errorListeners.get(downloadId);
        if (downloadListeners == null) {
            downloadListeners = new ArrayList<>();
            downloadListeners.add(listener);
            errorListeners.put(downloadId, downloadListeners);
        } else {
            downloadListeners.add(listener);
        }
    }


    /**
     * Same pattern as the error listeners: the list is created on the first add, duplicates are
     * kept, and only the remove methods clear it.
     */
    public void addProgressListener(String downloadId, DownloadProgressListener listener) {
        ArrayList<DownloadProgressListener> downloadListeners = progressListeners.get(downloadId);
        if (downloadListeners == null) {
            downloadListeners = new ArrayList<>();
            downloadListeners.add(listener);
            progressListeners.put(downloadId, downloadListeners);
        } else {
            downloadListeners.add(listener);
        }
    }

    public void addSizeListener(String downloadId, DownloadSizeListener listener) {
        ArrayList<DownloadSizeListener> downloadListeners = sizeListeners.get(downloadId);
        if (downloadListeners == null) {
            downloadListeners = new ArrayList<>();
            downloadListeners.add(listener);
            sizeListeners.put(downloadId, downloadListeners);
        } else {
            downloadListeners.add(listener);
        }
    }

    public void addStatusListener(String downloadId, DownloadStatusListener listener) {
        ArrayList<DownloadStatusListener> downloadListeners = statusListeners.get(downloadId);
        if (downloadListeners == null) {
            downloadListeners = new ArrayList<>();
            downloadListeners.add(listener);
            statusListeners.put(downloadId, downloadListeners);
        } else {
            downloadListeners.add(listener);
        }
    }

    public void addSpeedListener(String downloadId, DownloadSpeedListener listener) {
        ArrayList<DownloadSpeedListener> downloadListeners = speedListeners.get(downloadId);
        if (downloadListeners == null) {
            downloadListeners = new ArrayList<>();
            downloadListeners.add(listener);
            speedListeners.put(downloadId, downloadListeners);
        } else {
            downloadListeners.add(listener);
        }
    }

    @Override
    public void onFileName(String downloadId, String name) {

    }

    /**
     * start a new download task
     *
     * @param request download request
     */
    @WorkerThread
    public void download(DownloadRequest request) {
        // Marked for a worker thread because checkRequest and startRequest read and write the
        // database and check the file system synchronously.
        if (request == null) {
            throw new IllegalArgumentException("request cannot be null.");
        }

        // With no id the MD5 of the URL is used, so the same URL always maps to the same task.
        // Repeated calls then toggle it: the first (UNKNOWN) starts it, the next (DOWNLOADING)
        // pauses it, and the one after (PAUSED) resumes it.
        if (TextUtils.isEmpty(request.getId())) {
            request.setId(DownloadUtil.md5(request.getUrl()));
        }

        if (!checkRequest(request)) {
            return;
        }

        // The client is set before the switch, but in the PAUSED, QUEUED and DOWNLOADING branches
        // only the id is used; the queue acts on the request object it already holds, so settings
        // on this new object are not applied.
        setHttpClient(request);

        final String id = request.getId();

        // The status comes from the queue, not the database. A task with a row but no queue entry
        // reports UNKNOWN and goes through startRequest, which then skips the insert. COMPLETED
        // and CANCELLED fall to default and do nothing.
        DownloadStatus status = requestQueue.getStatus(request.getId());

        switch (status) {
            case PAUSED:
            case QUEUED: {
                resume(id);
                break;
            }
            case DOWNLOADING: {
                pause(id);
                break;
            }
            case UNKNOWN: {
                // Registering the manager as the request's listener is what routes the queue's
                // status and progress calls into this class.
                request.setListener(this);
                startRequest(request);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onSpeedChanged(String downloadId, final float speed) {
        // Speed is only passed on to listeners; nothing is stored.
        checkInitialized();
        final ArrayList<DownloadSpeedListener> listeners = speedListeners.get(downloadId);
        if (listeners == null) {
            return;
        }
        for (final DownloadSpeedListener listener : listeners) {
            if (listener != null) {
                ExecutorProvider.getInstance().getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSpeed(speed);
                    }
                });
            }
        }
    }

    /**
     * check the download request before downloading
     *
     * @param request download request
     * @return true to go on with the download
     */
    protected boolean checkRequest(DownloadRequest request) {
        // Reconciles the row with the file on disk. A row whose file is missing is deleted, so
        // startRequest inserts a fresh one. A file with no row is deleted before downloading, with
        // any exception printed and ignored. When both or neither exist, nothing changes. Every
        // path returns true.
        checkInitialized();
        DownloadModel model = databaseHelper.queryById(request.getId());
        if (model != null && !DownloadUtil.fileExists(request.getDirectory() + request.getFileName())) {
            databaseHelper.deleteById(request.getId());
            reloadModels();
        } else if (model == null && DownloadUtil.fileExists(request.getDirectory() + request.getFileName())) {
            try {
                FileUtils.deleteFile(request.getDirectory() + request.getFileName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Get the status of specific download task
     *
     * @param downloadId download id
     * @return download status of specific download task
     */
    public synchronized DownloadStatus getStatus(String downloadId) {
        // When the queue does not know the id, the status is derived from the cached row: 0 bytes
        // downloaded gives UNKNOWN, downloaded equal to total gives COMPLETED (1000 of 1000), and
        // anything else gives PAUSED (300 of 1000). With no row the queue's UNKNOWN is returned.
        if (requestQueue.getStatus(downloadId) == DownloadStatus.UNKNOWN) {
            for (DownloadModel model : downloadModels) {
                if (model.getId().equals(downloadId)) {
                    if (model.getDownloadedBytes() == 0) {
                        return DownloadStatus.UNKNOWN;
                    } else if (model.getDownloadedBytes() == model.getTotalBytes()) {
                        return DownloadStatus.COMPLETED;
                    }
                    return DownloadStatus.PAUSED;
                }
            }
        }

        return requestQueue.getStatus(downloadId);
    }

    /**
     * get download model which represents the download task in database
     *
     * @param downloadId download id
     * @return download model
     */
    public synchronized DownloadModel getModel(String downloadId) {
        // Linear scan of the cache by id; returns null when the row is not cached, including
        // before init's background reload finishes.
        for (DownloadModel downloadModel : downloadModels) {
            if (downloadModel.getId().equals(downloadId)) {
                return downloadModel;
            }
        }

        return null;
    }

    /**
     * Clears all five listener kinds for the id; neither cancel nor a terminal status calls this.
     */
    public void removeAllListeners(String downloadId) {
        removeErrorListeners(downloadId);
        removeProgressListeners(downloadId);
        removeSizeListeners(downloadId);
        removeSpeedListeners(downloadId);
        removeStatusListeners(downloadId);
    }

    public void removeProgressListeners(String downloadId) {
        progressListeners.remove(downloadId);
    }

    public void removeSpeedListeners(String downloadId) {
        speedListeners.remove(downloadId);
    }

    public void removeErrorListeners(String downloadId) {
        errorListeners.remove(downloadId);
    }

    public void removeSizeListeners(String downloadId) {
        sizeListeners.remove(downloadId);
    }

    public void removeStatusListeners(String downloadId) {
        statusListeners.remove(downloadId);
    }
}
