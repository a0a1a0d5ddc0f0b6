/*
 * Checks HomeActivity's list of installed apps and its entry points. open installs five apps, one
 * of them with an application class name. It stores a task with status 8 for the puzzle package,
 * opens home, and waits for the served setting to tag the racing row. row finds a row by its shown
 * name, and text reads a TextView in it. The tests cover the tags and buttons of each row,
 * launching an app, refreshes and package broadcasts, the links to other screens, and the two-step
 * back exit.
 */
package com.xyz.universalaccelerator.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gh.universalaccelerator.R;
import com.xyz.common.feedback.FeedbackActivity;
import com.xyz.universalaccelerator.Device;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.source.TasksLocalDataSource;
import com.xyz.universalaccelerator.taskdetail.ListTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeActivityTest {
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        Device.start();
        Device.installApp("com.example.racing", "极速赛车", null);
        Device.installApp("com.example.blocked", "封禁游戏", null);
        // Only the cards app gets an application class name, and its row is expected to carry its
        // own tag.
        Device.installApp("com.example.cards", "卡牌对战", "com.gh.shell.ProxyApplication");
        Device.installApp("com.example.notes", "随手记", null);
        Device.installApp("com.example.puzzle", "方块消除", null);
        // The puzzle task is removed before being saved, so saveTask starts from no record for
        // that package. Status 8 is the value the broadcast test expects the task to return to.
        TaskInfo task = new TaskInfo();
        task.packageName = "com.example.puzzle";
        task.name = "方块消除";
        task.taskStatus = 8;
        TasksLocalDataSource.getInstance().removeTask(task.packageName);
        TasksLocalDataSource.getInstance().saveTask(task);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.findViewById(R.id.rv_apps_list);
        // the served setting arrives after the first load; the tags follow it
        Device.idleUntil(() -> row("极速赛车") != null && text(row("极速赛车"), R.id.tv_desc).equals("经测试可加速"));
    }

    private View row(String name) {
        return Device.row(list, name);
    }

    private static String text(View row, int id) {
        // A missing row or a view that is not a TextView makes this throw.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheTagAndTheButtonTheirStateGives() {
        assertEquals("经测试可加速", text(row("极速赛车"), R.id.tv_desc));
        assertEquals("一键加速", text(row("极速赛车"), R.id.tv_download_btn));
        assertEquals("暂不支持加速", text(row("封禁游戏"), R.id.tv_desc));
        assertEquals("启动", text(row("封禁游戏"), R.id.tv_download_btn));
        assertEquals("已是加速版", text(row("卡牌对战"), R.id.tv_desc));
        assertEquals("未知可否加速", text(row("随手记"), R.id.tv_desc));
        assertEquals("安装加速", text(row("方块消除"), R.id.tv_download_btn));
        assertEquals("1.2KB", text(row("随手记"), R.id.tv_size));
        assertNotNull(((android.widget.ImageView) row("随手记").findViewById(R.id.iv_game_icon)).getDrawable());
        assertEquals("已加速应用", ((TextView) home.findViewById(R.id.tv_head_title)).getText().toString());
        // The badge is expected to read 1, with a single task stored by the setup.
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_numredpoint)).getText().toString());
    }

    @Test
    public void theLaunchButtonOfAnUnsupportedAppLaunchesIt() throws Exception {
        // A launcher activity is registered for the blocked package, so the launch intent the
        // button starts resolves to this component.
        ComponentName main = new ComponentName("com.example.blocked", "com.example.blocked.MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);

        row("封禁游戏").findViewById(R.id.tv_download_btn).performClick();
        assertEquals(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void refreshAndPackageBroadcastsFollowInstallsAndRemovals() throws Exception {
        // One app is added and another deleted after the list was loaded, so only the refresh can
        // bring the rows up to date.
        Device.installApp("com.example.fresh", "新游戏", null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.notes");
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection lets the test call onRefresh as a pull would, and this depends on the library
        // keeping that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.refreshLayout))).onRefresh();
        assertTrue(Device.idleUntil(() -> row("新游戏") != null && row("随手记") == null));

        // the broadcast's data is package:<name>; the task of that package follows its install
        TasksLocalDataSource.getInstance().getTask("com.example.puzzle").taskStatus = 1;
        // The stored status is set to 1 first, so only the handling of this broadcast can bring it
        // back to 8.
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")));
        // The wait's result is not asserted; the equality below then reports the actual status if
        // it fails.
        Device.idleUntil(() -> TasksLocalDataSource.getInstance().getTask("com.example.puzzle").taskStatus == 8);
        assertEquals(8, TasksLocalDataSource.getInstance().getTask("com.example.puzzle").taskStatus);
    }

    @Test
    public void entriesOpenTheirScreensAndBackTwiceExits() {
        // Each entry's click is checked against the next started activity, which is taken off the
        // queue in order.
        home.findViewById(R.id.iv_go_repack).performClick();
        assertEquals(ListTaskActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.rl_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tv_join_qq_group).performClick();
        assertEquals("mqqopensdkapi", shadowOf(home).getNextStartedActivity().getData().getScheme());
        // With checkActivities(true), starting an intent that no installed activity resolves
        // throws, and home answers with the toast checked below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.tv_join_qq_group).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("未安装手机QQ或安装的版本不支持", Device.toast());

        // The first back press only shows the hint toast and keeps home open; the second finishes
        // it.
        home.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
