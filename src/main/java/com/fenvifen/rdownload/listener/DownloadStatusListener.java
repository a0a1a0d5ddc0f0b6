package com.fenvifen.rdownload.listener;

import com.fenvifen.rdownload.DownloadStatus;

public interface DownloadStatusListener {
    void onStatusChanged(DownloadStatus status);
}
