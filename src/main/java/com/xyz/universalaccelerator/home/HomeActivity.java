package com.gh.universalaccelerator.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
import com.gh.common.UpdateHelper;
import com.gh.common.feedback.FeedbackActivity;
import com.gh.common.util.DialogUtils;
import com.gh.common.util.LoghubUtil;
import com.gh.common.util.PackageUtils;
import com.gh.common.util.SPUtils;
import com.gh.common.utils.FileUtils;
import com.gh.common.view.UpdateDialogFragment;
import com.gh.universalaccelerator.R;
import com.gh.universalaccelerator.abs.BaseActivity;
import com.gh.universalaccelerator.data.AppInfo;
import com.gh.universalaccelerator.data.EventBusMsg;
import com.gh.universalaccelerator.data.MessageEvent;
import com.gh.universalaccelerator.data.TaskInfo;
import com.gh.universalaccelerator.data.source.TasksLocalDataSource;
import com.gh.universalaccelerator.entity.Upgrade;
import com.gh.universalaccelerator.taskdetail.ListTaskActivity;
import com.gh.universalaccelerator.taskdetail.tasklist.ListTaskFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen. Lists apps, drives the swap from an original package to its accelerated package
 * through package broadcasts and EventBus messages, and shows the pending-task badge.
 */
public class HomeActivity extends BaseActivity implements HomeContract.HomeView {

    private static final String logTag = "HomeActivity";

