/*
 * Checks that a tap on a paused download still resumes it to completion while the download
 * executor is busy. A latch-blocked task keeps the single-thread executor from ExecutorProvider
 * occupied while home opens and the stored paused record appears in its row. The tap happens while
 * the executor is blocked. Only then is the latch released, and the row must reach the install
 * label.
 */
package com.xyz.universalaccelerator.download;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvifen.rdownload.ExecutorProvider;
import com.gh.universalaccelerator.R;
import com.xyz.universalaccelerator.App;
import com.xyz.universalaccelerator.Device;
import com.xyz.universalaccelerator.data.ApkStatus;
import com.xyz.universalaccelerator.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

/**
 * Its own class: the download manager restores the stored downloads once a process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DownloadFirstTapTest {

    @Test
    public void aTapBeforeTheRestoreHasRunResumesThePausedDownload() throws Exception {
        Device.start();
        App.version = "2.2.0";
        Device.useMobileNetwork();
        DownloadRestoreTest.stored("game-one", ApkStatus.PAUSED);
        // the download executor is still busy when the user taps
        CountDownLatch busy = new CountDownLatch(1);
        // This task waits on the latch, so anything later submitted to the same single-thread
        // executor stays queued until countDown.
        ExecutorProvider.getInstance().getSingleThreadExecutor().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.runStartedServices();
        RecyclerView list = home.findViewById(R.id.rv_apps_list);
        assertTrue(Device.idleUntil(() -> "已暂停".equals(DownloadRestoreTest.text(list, "Example Racing", R.id.tv_download_btn))));
        // The click comes before countDown, so whatever it submits to the executor queues behind
        // the blocked task.
        DownloadRestoreTest.view(list, "Example Racing", R.id.tv_download_btn).performClick();
        busy.countDown();
        // Reaching the install label proves the download finished after the executor was released.
        assertTrue(Device.idleUntil(() -> "安装".equals(DownloadRestoreTest.text(list, "Example Racing", R.id.tv_download_btn))));
    }
}
