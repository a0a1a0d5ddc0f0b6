package com.fenvifen.rdownload;

/**
 * State of one download request in the queue.
 */
public enum DownloadStatus {
    UNKNOWN,
    QUEUED,
    DOWNLOADING,
    PAUSED,
    AUTOPAUSED,
    WAITINGWIFI,
    COMPLETED,
    CANCELLED
}
