/*
 * Checks DownloadHelper's queue against the test backend. Three downloads are requested in turn;
 * the third waits as QUEUED while the earlier ones run, and finishes once a place frees up. An
 * empty served file produces a toast, and its record is removed. download builds an Apk whose
 * package, id and name all come from one id, and status reads a record's state from
 * DownloadMessageHandler, or null when there is none.
 */
package com.xyz.universalaccelerator.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.xyz.universalaccelerator.Device;
import com.xyz.universalaccelerator.data.Apk;
import com.xyz.universalaccelerator.data.ApkStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    private static void download(String id, String file) throws Exception {
        DownloadHelper.INSTANCE.download(new Apk("com.example." + id, id, Device.backend() + "files/" + file, id, "", ""));
        Device.runStartedServices();
        // a download's file is named after the time it was asked for
        Thread.sleep(5);
    }

    private static ApkStatus status(String id) {
        return DownloadMessageHandler.INSTANCE.getEntity(id) == null ? null : DownloadMessageHandler.INSTANCE.getEntity(id).getStatus();
    }

    @Test
    public void twoDownloadsRunAtOnceTheOthersWaitAndAnEmptyFileIsRemoved() throws Exception {
        Device.start();
        download("one", "game-two.apk");
        download("two", "universalaccelerator-2.2.0.apk");
        download("three", "game-one.apk");
        // Waiting until the third has a record and the first is DOWNLOADING means all three
        // requests have been taken in, so the third can be checked for QUEUED.
        assertTrue(Device.idleUntil(() -> status("three") != null && status("one") == ApkStatus.DOWNLOADING));
        assertEquals(ApkStatus.QUEUED, status("three"));
        // a finished one frees its place
        assertTrue(Device.idleUntil(() -> status("three") == ApkStatus.DOWNLOADED));

        download("empty", "empty.apk");
        // The toast text is compared exactly, and the record's removal is awaited after it.
        assertTrue(Device.idleUntil(() -> "文件长度为空，请向客服反馈".equals(Device.toast())));
        assertTrue(Device.idleUntil(() -> status("empty") == null));
        assertNull(DownloadMessageHandler.INSTANCE.getEntity("empty"));
    }
}
