/*
 * Home screen: lists installed apps split into accelerated and other ones, with a banner row and
 * recommended games, and drives a reinstall flow for freshly accelerated packages.
 * HomePresenterImpl, built in onCreate with this activity, serves the list adapter, the package
 * broadcast receiver and the event handlers, while the HomeView methods render app lists, load
 * states and the task badge. An "auto_install" EventBusMsg pushes a TaskInfo onto the shared
 * ListTaskFragment.pendingInstalls stack. If the original app is installed, the user is asked to
 * uninstall it (request 110), onActivityResult pops the task into pendingTask, and the UNINSTALL
 * MessageEvent for that package opens the installer. The next non-UNINSTALL MessageEvent reports
 * the task finished and refreshes the badge.
 */
package com.xyz.universalaccelerator.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.xyz.common.UpdateHelper;
import com.xyz.common.feedback.FeedbackActivity;
import com.xyz.common.util.DialogUtils;
import com.xyz.common.util.LoghubUtil;
import com.xyz.common.util.PackageUtils;
import com.xyz.common.util.SPUtils;
import com.blankj.utilcode.util.FileUtils;
import com.xyz.common.view.UpdateDialogFragment;
import com.gh.universalaccelerator.R;
import com.xyz.universalaccelerator.abs.BaseActivity;
import com.xyz.universalaccelerator.data.AppInfo;
import com.xyz.universalaccelerator.data.Banner;
import com.xyz.universalaccelerator.data.DownloadEntity;
import com.xyz.universalaccelerator.data.EventBusMsg;
import com.xyz.universalaccelerator.data.GameListItemData;
import com.xyz.universalaccelerator.data.MessageEvent;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.source.TasksLocalDataSource;
import com.xyz.universalaccelerator.download.DownloadHelper;
import com.xyz.universalaccelerator.entity.Setting;
import com.xyz.universalaccelerator.entity.Upgrade;
import com.xyz.universalaccelerator.taskdetail.ListTaskActivity;
import com.xyz.universalaccelerator.taskdetail.tasklist.ListTaskFragment;
import com.xyz.universalaccelerator.util.SettingHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements HomeContract.HomeView {

    /**
     * Tag for the package-broadcast log lines.
     */
    private static final String logTag = "HomeActivity";

    // =================== 组件 ===================
    @BindView(R.id.rv_apps_list)
    RecyclerView mRecyclerView;
    /**
     * Task-count badge; updateRedPoint hides it when the count is zero or less.
     */
    @BindView(R.id.tv_numredpoint)
    TextView mRedPointView;
    @BindView(R.id.iv_go_repack)
    ImageView iv_go_repack;
    @BindView(R.id.rl_feedback)
    View rl_feedback;
    @BindView(R.id.rl_toolbar_tasks)
    RelativeLayout rl_toolbar_tasks;
    /**
     * Panel shown for a load error or an empty app list, carrying the text in tv_emty_msg.
     */
    @BindView(R.id.rl_emty_option)
    LinearLayout rl_emty_option;
    @BindView(R.id.tv_emty_msg)
    TextView tv_emty_msg;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    /**
     * Floating header text, rewritten by updateSectionTitle on every scroll.
     */
    @BindView(R.id.tv_head_title)
    TextView mTv_head_title;
    /**
     * Container of the floating header; showAppList makes it visible once rows exist.
     */
    @BindView(R.id.place_title)
    LinearLayout mReplace_title;
    /**
     * Tapping it calls homePresenterImpl.openQq().
     */
    @BindView(R.id.tv_join_qq_group)
    TextView mJoinInQQGroupTv;


    // =================== 变量 ===================
    private long lastBackPressTime = 0L;

    /**
     * Built in onCreate before the adapter, because getAppsAdapter hands this reference to the
     * adapter only once; the receiver, the EventBus handlers and the QQ button call it directly.
     */
    private HomePresenterImpl homePresenterImpl;

    /**
     * Whatever setPresenter received; pull-to-refresh and onDestroy go through this reference
     * rather than homePresenterImpl.
     */
    private HomeContract.HomePresenter presenter;

    /**
     * Task whose accelerated package waits to be installed. It is set from
     * ListTaskFragment.pendingInstalls and cleared by the next non-UNINSTALL MessageEvent.
     */
    private TaskInfo pendingTask;

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    private ListAppsAdapter appsAdapter;
    /**
     * Kept so onDestroy unregisters the same instance that registerPackageReceiver registered.
     */
    private PackageActionReceiver packageActionReceiver;

    /**
     * 注册应用安装监听receiver
     */
    private void registerPackageReceiver() {
        packageActionReceiver = new PackageActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);

        intentFilter.addAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
        // Package broadcasts carry a package: URI, and a filter with no data scheme matches only
        // intents without data, so without this none of the actions above would arrive.
        intentFilter.addDataScheme("package");
        registerReceiver(packageActionReceiver, intentFilter);
    }

    // =========================================================================
    // ■■■ 接口回调
    // =========================================================================

    @Override
    public void refreshApp(AppInfo appInfo) {
        // The probe row holds only the AppInfo; indexOf finds the first row whose
        // GameListItemData.equals accepts it and gives -1 when none does, in which case nothing is
        // redrawn.
        int index = getAppsAdapter().getItems().indexOf(new GameListItemData(appInfo, null, null, null));
        if (index >= 0) getAppsAdapter().notifyItemChanged(index);
    }

    public void showUpgradeDialog(final Upgrade upgrade) {
        final UpdateDialogFragment dialog = UpdateHelper.createUpdateDialog(this, upgrade);
        dialog.show(getSupportFragmentManager(), "update_dialog");
        // The fragment's Dialog exists only once the fragment has run, so the key listener is
        // attached when an UpdateDialogFragment resumes; false limits the callback to fragments
        // directly in this manager.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                super.onFragmentResumed(fm, f);
                if (f instanceof UpdateDialogFragment) {
                    dialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Only the key-up of Back is acted on, so one press counts once toward
                            // the double-press exit in onBackPressed; both paths return false,
                            // leaving the key to the dialog's own handling as well.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                onBackPressed();
                                return false;
                            }
                            return false;
                        }
                    });
                }
            }
        }, false);
    }


    @Override
    public void setPresenter(HomeContract.HomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoadError(Throwable e) {
        // The throwable is neither shown nor logged; only a fixed error text appears.
        tv_emty_msg.setText("加载出错");
        rl_emty_option.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showAppList(List<AppInfo> appInfoList) {
        // An empty list leaves the adapter's previous rows in place and only shows the empty
        // panel.
        if (appInfoList.size() > 0) {
            getAppsAdapter().setItems(buildItems(appInfoList, SettingHelper.getSetting()));
            mReplace_title.setVisibility(View.VISIBLE);
            // Position 0 yields the title of the first section, even when row 0 is the banner.
            updateSectionTitle(0);
            rl_emty_option.setVisibility(View.GONE);
        } else {
            tv_emty_msg.setText("暂无数据");
            rl_emty_option.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 事件监听
     *
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void autoRepackNextOne(EventBusMsg msg) {
        // Every EventBusMsg reaches both this method and showRedPoint; each acts on its own type
        // string only.
        if (msg.getMType().equals("auto_repack_next_one")) {
            homePresenterImpl.startNextTask();
        }
    }

    @Override
    public void updateRedPoint(int size) {
        if (size > 0) {
            mRedPointView.setVisibility(View.VISIBLE);
            mRedPointView.setText(String.valueOf(size));
        } else {
            mRedPointView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * The home list: the banner row, the accelerated apps, the other installed apps, then the
     * recommended games, each group under its section title.
     */
    private static List<GameListItemData> buildItems(List<AppInfo> apps, Setting setting) {
        List<GameListItemData> items = new ArrayList<>();
        // The banner row appears only when the setting has at least one banner.
        if (!setting.getBanner().isEmpty()) {
            items.add(new GameListItemData(null, null, null, setting.getBanner()));
        }
        List<GameListItemData> injected = new ArrayList<>();
        List<GameListItemData> installed = new ArrayList<>();
        // Rows keep the input order within each group. For example, apps [A injected, B, C] with a
        // non-empty banner and no recommended games give [banner, 已加速应用, A, 已安装应用, B, C].
        for (AppInfo app : apps) {
            (app.isInjected ? injected : installed).add(new GameListItemData(app, null, null, null));
        }
        addSection(items, "已加速应用", injected);
        addSection(items, "已安装应用", installed);
        List<GameListItemData> games = new ArrayList<>();
        for (DownloadEntity game : setting.getRecommendGames()) {
            games.add(new GameListItemData(null, game, null, null));
        }
        addSection(items, "大家都在玩", games);
        return items;
    }

    private static void addSection(List<GameListItemData> items, String title, List<GameListItemData> rows) {
        // An empty group adds nothing, not even its title, so no header stands without rows.
        if (!rows.isEmpty()) {
            items.add(new GameListItemData(null, null, title, null));
            items.addAll(rows);
        }
    }

    /**
     * The floating title names the section of the first visible row: the nearest title at or
     * above it, or the first one below when the list starts with the banner.
     */
    private void updateSectionTitle(int firstVisibleItemPosition) {
        List<GameListItemData> items = getAppsAdapter().getItems();
        String title = null;
        // Scan back from the first visible row, clamped to the last index. With rows [banner,
        // title1, A, title2, B, C], position 5 finds title2 at index 3, while position 0 finds
        // nothing backwards and the next loop finds title1 at index 1. A position of -1, as
        // RecyclerView reports when no row is visible, skips this loop, and the next one starts at
        // 0.
        for (int i = Math.min(firstVisibleItemPosition, items.size() - 1); i >= 0 && title == null; i--) {
            title = items.get(i).getTitle();
        }
        for (int i = Math.max(firstVisibleItemPosition, 0); i < items.size() && title == null; i++) {
            title = items.get(i).getTitle();
        }
        // The fallback covers a list with no title row at all, such as an empty one.
        mTv_head_title.setText(title == null ? "已安装应用" : title);
    }

    /**
     * Created once and shared by onCreate, onResume and refreshApp. Its rows act through the
     * presenter.
     */
    public ListAppsAdapter getAppsAdapter() {
        // Whatever homePresenterImpl holds at the first call stays in the adapter, so this must
        // not run before onCreate assigns it.
        if (appsAdapter == null) {
            appsAdapter = new ListAppsAdapter(this, homePresenterImpl);
        }
        return appsAdapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is the request code of the uninstall screen opened from showRedPoint. The result
        // code is not checked, so the task moves from the stack into pendingTask whether or not
        // the user uninstalled; the install then waits for the UNINSTALL event in onInstallEvent.
        if (requestCode == 110) {
            pendingTask = ListTaskFragment.pendingInstalls.pop();
        }
    }

    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the last recorded one only shows the toast and records
        // its time; a second press within that window finishes. Starting from 0, the first press
        // always toasts: presses at t and t+1500 exit, while at t and t+2500 the second one toasts
        // again.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Binds the @BindView fields; every view access below depends on it.
        ButterKnife.bind(this);

        // 注册事件订阅者
        EventBus.getDefault().register(this);
        // Paired with the unregisterReceiver call in onDestroy.
        registerPackageReceiver();

        // Change animations are turned off so notifyItemChanged in refreshApp redraws the row in
        // place without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }

        // Must come before getAppsAdapter below, which passes this reference to the adapter.
        homePresenterImpl = new HomePresenterImpl(HomeActivity.this, this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(getAppsAdapter());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The header follows the section of the first visible row.
                updateSectionTitle(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            }
        });

        mRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.color_blue));
        mRefreshLayout.setDistanceToTriggerSync(300);
        // Pull-to-refresh reloads through presenter, not homePresenterImpl.
        mRefreshLayout.setOnRefreshListener(() -> presenter.loadApps());

        iv_go_repack.setOnClickListener(v -> ListTaskActivity.start(getContext()));

        rl_feedback.setOnClickListener(v -> {
            startActivity(new Intent(HomeActivity.this, FeedbackActivity.class));
        });

        homePresenterImpl.start();
        // The download service's manager restores the stored downloads when it starts.
        DownloadHelper.INSTANCE.startServiceIfNeeded();
        // Each Upgrade delivered to this observer opens a new update dialog.
        homePresenterImpl.upgrade.observe(this, upgrade -> showUpgradeDialog(upgrade));
        mJoinInQQGroupTv.setOnClickListener(v -> {
            homePresenterImpl.openQq();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter, then removes the receiver and the subscriber that onCreate
        // registered, each once per onCreate.
        presenter.release();
        unregisterReceiver(packageActionReceiver);
        // 销毁事件订阅者
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallEvent(MessageEvent event) {
        // An UNINSTALL of the pending task's package is the second step of the reinstall flow: the
        // accelerated file, if still on disk, goes to the system installer. UNINSTALL events for
        // other packages are ignored.
        if (event.getType().equals(MessageEvent.Type.UNINSTALL)) {
            if (pendingTask != null && event.getPackageName().equals(pendingTask.packageName)) {
                if (FileUtils.isFileExists(pendingTask.injectedPath)) {
                    startActivity(PackageUtils.createInstallIntent(getContext(), pendingTask.injectedPath));
                }
            }
        } else {
            // Any other event type ends the pending task, if there is one, and clears it so a
            // later event does not report it again; the badge is recounted either way.
            if (pendingTask != null) {
                homePresenterImpl.onTaskFinished(pendingTask);
                pendingTask = null;
            }
            updateRedPoint(TasksLocalDataSource.getInstance().getSize());
        }
    }

    /**
     * ADDED, REMOVED, FULLY_REMOVED and REPLACED update the task and reload the list. RESTARTED
     * and FIRST_LAUNCH are only logged. One uninstall delivers both REMOVED and FULLY_REMOVED, so
     * the reload runs twice. The broadcast's data is "package:<name>"; the task takes the name.
     */
    class PackageActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The data URI's scheme-specific part is the bare package name; it is null when the
            // intent has no data.
            String name = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
            // The actions are distinct, so at most one branch runs per intent even though the
            // checks are not chained with else.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                String dataString = intent.getDataString();
                homePresenterImpl.updateTaskPackage(name);
                homePresenterImpl.loadApps();
                LogUtils.d(logTag, "PACKAGE_ADDED => " + dataString);
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                String dataString = intent.getDataString();
                homePresenterImpl.updateTaskPackage(name);
                homePresenterImpl.loadApps();
                LogUtils.d(logTag, "PACKAGE_REMOVED => " + dataString);
            }
            if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())) {
                String dataString = intent.getDataString();
                homePresenterImpl.updateTaskPackage(name);
                homePresenterImpl.loadApps();
                LogUtils.d(logTag, "PACKAGE_FULLY_REMOVED => " + dataString);
            }
            if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                String dataString = intent.getDataString();
                homePresenterImpl.updateTaskPackage(name);
                homePresenterImpl.loadApps();
                LogUtils.d(logTag, "PACKAGE_REPLACED => " + dataString);
            }
            if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
                String dataString = intent.getDataString();
                LogUtils.d(logTag, "PACKAGE_RESTARTED => " + dataString);
            }

            if (Intent.ACTION_PACKAGE_FIRST_LAUNCH.equals(intent.getAction())) {
                String dataString = intent.getDataString();
                LogUtils.d(logTag, "PACKAGE_FIRST_LAUNCH => " + dataString);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row so that changes made while another screen was in front, such as an
        // install, show up.
        getAppsAdapter().notifyDataSetChanged();
        updateRedPoint(TasksLocalDataSource.getInstance().getSize());
        // Each return to this screen resets the list to the top.
        mRecyclerView.scrollToPosition(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRedPoint(EventBusMsg msg) {
        // First step of the reinstall flow; the message must carry a TaskInfo, or the cast below
        // fails.
        if (msg.getMType().equals("auto_install")) {
            // Stores the isNewPack flag as true in shared preferences.
            SPUtils.putBoolean("isNewPack", true);
            // The task stays on the stack while the dialog is open, so both dialog buttons and
            // onActivityResult can peek at or pop it.
            ListTaskFragment.pendingInstalls.push((TaskInfo) msg.getT());
            // When the original app is installed it must be removed first: confirming opens its
            // uninstall screen with request 110, which onActivityResult picks up, and cancelling
            // pops and drops the task.
            if (PackageUtils.isPackageInstalled(ListTaskFragment.pendingInstalls.peek().packageName)) {
                // The dialog says the original package must be uninstalled before the accelerated
                // package can be installed, and that a backup of the original can be recovered
                // under task management.
                Spanned message = Html.fromHtml("需要<font color='#FF0000'>卸载《" + ListTaskFragment.pendingInstalls.peek().name + "》原包</font>，才可以<font color='#FF0000'>安装加速包</font>（原包已备份，如有问题，可在 任务管理-<font color='#FF0000'>原包备份</font>中找回原包）");
                DialogUtils.showDialog(getContext(), "重装游戏，使加速生效", message, "确认", "取消", () -> {
                    Intent intent = PackageUtils.createUninstallIntent(getContext(), ListTaskFragment.pendingInstalls.peek().packageName);
                    startActivityForResult(intent, 110);
                }, () -> {
                    ListTaskFragment.pendingInstalls.pop();
                });
            } else {
                // With no original app installed, the task leaves the stack at once, becomes
                // pendingTask, and its accelerated file goes straight to installation.
                pendingTask = ListTaskFragment.pendingInstalls.pop();
                AppUtils.installApp(pendingTask.injectedPath);
            }
        }
    }
}