    // =================== 组件 ===================
    @BindView(R.id.rv_apps_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_numredpoint)
    TextView mRedPointView;
    @BindView(R.id.iv_go_repack)
    ImageView iv_go_repack;
    @BindView(R.id.rl_feedback)
    View rl_feedback;
    @BindView(R.id.rl_toolbar_tasks)
    RelativeLayout rl_toolbar_tasks;
    @BindView(R.id.rl_emty_option)
    LinearLayout rl_emty_option;
    @BindView(R.id.tv_emty_msg)
    TextView tv_emty_msg;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_head_title)
    TextView mTv_head_title;
    @BindView(R.id.place_title)
    LinearLayout mReplace_title;
    @BindView(R.id.tv_join_qq_group)
    TextView mJoinInQQGroupTv;


    // =================== 变量 ===================
    private long lastBackPressTime = 0L;

    private HomePresenterImpl homePresenterImpl;

    private HomeContract.HomePresenter presenter;

    /**
     * Task whose accelerated package waits to be installed. It is set from
     * ListTaskFragment.taskStack and cleared by the next non-UNINSTALL MessageEvent.
     */
    private TaskInfo pendingTask;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    private ListAppsAdapter appsAdapter;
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
        // Package broadcasts carry a "package:" data URI. A filter without this scheme matches
        // none of the actions above.
        intentFilter.addDataScheme("package");
        // Registered in onCreate and unregistered in onDestroy. The two calls must stay paired.
        registerReceiver(packageActionReceiver, intentFilter);
    }

    // =========================================================================
    // ■■■ 接口回调
    // =========================================================================

    @Override
    public void refreshApp(AppInfo appInfo) {
        int index = getAppsAdapter().getItems().indexOf(appInfo);
        getAppsAdapter().c(index);
    }

    public void showUpgradeDialog(final Upgrade upgrade) {
        final UpdateDialogFragment dialog = UpdateHelper.createUpdateDialog(this, upgrade);
        dialog.show(getSupportFragmentManager(), "update_dialog");
        // show() only commits a transaction, so the fragment's dialog does not exist yet. The key
        // listener is attached from the lifecycle callback instead.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void c(FragmentManager fm, Fragment f) {
                super.c(fm, f);
                if (f instanceof UpdateDialogFragment) {
                    dialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Acting only on ACTION_UP counts one physical press once, not once on
                            // down and again on up. Back is routed to the activity's double-press
                            // exit.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                HomeActivity.this.onBackPressed();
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
        tv_emty_msg.setText("加载出错");
        rl_emty_option.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showAppList(List<AppInfo> appInfoList) {
        // An empty list shows "暂无数据" and hides the progress bar. A null list throws here.
        if (appInfoList.size() > 0) {
            getAppsAdapter().setData(appInfoList);
            mReplace_title.setVisibility(View.VISIBLE);
            // With two sections the list begins with accelerated apps, so the header names that
            // section first.
            if (ListAppsAdapter.sectionCount == 2) {
                mTv_head_title.setText("已加速应用");
            } else {
                mTv_head_title.setText("已安装应用");
            }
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
        // Every EventBusMsg reaches both this handler and showRedPoint. Each one acts only on its
        // own type string. A null type throws.
        if (msg.getMType().equals("auto_repack_next_one")) {
            homePresenterImpl.startNextTask();
        }
    }

    @Override
    public void updateRedPoint(int size) {
        // Zero or negative hides the badge.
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
     * Created once and shared by onCreate, onResume and refreshApp. Item events: 0 accelerates and
     * logs, 22 restores, 1/2/4/8/50 open the task list, anything else is ignored.
     */
    public ListAppsAdapter getAppsAdapter() {
        if (appsAdapter == null) {
            appsAdapter = new ListAppsAdapter(getContext());
            appsAdapter.setItemEventListener((item, pos, event) -> {
                switch (event) {
                    case 0: // 加速
                        presenter.accelerateApp(item);
                        LoghubUtil.logEvent("one_key_acceleration", item.name.toString(), item.packageName);
                        break;
                    case 22: // 还原
                        presenter.restoreApp(item);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                    case 50: // 任务列表
                        ListTaskActivity.start(getContext());
                        break;
                    default:
                        break;
                }
            });
        }
        return appsAdapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is the request code of the uninstall screen started in showRedPoint. This pops the
        // task pushed there, so it becomes pending for install.
        if (requestCode == 110) {
            pendingTask = ListTaskFragment.taskStack.pop();
        }
    }

    @Override
    public void onBackPressed() {
        // Double-press exit. lastBackPressTime starts at 0, so the first press always shows the
        // toast. Example: a toast at t=0, then a press at 1500 ms finishes; a press at 2500 ms
        // only shows the toast again.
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

        ButterKnife.bind(this);

        // 注册事件订阅者
        EventBus.getDefault().a(this);
        registerPackageReceiver();

        // Turns off the change cross-fade, so rows updated in place do not flash.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(getAppsAdapter());
        mRecyclerView.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The header follows the section of this position. Positions before
                // injectedEndPosition belong to the accelerated section.
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).m();
                if (ListAppsAdapter.sectionCount == 2) {
                    mTv_head_title.setText("已加速应用");
                    if (firstVisibleItemPosition < ListAppsAdapter.injectedEndPosition) {
                        mTv_head_title.setText("已加速应用");
                    } else {
                        mTv_head_title.setText("已安装应用");
                    }
                } else {
                    mTv_head_title.setText("已安装应用");
                }
            }
        });

        mRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.color_blue));
        // Pull distance in pixels before a refresh triggers.
        mRefreshLayout.setDistanceToTriggerSync(300);
        mRefreshLayout.setOnRefreshListener(() -> presenter.loadApps());

        iv_go_repack.setOnClickListener(v -> ListTaskActivity.start(getContext()));

        rl_feedback.setOnClickListener(v -> {
            startActivity(new Intent(HomeActivity.this, FeedbackActivity.class));
        });

        // The presenter field is filled only through setPresenter. Click listeners and onDestroy
        // use it, while bus handlers and the receiver call homePresenterImpl.
        homePresenterImpl = new HomePresenterImpl(HomeActivity.this, this);
        homePresenterImpl.start();
        homePresenterImpl.upgrade.a(this, upgrade -> showUpgradeDialog(upgrade));
        mJoinInQQGroupTv.setOnClickListener(v -> {
            homePresenterImpl.openQq();
        });
    }

    @Override
    protected void onDestroy() {
        // The receiver must be unregistered here because it was registered in onCreate. Otherwise
        // Android reports it as leaked.
        super.onDestroy();
        presenter.release();
        unregisterReceiver(packageActionReceiver);
        // 销毁事件订阅者
        EventBus.getDefault().b(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallEvent(MessageEvent event) {
        // Uninstalling the pending task's original package starts installing its accelerated
        // package, if that file exists. Any other event type completes the pending task, whatever
        // its package, and refreshes the badge.
        if (event.getType().equals(MessageEvent.Type.UNINSTALL)) {
            if (pendingTask != null && event.getPackageName().equals(pendingTask.packageName)) {
                if (FileUtils.isFileExists(pendingTask.injectedPath)) {
                    PackageUtils.launchInstallOrUninstall(getContext(), pendingTask.injectedPath);
                }
            }
        } else {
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
     * the reload runs twice.
     */
    class PackageActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // getDataString returns the whole URI, e.g. "package:com.foo", not the bare
                // package name.
                String packageName = intent.getDataString();
                homePresenterImpl.updateTaskPackage(packageName);
                homePresenterImpl.loadApps();
                LogUtils.a(logTag, "PACKAGE_ADDED => " + packageName);
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                String packageName = intent.getDataString();
                homePresenterImpl.updateTaskPackage(packageName);
                homePresenterImpl.loadApps();
                LogUtils.a(logTag, "PACKAGE_REMOVED => " + packageName);
            }
            if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())) {
                String packageName = intent.getDataString();
                homePresenterImpl.updateTaskPackage(packageName);
                homePresenterImpl.loadApps();
                LogUtils.a(logTag, "PACKAGE_FULLY_REMOVED => " + packageName);
            }
            if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                String packageName = intent.getDataString();
                homePresenterImpl.updateTaskPackage(packageName);
                homePresenterImpl.loadApps();
                LogUtils.a(logTag, "PACKAGE_REPLACED => " + packageName);
            }
            if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
                String packageName = intent.getDataString();
                LogUtils.a(logTag, "PACKAGE_RESTARTED => " + packageName);
            }

            if (Intent.ACTION_PACKAGE_FIRST_LAUNCH.equals(intent.getAction())) {
                String packageName = intent.getDataString();
                LogUtils.a(logTag, "PACKAGE_FIRST_LAUNCH => " + packageName);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAppsAdapter().c();
        updateRedPoint(TasksLocalDataSource.getInstance().getSize());
        mRecyclerView.a(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRedPoint(EventBusMsg msg) {
        // The task is pushed onto the shared stack, and every branch pops it once. The cancel
        // branch pops it, onActivityResult pops it after the uninstall screen (110), and the
        // not-installed branch pops it at once.
        if (msg.getMType().equals("auto_install")) {
            SPUtils.putBoolean2("isNewPack", true);
            ListTaskFragment.taskStack.push((TaskInfo) msg.getT());
            // If the original package is still installed, it has to be uninstalled before the
            // accelerated one can go on.
            if (PackageUtils.isThirdPartyPackageInstalled(ListTaskFragment.taskStack.peek().packageName)) {
                Spanned ss = Html.fromHtml("需要<font color='#FF0000'>卸载《" + ListTaskFragment.taskStack.peek().name + "》原包</font>，才可以<font color='#FF0000'>安装加速包</font>（原包已备份，如有问题，可在 任务管理-<font color='#FF0000'>原包备份</font>中找回原包）");
                DialogUtils.showDialog(getContext(), "重装游戏，使加速生效", ss, "确认", "取消", () -> {
                    // Reads the stack top when tapped, so this task must still be on top at that
                    // moment.
                    Intent intent = PackageUtils.getUninstallIntent(getContext(), ListTaskFragment.taskStack.peek().packageName);
                    startActivityForResult(intent, 110);
                }, () -> {
                    TaskInfo taskInfo = ListTaskFragment.taskStack.pop();
                });
            } else {
                // Nothing to uninstall, so the task goes straight to pending and its injectedPath
                // is handed on for install.
                pendingTask = ListTaskFragment.taskStack.pop();
                AppUtils.a(pendingTask.injectedPath);
            }
        }
    }
}
