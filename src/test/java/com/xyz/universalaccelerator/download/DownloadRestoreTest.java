/*
 * Checks that a download cut off in a previous run is restored when home starts on a mobile
 * network, shown as paused, and completed by one tap. stored plants that earlier run's state: a
 * DownloadEntity in DownloadMessageHandler and the first half of the served file on disk.
 * DownloadFirstTapTest reuses stored, along with view and text, which find a view in the home row
 * with a given name.
 */
package com.xyz.universalaccelerator.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gh.universalaccelerator.R;
import com.xyz.universalaccelerator.App;
import com.xyz.universalaccelerator.Device;
import com.xyz.universalaccelerator.data.Apk;
import com.xyz.universalaccelerator.data.ApkStatus;
import com.xyz.universalaccelerator.data.DownloadEntity;
import com.xyz.universalaccelerator.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DownloadRestoreTest {

    /**
     * The record and the half-written file of a game download that the last run left behind; returns
     * the whole file as served.
     */
    static byte[] stored(String gameId, ApkStatus status) throws Exception {
        DownloadEntity entity = new DownloadEntity();
        entity.setId(gameId);
        entity.setUrl(Device.backend() + "files/" + gameId + ".apk");
        // The directory path ends with a slash because callers build file paths by joining the
        // directory path and file name directly.
        entity.setDirPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/UniversalAccelerator/download/");
        entity.setFileName(gameId);
        entity.setApk(new Apk("com.example." + gameId, gameId, entity.getUrl(), gameId, "", ""));
        byte[] whole;
        // The file is fetched from the backend, so the planted half and the final comparison come
        // from the same bytes.
        try (InputStream in = new URL(entity.getUrl()).openStream()) {
            whole = in.readAllBytes();
        }
        new File(entity.getDirPath()).mkdirs();
        // Integer division: for a 1001-byte file, 500 bytes are written and recorded as
        // downloaded, leaving 501 to fetch.
        Files.write(new File(entity.getDirPath(), gameId).toPath(), Arrays.copyOf(whole, whole.length / 2));
        entity.setDownloadedBytes(whole.length / 2);
        entity.setTotalBytes(whole.length);
        // The status is the caller's choice: DOWNLOADING here, for a download cut off mid-run, and
        // PAUSED in DownloadFirstTapTest.
        entity.setStatus(status);
        DownloadMessageHandler.INSTANCE.addEntity(entity);
        return whole;
    }

    static TextView view(RecyclerView list, String name, int id) {
        // Returns null when no row shows the name, so conditions polled before the list fills get
        // null instead of an exception.
        return Device.row(list, name) == null ? null : Device.row(list, name).findViewById(id);
    }

    static String text(RecyclerView list, String name, int id) {
        return view(list, name, id) == null ? null : view(list, name, id).getText().toString();
    }

    @Test
    public void afterARestartOnAMobileNetworkTheInterruptedDownloadShowsPausedAndTheFirstTapFinishesIt() throws Exception {
        Device.start();
        App.version = "2.2.0";
        Device.useMobileNetwork();
        // The record is stored as DOWNLOADING, yet the row is expected to show paused after the
        // restore.
        byte[] whole = stored("game-two", ApkStatus.DOWNLOADING);

        // the home's start starts the download service, whose manager restores the download
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.runStartedServices();
        RecyclerView list = home.findViewById(R.id.rv_apps_list);
        assertTrue(Device.idleUntil(() -> "已暂停".equals(text(list, "Example Puzzle", R.id.tv_download_btn))));
        // Both the button and the size field carry the paused label.
        assertEquals("已暂停", text(list, "Example Puzzle", R.id.tv_size));
        // it waits for Wi-Fi; a tap goes on over the mobile network

        view(list, "Example Puzzle", R.id.tv_download_btn).performClick();
        assertTrue(Device.idleUntil(() -> "安装".equals(text(list, "Example Puzzle", R.id.tv_download_btn))));
        DownloadEntity game = DownloadMessageHandler.INSTANCE.getEntity("game-two");
        // The finished file is the stored file name plus .apk. It must equal the whole served file
        // byte for byte, so the fetched rest must join the planted half exactly.
        assertArrayEquals(whole, Files.readAllBytes(new File(game.getDirPath() + game.getFileName() + ".apk").toPath()));
    }
}
