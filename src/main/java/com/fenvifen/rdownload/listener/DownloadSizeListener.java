package com.fenvifen.rdownload.listener;

public interface DownloadSizeListener {
    void onSize(long size);
}
