package com.xyz.universalaccelerator.taskdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gh.universalaccelerator.R;
import com.google.android.material.tabs.TabLayout;
import com.gh.loghub.LoghubHelper;
import com.fenvifen.rdownload.ExecutorProvider;
import com.xyz.universalaccelerator.Device;
import com.xyz.universalaccelerator.data.Apk;
import com.xyz.universalaccelerator.data.EventBusMsg;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.source.TasksLocalDataSource;
import com.xyz.universalaccelerator.download.DownloadHelper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TaskManagerTest {
    private File root;

    @Before
    public void phone() throws Exception {
        Device.start();
        root = new File(Environment.getExternalStorageDirectory(), "UniversalAccelerator");
    }

    private TaskInfo saveTask(String packageName, String name, int status) throws Exception {
        TaskInfo task = new TaskInfo();
        task.packageName = packageName;
        task.name = name;
        task.taskStatus = status;
        task.taskTime = System.currentTimeMillis();
        File injected = new File(root, "injected_apk/" + packageName + "/" + packageName + ".apk");
        injected.getParentFile().mkdirs();
        Files.write(injected.toPath(), new byte[]{1});
        task.injectedPath = injected.getPath();
        File backup = new File(root, "backup_apk/" + packageName + ".apk");
        backup.getParentFile().mkdirs();
        Files.write(backup.toPath(), new byte[]{1});
        task.backupPath = backup.getPath();
        TasksLocalDataSource.getInstance().removeTask(packageName);
        TasksLocalDataSource.getInstance().saveTask(task);
        return task;
    }

    private static View row(RecyclerView list, String name) {
        return Device.row(list, name + "（加速包）");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theTaskListShowsEachStatusAndActsOnIt() throws Exception {
        saveTask("com.example.failed", "失败游戏", 1);
        TaskInfo done = saveTask("com.example.done", "完成游戏", 8);
        Device.installApp("com.example.shell", "已装游戏", "com.gh.shell.ProxyApplication");
        saveTask("com.example.shell", "已装游戏", 16);
        ListTaskActivity activity = Robolectric.buildActivity(ListTaskActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_repacking_list);
        assertTrue(Device.idleUntil(() -> row(list, "完成游戏") != null && row(list, "失败游戏") != null));

        List<String> texts = Device.texts(list);
        assertTrue(texts.indexOf("进行中") < texts.indexOf("失败游戏（加速包）"));
        assertTrue(texts.indexOf("待安装") < texts.indexOf("完成游戏（加速包）"));
        assertEquals("任务错误", text(row(list, "失败游戏"), R.id.tv_size));
        assertEquals("重试", text(row(list, "失败游戏"), R.id.tv_download_btn));
        assertEquals("加速打包完成，等待安装", text(row(list, "完成游戏"), R.id.tv_size));
        assertEquals("安装加速", text(row(list, "完成游戏"), R.id.tv_download_btn));
        assertEquals("已安装", text(row(list, "已装游戏"), R.id.tv_size));

        // 安装加速 with the original gone installs at once; 启动 launches
        row(list, "完成游戏").findViewById(R.id.tv_download_btn).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(install.getData().getPath().endsWith("com.example.done.apk"));
        row(list, "已装游戏").findViewById(R.id.tv_download_btn).performClick();
        assertEquals("启动失败", Device.toast());

        // 重试 requeues the failed task
        row(list, "失败游戏").findViewById(R.id.tv_download_btn).performClick();
        assertEquals(2, TasksLocalDataSource.getInstance().getTask("com.example.failed").taskStatus);

        // a finished task is deleted after a confirmation, with its files
        row(list, "完成游戏").findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(Device.idleUntil(() -> row(list, "完成游戏") == null));
        assertNull(TasksLocalDataSource.getInstance().getTask("com.example.done"));
        assertFalse(new File(done.injectedPath).exists());
        assertFalse(new File(done.backupPath).exists());
    }

    private static void packageEvent(String action, String packageName) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherAppsInstallLeavesTheTaskAndTheScreen() throws Exception {
        saveTask("com.example.done", "完成游戏", 8);
        ActivityController<ListTaskActivity> controller = Robolectric.buildActivity(ListTaskActivity.class).setup();
        ListTaskActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_repacking_list);
        assertTrue(Device.idleUntil(() -> row(list, "完成游戏") != null));
        row(list, "完成游戏").findViewById(R.id.tv_download_btn).performClick();

        // another app is installed while the accelerated build's installer is open
        Device.installApp("com.example.other", "别的游戏", null);
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        assertFalse(activity.isFinishing());
        assertNotNull(TasksLocalDataSource.getInstance().getTask("com.example.done"));

        // the accelerated build is installed: its task is done with and the screen closes
        Device.installApp("com.example.done", "完成游戏", "com.gh.shell.ProxyApplication");
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.done");
        assertTrue(activity.isFinishing());
        assertNull(TasksLocalDataSource.getInstance().getTask("com.example.done"));
        controller.destroy();
    }

    @Test
    public void anUninstallReportedBeforeItsScreenReturnsStillInstallsTheAcceleratedBuild() throws Exception {
        Device.installApp("com.example.done", "完成游戏", null);
        TaskInfo done = saveTask("com.example.done", "完成游戏", 8);
        ActivityController<ListTaskActivity> controller = Robolectric.buildActivity(ListTaskActivity.class).setup();
        EventBusMsg<TaskInfo> finished = new EventBusMsg<>("auto_install");
        finished.setT(done);
        EventBus.getDefault().post(finished);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Intent uninstall = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());

        // the system reports the removal while its uninstall screen is still in front
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.done");
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.done");
        shadowOf(controller.get()).receiveResult(uninstall, Activity.RESULT_OK, null);
        controller.resume();
        assertTrue(Device.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("com.example.done.apk"));
        controller.destroy();
    }

    private static void download(String gameId, String name) throws Exception {
        DownloadHelper.INSTANCE.download(new Apk("com.example." + gameId, name, Device.backend() + "files/" + gameId + ".apk", gameId, "", ""));
        Device.runStartedServices();
    }

    @Test
    public void twoDownloadsStartedTogetherAreListedOnceEach() throws Exception {
        saveTask("com.example.done", "完成游戏", 8);
        ListTaskActivity activity = Robolectric.buildActivity(ListTaskActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_repacking_list);
        assertTrue(Device.idleUntil(() -> row(list, "完成游戏") != null));

        // both are recorded, on the download executor, before the list handles either change,
        // and each list diff is ready as soon as it is asked for
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        download("game-one", "Example Racing");
        download("game-two", "Example Puzzle");
        ExecutorProvider.getInstance().getSingleThreadExecutor().submit(() -> { }).get();
        assertTrue(Device.idleUntil(() -> Device.row(list, "Example Racing") != null && Device.row(list, "Example Puzzle") != null));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_game_name);
            if (name != null) names.add(name.getText().toString());
        }
        // every download and task, each once
        assertEquals(2 + TasksLocalDataSource.getInstance().getSize(), new HashSet<>(names).size());
        assertEquals(new HashSet<>(names).size(), names.size());
        RxJavaPlugins.reset();
    }

    @Test
    public void theBackupTabListsTheOriginalsAndItsDotFollowsNewBackups() throws Exception {
        File backups = new File(root, "backup_apk");
        backups.mkdirs();
        for (File old : backups.listFiles()) old.delete();
        File original = new File(backups, "com.gh.universalaccelerator.apk");
        Files.copy(new File("target/resources.ap_").toPath(), original.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ListTaskActivity activity = Robolectric.buildActivity(ListTaskActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("所有任务", text(tabs.getTabAt(0).getCustomView(), R.id.tv_tab_title));
        assertEquals("原包备份", text(tabs.getTabAt(1).getCustomView(), R.id.tv_tab_title));
        View dot = tabs.getTabAt(1).getCustomView().findViewById(R.id.iv_tab_red);

        EventBus.getDefault().post(new EventBusMsg("auto_install"));
        Device.idleUntil(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dot.getVisibility());
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertTrue(Device.idleUntil(() -> dot.getVisibility() == View.INVISIBLE));

        RecyclerView list = ((ViewGroup) ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(1)).findViewById(R.id.rv_repacking_list);
        assertTrue(Device.idleUntil(() -> list.getChildCount() == 1));
        View backup = list.getChildAt(0);
        assertEquals("万能加速器（原包）", text(backup, R.id.tv_repack_game_name));
        assertTrue(text(backup, R.id.tv_backup_info).startsWith("版本:2.1.0"));

        backup.findViewById(R.id.tv_install_btn).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath().endsWith("com.gh.universalaccelerator.apk"));
        assertTrue(ShadowLog.getLogsForTag(LoghubHelper.TAG).stream().anyMatch(log -> log.msg.contains("\"event\":\"backup\"")));

        backup.findViewById(R.id.iv_backup_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(Device.idleUntil(() -> !original.exists()));
        assertEquals("已删除:\n" + original.getPath(), Device.toast());
    }
}
