package com.fenvifen.rdownload.listener;

public interface DownloadSpeedListener {
    void onSpeed(float speed);
}
