package com.fenvifen.rdownload;

/**
 * Errors a DownloadTask reports to its listener.
 */
public enum DownloadError {
    EMPTY_URL,
    CONNECTION_ERROR,
    HTTP_NOT_FOUND,
    CONTENT_LENGTH_IS_ZERO,
    FILE_CORRUPTED
}
