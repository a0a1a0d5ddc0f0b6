package com.fenvifen.rdownload.listener;

public interface DownloadProgressListener {
    void onProgress(float progress);
}
