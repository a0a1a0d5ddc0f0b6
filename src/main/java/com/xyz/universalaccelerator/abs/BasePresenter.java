package com.xyz.universalaccelerator.abs;

import com.xyz.universalaccelerator.data.DownloadEntity;

/**
 * What a screen's download rows ask of its presenter.
 */
public interface BasePresenter {
    void start();

    void startDownload(DownloadEntity entity);

    void removeDownload(String id);
}
