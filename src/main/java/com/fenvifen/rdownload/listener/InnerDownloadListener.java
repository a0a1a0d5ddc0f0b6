package com.fenvifen.rdownload.listener;

import com.fenvifen.rdownload.DownloadError;
import com.fenvifen.rdownload.DownloadStatus;

/**
 * What a DownloadTask and the DownloadRequestQueue report about a request, by its id.
 */
public interface InnerDownloadListener {

    void onProgress(String downloadId, float progress);

    /**
     * The total size, from the first response's Content-Length.
     */
    void onSizeReceived(String downloadId, long size);

    /**
     * Kilobytes per second, over the last second.
     */
    void onSpeedChanged(String downloadId, float speed);

    void onError(String downloadId, DownloadError error);

    /**
     * The URL the download was redirected to.
     */
    default void onRedirected(String downloadId, String url) {
    }

    void onStatusChanged(String downloadId, DownloadStatus status);

    default void onRetry(String downloadId, int retryCount) {
    }

    default void onFileName(String downloadId, String name) {
    }

    default void onFinished(String downloadId, String path) {
    }
}
