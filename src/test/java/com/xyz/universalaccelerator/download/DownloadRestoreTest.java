package com.xyz.universalaccelerator.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.fenvifen.rdownload.DownloadRequest;
import com.fenvifen.rdownload.DownloadRequestQueue;
import com.fenvifen.rdownload.DownloadStatus;
import com.xyz.universalaccelerator.data.ApkStatus;
import com.xyz.universalaccelerator.data.DownloadEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xyz.universalaccelerator.Device;

@RunWith(RobolectricTestRunner.class)
public class DownloadRestoreTest {

    private static DownloadEntity stored(String id, ApkStatus status) {
        DownloadEntity entity = new DownloadEntity();
        entity.setId(id);
        entity.setUrl("http://127.0.0.1:1/files/" + id + ".apk");
        entity.setDirPath(RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/");
        entity.setFileName(id);
        entity.setDownloadedBytes(1000);
        entity.setTotalBytes(5000);
        entity.setStatus(status);
        DownloadMessageHandler.INSTANCE.addEntity(entity);
        return entity;
    }

    @Test
    public void afterARestartUnfinishedDownloadsComeBackPausedOrWaitingForWifi() throws Exception {
        Device.useMobileNetwork();
        // the rows the last run left behind
        stored("interrupted", ApkStatus.DOWNLOADING);
        stored("paused", ApkStatus.PAUSED);

        // the download manager's start restores them
        ZbDownloadManager.INSTANCE.getClass();
        DownloadRequestQueue queue = DownloadRequestQueue.getInstance();
        assertTrue(Device.idleUntil(() -> queue.getRequest("interrupted") != null && queue.getRequest("paused") != null));

        assertEquals(ApkStatus.WAITINGWIFI, DownloadMessageHandler.INSTANCE.getEntity("interrupted").getStatus());
        assertEquals(DownloadStatus.WAITINGWIFI, queue.getStatus("interrupted"));
        DownloadRequest paused = queue.getRequest("paused");
        assertEquals(DownloadStatus.PAUSED, paused.getStatus());
        assertEquals(1000, paused.getDownloaded());
        assertEquals(5000, paused.getTotal());
    }
}
