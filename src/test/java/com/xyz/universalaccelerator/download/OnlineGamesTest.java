/*
 * Exercises the download rows of the home list end to end on a mobile network. One test covers
 * start, pause, resume and finish with an install intent, then the installed state after a package
 * broadcast. The other lists a finished download in the task screen and deletes it from there.
 * openHome runs before each test and waits until both game rows exist. download taps a row's
 * button, accepts the mobile-data confirmation and runs the started services. served reads the
 * backend file again for comparison.
 */
package com.xyz.universalaccelerator.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gh.universalaccelerator.R;
import com.xyz.universalaccelerator.App;
import com.xyz.universalaccelerator.Device;
import com.xyz.universalaccelerator.data.DownloadEntity;
import com.xyz.universalaccelerator.home.HomeActivity;
import com.xyz.universalaccelerator.taskdetail.ListTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OnlineGamesTest {
    /**
     * Set again by openHome before each test.
     */
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void openHome() throws Exception {
        Device.start();
        App.version = "2.2.0";
        Device.useMobileNetwork();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.findViewById(R.id.rv_apps_list);
        // Both rows must exist before a test taps them, because button returns null for a row that
        // is not shown.
        assertTrue(Device.idleUntil(() -> button(list, "Example Puzzle") != null && button(list, "Example Racing") != null));
    }

    private static TextView button(RecyclerView list, String name) {
        View row = Device.row(list, name);
        return row == null ? null : row.findViewById(R.id.tv_download_btn);
    }

    private void download(String name) throws Exception {
        button(list, name).performClick();
        // not on Wi-Fi: the home rows ask first
        assertEquals("没有连上WiFi，确定使用流量下载吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        // Accepting the dialog is what lets the download go ahead; the started services are then
        // run.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Device.runStartedServices();
    }

    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aDownloadPausesResumesAndEndsWithItsInstallIntent() throws Exception {
        download("Example Puzzle");
        // contentEquals compares the CharSequence from getText without converting it to a String
        // first.
        assertTrue(Device.idleUntil(() -> "下载中".contentEquals(button(list, "Example Puzzle").getText())));

        // A second tap on the same button pauses the download.
        button(list, "Example Puzzle").performClick();
        assertTrue(Device.idleUntil(() -> "已暂停".contentEquals(button(list, "Example Puzzle").getText())));
        DownloadEntity game = DownloadMessageHandler.INSTANCE.getEntity("game-two");
        // While the download is unfinished, its file has no .apk suffix.
        File partial = new File(game.getDirPath() + game.getFileName());
        long pausedAt = partial.length();
        // The partial length must lie strictly between zero and the total, so the pause caught the
        // download partway through.
        assertTrue(pausedAt > 0 && pausedAt < game.getTotalBytes());

        button(list, "Example Puzzle").performClick();
        assertTrue(Device.idleUntil(() -> "安装".contentEquals(button(list, "Example Puzzle").getText())));
        // The finished file is the partial path plus .apk, and its bytes must match the served
        // file.
        File apk = new File(partial.getPath() + ".apk");
        assertArrayEquals(served(game.getApk().getUrl()), Files.readAllBytes(apk.toPath()));
        // The install intent is started through the application and typed as an Android package
        // archive. Its data path ends with the apk's name.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith(apk.getName()));

        // once the game is installed its row says so
        Device.installApp("com.example.puzzle", "方块消除", null);
        // The package is installed before ACTION_PACKAGE_ADDED is sent, and the row is then
        // expected to show the launch label and the installed size text.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")));
        assertTrue(Device.idleUntil(() -> "启动".contentEquals(button(list, "Example Puzzle").getText())));
        assertEquals("已安装", ((TextView) Device.row(list, "Example Puzzle").findViewById(R.id.tv_size)).getText().toString());
    }

    @Test
    public void aFinishedDownloadIsListedAndItsDeleteLeavesNoFileOrRecord() throws Exception {
        download("Example Racing");
        assertTrue(Device.idleUntil(() -> "安装".contentEquals(button(list, "Example Racing").getText())));
        // Example Racing's download is recorded under the id game-one.
        DownloadEntity game = DownloadMessageHandler.INSTANCE.getEntity("game-one");
        File apk = new File(game.getDirPath() + game.getFileName() + ".apk");
        assertTrue(apk.exists());

        ListTaskActivity tasks = Robolectric.buildActivity(ListTaskActivity.class).setup().get();
        RecyclerView taskList = tasks.findViewById(R.id.rv_repacking_list);
        assertTrue(Device.idleUntil(() -> Device.row(taskList, "Example Racing") != null));
        // In the task list's texts, the status label must come before the row's name.
        assertTrue(Device.texts(taskList).indexOf("待安装") < Device.texts(taskList).indexOf("Example Racing"));
        // The delete icon only opens a confirmation; the dialog's positive button carries out the
        // delete.
        Device.row(taskList, "Example Racing").findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Deletion must drop both the record and the apk file before the row disappears.
        assertTrue(Device.idleUntil(() -> DownloadMessageHandler.INSTANCE.getEntity("game-one") == null && !apk.exists()));
        assertTrue(Device.idleUntil(() -> Device.row(taskList, "Example Racing") == null));
        // The download list itself is checked as well as the lookup by id.
        assertFalse(DownloadMessageHandler.INSTANCE.getDownloadList().stream().anyMatch(entity -> entity.getId().equals("game-one")));
        assertNull(DownloadMessageHandler.INSTANCE.getEntity("game-one"));
    }
}
