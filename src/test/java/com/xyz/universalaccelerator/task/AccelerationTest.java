package com.xyz.universalaccelerator.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gh.loghub.LoghubHelper;
import com.gh.universalaccelerator.R;
import com.xyz.common.feedback.FeedbackActivity;
import com.xyz.universalaccelerator.App;
import com.xyz.universalaccelerator.Device;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.db.TaskDAO;
import com.xyz.universalaccelerator.data.source.TasksLocalDataSource;
import com.xyz.universalaccelerator.home.HomeActivity;
import com.xyz.universalaccelerator.taskdetail.ListTaskActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AccelerationTest {

    private static Set<String> entries(File zip) throws Exception {
        Set<String> names = new HashSet<>();
        try (ZipFile file = new ZipFile(zip)) {
            Collections.list(file.entries()).forEach(entry -> names.add(entry.getName()));
        }
        return names;
    }

    private static JSONObject log(String event) throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LoghubHelper.TAG)) {
            JSONObject record = new JSONObject(item.msg);
            if (event.equals(record.getString("event"))) return record;
        }
        throw new AssertionError("no " + event + " record");
    }

    private static TaskInfo task(String packageName) {
        return TasksLocalDataSource.getInstance().getTask(packageName);
    }

    @Test
    public void oneTapAccelerationRepacksAndLeadsToTheInstall() throws Exception {
        Device.start();
        // as from Android 10: READ_PHONE_STATE is granted, yet the IMEI is refused to the app
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        App.version = "2.2.0";
        File original = new File(Device.installApp("com.example.racing", "极速赛车", null).applicationInfo.sourceDir);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_apps_list);
        assertTrue(Device.idleUntil(() -> Device.row(list, "极速赛车") != null));

        Device.row(list, "极速赛车").findViewById(R.id.tv_download_btn).performClick();
        assertTrue(Device.idleUntil(() -> task("com.example.racing") != null && task("com.example.racing").taskStatus == 8));

        File root = new File(Environment.getExternalStorageDirectory(), "UniversalAccelerator");
        File backup = new File(root, "backup_apk/com.example.racing.apk");
        File injected = new File(root, "injected_apk/com.example.racing/com.example.racing.apk");
        assertEquals(original.length(), backup.length());
        Set<String> expected = new HashSet<>(entries(original));
        expected.removeAll(Set.of("META-INF/MANIFEST.MF", "META-INF/CERT.SF", "META-INF/CERT.RSA"));
        expected.addAll(Set.of("assets/uacc/shell.txt", "lib/armeabi-v7a/marker.txt", "lib/arm64-v8a/marker.txt"));
        assertEquals(expected, entries(injected));
        assertTrue(Device.idleUntil(() -> "安装加速".contentEquals(((TextView) Device.row(list, "极速赛车").findViewById(R.id.tv_download_btn)).getText())));
        // repacked once: the table keeps the finished build for the next start
        assertEquals(8, new TaskDAO().getTask("com.example.racing").taskStatus);
        assertTrue(new TaskDAO().updateOne(task("com.example.racing")));

        // the tap and the result are logged, each with the device fields
        JSONObject tap = log("one_key_acceleration");
        assertEquals("com.example.racing", tap.getString("game_package"));
        JSONObject result = log("pkg");
        assertEquals("success", result.getString("pkg_result"));
        JSONObject meta = new JSONObject(result.getString("meta"));
        assertEquals(Build.MODEL, meta.getString("model"));
        assertEquals(Build.VERSION.RELEASE, meta.getString("android_version"));
        assertEquals("Android" + Build.VERSION.RELEASE, meta.getString("rom"));

        // the original is installed: uninstall it first, then the accelerated APK installs
        assertTrue(Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("重装游戏，使加速生效", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        Intent uninstall = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.racing", uninstall.getDataString());
        shadowOf(home).receiveResult(uninstall, Activity.RESULT_OK, null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.racing");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.racing")));
        Device.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("injected_apk/com.example.racing/com.example.racing.apk"));
    }

    @Test
    public void aPackageTheBackendDoesNotKnowFailsAndOpensTheFeedback() throws Exception {
        Device.start();
        App.version = "2.2.0";
        Device.installApp("com.example.unknown", "无名游戏", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_apps_list);
        assertTrue(Device.idleUntil(() -> Device.row(list, "无名游戏") != null));

        Device.row(list, "无名游戏").findViewById(R.id.tv_download_btn).performClick();
        assertTrue(Device.idleUntil(() -> task("com.example.unknown").taskStatus == 1
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(feedback);
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("无名游戏", feedback.getStringExtra("gameName"));
        assertFalse(new File(task("com.example.unknown").injectedPath).exists());

        // a retry from the task manager fails again
        RecyclerView tasks = Robolectric.buildActivity(ListTaskActivity.class).setup().get().findViewById(R.id.rv_repacking_list);
        assertTrue(Device.idleUntil(() -> Device.row(tasks, "无名游戏（加速包）") != null));
        Device.row(tasks, "无名游戏（加速包）").findViewById(R.id.tv_download_btn).performClick();
        assertTrue(Device.idleUntil(() -> task("com.example.unknown").taskStatus == 1));
    }

    @Test
    public void aGameAcceleratedAgainAfterItsTaskIsDeletedIsStoredAsDoneAgain() throws Exception {
        Device.start();
        App.version = "2.2.0";
        Device.installApp("com.example.arcade", "街机", null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView list = home.get().findViewById(R.id.rv_apps_list);
        assertTrue(Device.idleUntil(() -> Device.row(list, "街机") != null));
        Device.row(list, "街机").findViewById(R.id.tv_download_btn).performClick();
        assertTrue(Device.idleUntil(() -> new TaskDAO().getTask("com.example.arcade").taskStatus == 8));

        // the finished task is deleted in the task manager, and the game accelerated again
        home.pause();
        ActivityController<ListTaskActivity> manager = Robolectric.buildActivity(ListTaskActivity.class).setup();
        RecyclerView tasks = manager.get().findViewById(R.id.rv_repacking_list);
        assertTrue(Device.idleUntil(() -> Device.row(tasks, "街机（加速包）") != null));
        Device.row(tasks, "街机（加速包）").findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(Device.idleUntil(() -> task("com.example.arcade") == null));
        manager.pause().stop().destroy();
        home.resume();
        assertTrue(Device.idleUntil(() -> "一键加速".contentEquals(((TextView) Device.row(list, "街机").findViewById(R.id.tv_download_btn)).getText())));
        Device.row(list, "街机").findViewById(R.id.tv_download_btn).performClick();
        assertTrue(Device.idleUntil(() -> task("com.example.arcade") != null && new TaskDAO().getTask("com.example.arcade").taskStatus == 8));
        home.destroy();
    }

    @Test
    public void aRetryQueuedWhileAShellDownloadsLeavesEachTaskItsOwnResult() throws Exception {
        Device.start();
        App.version = "2.2.0";
        Device.installApp("com.example.nameless", "无名小游戏", null);
        Device.installApp("com.example.puzzle", "拼图", null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView list = home.get().findViewById(R.id.rv_apps_list);
        assertTrue(Device.idleUntil(() -> Device.row(list, "无名小游戏") != null && Device.row(list, "拼图") != null));
        Device.row(list, "无名小游戏").findViewById(R.id.tv_download_btn).performClick();
        assertTrue(Device.idleUntil(() -> task("com.example.nameless").taskStatus == 1));
        ActivityController<ListTaskActivity> manager = Robolectric.buildActivity(ListTaskActivity.class).setup();
        RecyclerView tasks = manager.get().findViewById(R.id.rv_repacking_list);
        assertTrue(Device.idleUntil(() -> Device.row(tasks, "无名小游戏（加速包）") != null));

        // the retry is queued while the puzzle's shell is still downloading
        Device.row(list, "拼图").findViewById(R.id.tv_download_btn).performClick();
        Device.row(tasks, "无名小游戏（加速包）").findViewById(R.id.tv_download_btn).performClick();
        assertTrue(Device.idleUntil(() -> task("com.example.puzzle").taskStatus == 8 && task("com.example.nameless").taskStatus == 1));
        manager.destroy();
        home.destroy();
    }
}
