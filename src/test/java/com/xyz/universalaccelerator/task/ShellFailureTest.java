package com.xyz.universalaccelerator.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.gh.loghub.LoghubHelper;
import com.gh.universalaccelerator.R;
import com.xyz.universalaccelerator.Device;
import com.xyz.universalaccelerator.data.source.TasksLocalDataSource;
import com.xyz.universalaccelerator.home.HomeActivity;
import com.xyz.universalaccelerator.taskdetail.ListTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShellFailureTest {

    private static int status(String packageName) {
        return TasksLocalDataSource.getInstance().getTask(packageName).taskStatus;
    }

    private static void tap(RecyclerView list, String name) throws Exception {
        assertTrue(Device.idleUntil(() -> Device.row(list, name) != null));
        Device.row(list, name).findViewById(R.id.tv_download_btn).performClick();
    }

    @Test
    public void aDamagedShellFailsItsTaskTheQueueGoesOnAndARetryInstalls() throws Exception {
        Device.start();
        Device.installApp("com.example.racing", "极速赛车", null);
        Device.installApp("com.example.puzzle", "拼图", null);
        Device.installApp("com.example.arcade", "街机", null);
        RecyclerView list = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.rv_apps_list);
        tap(list, "极速赛车");
        assertTrue(Device.idleUntil(() -> status("com.example.racing") == 8));

        // the downloaded shell is damaged on disk: its MD5 no longer matches, and the shell is
        // downloaded again for the next task
        for (File shell : new File(Environment.getExternalStorageDirectory(), "UniversalAccelerator/nb_zip").listFiles()) {
            Files.write(shell.toPath(), new byte[]{1});
        }
        tap(list, "拼图");
        tap(list, "街机");
        assertTrue(Device.idleUntil(() -> status("com.example.puzzle") == 1 && status("com.example.arcade") == 8));
        assertEquals(1, ShadowLog.getLogsForTag(LoghubHelper.TAG).stream()
                .filter(item -> item.msg.contains("\"event\":\"pkg\"") && item.msg.contains("com.example.arcade")).count());
        assertEquals(8, status("com.example.racing"));

        // 重试 in the task manager: the repack finishes and one reinstall dialog asks for the uninstall
        RecyclerView tasks = Robolectric.buildActivity(ListTaskActivity.class).setup().get().findViewById(R.id.rv_repacking_list);
        assertTrue(Device.idleUntil(() -> Device.row(tasks, "拼图（加速包）") != null));
        int dialogs = ShadowDialog.getShownDialogs().size();
        Device.row(tasks, "拼图（加速包）").findViewById(R.id.tv_download_btn).performClick();
        assertTrue(Device.idleUntil(() -> status("com.example.puzzle") == 8 && ShadowDialog.getShownDialogs().size() > dialogs));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
