/*
 * Shows the task list and runs the uninstall-then-install flow for finished acceleration packages.
 * onViewCreated builds ListTaskPresenterImpl and the adapter, and list results arrive through
 * showTasks and showTaskUpdated; a separate presenter set through setPresenter handles retry,
 * start, delete and release. An auto_install EventBus message pushes a task onto the static
 * pendingInstalls stack, and a dialog then opens the original package's uninstall screen. The
 * UNINSTALL MessageEvent installs the injected APK, either at once or from onResume if the app was
 * in the background, and the later install event deletes the task and finishes the activity.
 * Tapping a status-8 card follows a similar path through selectedTask.
 */
package com.xyz.universalaccelerator.taskdetail.tasklist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.AppUtils;
import com.gh.universalaccelerator.R;
import com.gh.zqzs.common.rxbus.RxBus;
import com.gh.zqzs.common.rxbus.RxEvent;
import com.blankj.utilcode.util.FileUtils;
import com.xyz.common.util.DialogUtils;
import com.xyz.common.util.ExtensionsKt;
import com.xyz.common.util.PackageUtils;
import com.xyz.universalaccelerator.data.EventBusMsg;
import com.xyz.universalaccelerator.data.MessageEvent;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.TaskListItemData;
import com.xyz.universalaccelerator.data.source.TasksLocalDataSource;
import com.xyz.universalaccelerator.home.HomeActivity;

import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 清单列表Fragment
 * 创建目的：展示游戏清单列表的UI容器，负责RecyclerView的展示和用户交互
 * 功能描述：作为清单页面的View层，包含RecyclerView列表、空状态视图、跳转首页按钮，实现ListTaskView接口进行MVP通信，处理任务操作事件和列表更新
 */
public class ListTaskFragment extends Fragment implements ListTaskContract.ListTaskView {

    private static final String TAG = "ListTaskFragment";

    /**
     * Created in onViewCreated before getAdapter runs, so the adapter receives it; list reloads
     * and the RxBus subscription go through it.
     */
    private ListTaskPresenterImpl presenterImpl;

    /**
     * Set from outside through setPresenter; the item listener uses it for retry, start and
     * delete, and onDestroy uses it for release.
     */
    private ListTaskContract.ListTaskPresenter presenter;
    /**
     * Created lazily by getAdapter; showTasks reads this field directly, so it relies on
     * onViewCreated having run first.
     */
    private ListTaskAdapter adapter;
    @BindView(R.id.rv_repacking_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.rl_emty_option)
    RelativeLayout ll_emty_option;
    @BindView(R.id.tv_go_main)
    TextView tv_go_main;

    /**
     * 创建ListTaskFragment示例
     * @return ListTaskFragment实例
     */
    public static ListTaskFragment newInstance() {
        return new ListTaskFragment();
    }

    // 待安装apk的信息类
    private TaskInfo selectedTask; //原先选中的任务
    private TaskInfo installingTask; //安装中或安装完毕后的任务

    @Override
    public void showTaskUpdated(TaskInfo taskInfo) {
        // i tracks the adapter position and counts title and download rows too, since it
        // increments before the null check; a match at the third item gives i = 2.
        int i = -1;
        for (TaskListItemData item : getAdapter().getItems()) { //更新指定运行中的任务
            i++;
            if (item.getTaskInfo() == null) {
                continue;
            }
            if (item.getTaskInfo().equals(taskInfo)) {
                if (taskInfo.taskStatus == 8) { //打包完成时刷新整个列表
                    presenter.refreshTasks();
                } else { //其他状态
                    getAdapter().notifyItemChanged(i);
                }
                // Only the first equal item is handled.
                break;
            }
        }
    }

    @Override
    public void setPresenter(ListTaskContract.ListTaskPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTasks(List<TaskListItemData> list) {
        // The adapter may apply the list later, once its diff returns, while the empty view is
        // switched at once.
        adapter.updateItems(list);
        if (list.size() > 0) {
            ll_emty_option.setVisibility(View.GONE);
        } else {
            ll_emty_option.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    public ListTaskAdapter getAdapter() {
        if (adapter == null) {
            // The presenterImpl passed here stays with the adapter for its lifetime, and
            // onViewCreated assigns it before the first call.
            adapter = new ListTaskAdapter(getActivity(), presenterImpl);
            adapter.setItemEventListener(new ListTaskAdapter.ItemEventListener() {
                @Override
                public void onItemAction(TaskInfo taskInfo) {
                    // Status 1 retries, 8 installs the package, 16 launches the installed app, and
                    // any other status ignores the tap.
                    switch (taskInfo.taskStatus) {
                        case 1:
                            presenter.retryTask(taskInfo);
                            break;

                        case 8:
                            // Remembered so that onInstallEvent can match this package's later
                            // UNINSTALL and install events.
                            selectedTask = taskInfo;
                            // While the original package is installed, the user must uninstall it
                            // first, and onInstallEvent installs once the UNINSTALL event arrives;
                            // otherwise the presenter starts the task directly.
                            if (PackageUtils.isPackageInstalled(taskInfo.packageName)) {
                                final Spanned message = Html.fromHtml("需要<font color=\'#FF0000\'>卸载《" + taskInfo.name + "》原包</font>，才可以<font color=\'#FF0000\'>安装加速包</font>（原包已备份，如有问题，可在 任务管理-<font color=\'#FF0000\'>原包备份</font>中找回原包）");
                                DialogUtils.showDialog(requireContext(), "重装游戏，使加速生效", message, "确认", "取消", () -> uninstallOriginal(taskInfo), null);

                            } else {
                                presenter.startTask(taskInfo);
                            }
                            break;
                        case 16:
                            PackageUtils.launchApp(requireContext(), taskInfo.packageName);
                            break;
                        default:
                            break;
                    }
                }

                private void uninstallOriginal(TaskInfo taskInfo) {
                    // Started without a result, unlike uninstallPendingOriginal, so
                    // onActivityResult does not run for it.
                    startActivity(PackageUtils.createUninstallIntent(requireContext(), taskInfo.packageName));
                }

                @Override
                public void onItemDelete(TaskInfo taskInfo) {
                    if (taskInfo.taskStatus == 8) {// 加速完成，未安装，提示弹窗
                        DialogUtils.showDialog(getContext(),
                                "提示",
                                "加速功能还未安装，确定删除任务吗？",
                                "确定",
                                "取消",
                                new DialogUtils.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Confirming removes the task, deletes its backup file and
                                        // posts apk_delete; cancelling changes nothing.
                                        presenter.deleteTask(taskInfo);
                                        FileUtils.delete(taskInfo.backupPath);
                                        EventBus.getDefault().post(new EventBusMsg("apk_delete"));
                                    }
                                },
                                null);
                        return;
                    }
                    // Every other status deletes with no prompt.
                    presenter.deleteTask(taskInfo);
                }
            });
        }

        return adapter;
    }

    /**
     * 等待安装加速包的任务
     */
    public static Stack<TaskInfo> pendingInstalls = new Stack<>();

    /**
     * 原包卸载后是否等待安装加速包
     */
    public Boolean awaitingInstall = false;

    /**
     * 接收安装消息
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 10)
    public void autoInstallApk(EventBusMsg eventBusMsg) {
        // Only "auto_install" messages are handled, and their payload must be a TaskInfo. They
        // stop here, so the home screen shows no second dialog.
        if (eventBusMsg.getMType().equals("auto_install")) {
            // EventBus allows cancelEventDelivery only from a POSTING handler, which is why this
            // subscriber uses that mode; priority 10 puts it ahead of lower-priority subscribers.
            EventBus.getDefault().cancelEventDelivery(eventBusMsg);
            pendingInstalls.push((TaskInfo) eventBusMsg.getT());
            // While the original package is installed, the task stays on the stack. It leaves only
            // through uninstallPendingOriginal with onActivityResult, or through cancel.
            if (PackageUtils.isPackageInstalled(pendingInstalls.peek().packageName)) {
                final Spanned message = Html.fromHtml("需要<font color=\'#FF0000\'>卸载《" + pendingInstalls.peek().name + "》原包</font>，才可以<font color=\'#FF0000\'>安装加速包</font>（原包已备份，如有问题，可在 任务管理-<font color=\'#FF0000\'>原包备份</font>中找回原包）");
                // The handler runs on the poster's thread, so the dialog is moved onto the UI
                // thread.
                getActivity().runOnUiThread(() ->
                        showReinstallDialog(message));
            } else {
                // With no original to remove, the task leaves the stack at once and becomes
                // installingTask, so its install event later deletes it.
                installingTask = pendingInstalls.pop();
                AppUtils.installApp(installingTask.injectedPath);
            }
        }
    }

    private void showReinstallDialog(Spanned message) {
        // Confirming starts the uninstall, while cancelling pops the top task without installing
        // it.
        DialogUtils.showDialog(requireContext(), "重装游戏，使加速生效", message,
                "确认", "取消",
                () -> uninstallPendingOriginal(),
                () -> discardPendingTask());
    }

    private static void discardPendingTask() {
        // Static because it only touches the shared static stack.
        pendingInstalls.pop();
    }

    private void uninstallPendingOriginal() {
        // Set now, as the UNINSTALL event can come before the uninstall screen's result.
        installingTask = pendingInstalls.peek();
        Intent uninstIntent = PackageUtils.createUninstallIntent(requireContext(),
                pendingInstalls.peek().packageName
        );
        // The request code is matched in onActivityResult.
        startActivityForResult(uninstIntent, 112);
    }

    /**
     * 卸载页面返回后取出待安装的任务
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 112) {
            // The top task is popped for this request code whatever resultCode is, so the stack
            // shrinks whether or not the package was actually uninstalled.
            installingTask = pendingInstalls.pop();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing null as the parent means the layout root's own layout parameters are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_repackaging, null);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * 接收安装、卸载事件
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 10)
    public void onInstallEvent(MessageEvent event) {
        // Delivery stops here for lower-priority subscribers, and every event first updates the
        // stored task for its package.
        EventBus.getDefault().cancelEventDelivery(event);
        TasksLocalDataSource.getInstance().updateTaskWithSpecificPackage(event.getPackageName());
        // installingTask is checked before selectedTask, so the auto-install path takes precedence
        // when both hold the same package.
        if (event.getType().equals(MessageEvent.Type.UNINSTALL)) {
            //原包卸载后安装加速包
            if (installingTask != null && event.getPackageName().equals(installingTask.packageName)) {
                if (FileUtils.isFileExists(installingTask.injectedPath)) {
                    awaitingInstall = true;
                    // The install is delayed by one second and guarded by awaitingInstall, so
                    // onResume can take it over if the app is not in the foreground by then.
                    requireView().postDelayed(this::installAfterUninstall, 1000);
                }
            } else if (selectedTask != null && event.getPackageName().equals(selectedTask.packageName)) {
                if (FileUtils.isFileExists(selectedTask.injectedPath)) {
                    // The tapped-card path installs at once, without the foreground check.
                    AppUtils.installApp(selectedTask.injectedPath);
                }
            }
        }
        //安装完成后删除任务
        else {
            // Any event other than UNINSTALL counts as an install; both task fields are checked,
            // and each match deletes its task and finishes the activity.
            if (installingTask != null && event.getPackageName().equals(installingTask.packageName)) {
                presenterImpl.deleteTask(installingTask);
                installingTask = null;
                getActivity().finish();
            }
            if (selectedTask != null && event.getPackageName().equals(selectedTask.packageName)) {
                presenterImpl.deleteTask(selectedTask);
                selectedTask = null;
                getActivity().finish();
            }
        }

        //更新列表
        presenterImpl.refreshTasks();
    }

    private void installAfterUninstall() {
        // When the app is in the background, awaitingInstall stays true so that onResume can finish
        // the step.
        if (awaitingInstall && ExtensionsKt.isAppInForeground(requireContext())) {
            // installingTask must still be set here, since its injectedPath is read.
            AppUtils.installApp(installingTask.injectedPath);
            awaitingInstall = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenterImpl.refreshTasks();
        // This completes an install that was left pending because the app was not in the
        // foreground.
        if (installingTask != null && awaitingInstall) {
            // Needs installingTask as well as the flag, because the delayed call reads
            // installingTask's injectedPath.
            requireView().postDelayed(this::installInjectedApk, 300);
        }
    }

    private void installInjectedApk() {
        // Unlike installAfterUninstall, this does not check whether the app is in the foreground.
        AppUtils.installApp(installingTask.injectedPath);
        awaitingInstall = false;
    }

    private void onDownloadListChanged(RxEvent rxEvent) {
        // The event's contents are not read; any change to the download list reloads the whole
        // list.
        presenterImpl.refreshTasks();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must come before getAdapter below, which hands presenterImpl to the adapter for its
        // diff subscriptions.
        presenterImpl = new ListTaskPresenterImpl(getActivity(), this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(getAdapter());
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            // With change animations turned off, notifyItemChanged can rebind a row for a progress
            // update without cross-fading it.
            itemAnimator.setSupportsChangeAnimations(false);
        }

        tv_go_main.setOnClickListener(this::onGoMainClick);
        presenterImpl.refresh();

        // This subscription is held in presenterImpl.disposables alongside the adapter's diff
        // work.
        presenterImpl.disposables.add(RxBus.INSTANCE.toObservable(RxEvent.Type.ACTION_DOWNLOAD_LIST_CHANGED, RxEvent.class)
                .subscribe(this::onDownloadListChanged));
    }

    //启动HOME界面
    private void onGoMainClick(View view) {
        HomeActivity.start(getContext());
    }

    @Override
    public void onTaskChanged(TaskInfo taskInfo) {
        // A status change reloads the whole list instead of one row, unlike showTaskUpdated.
        presenterImpl.refreshTasks();
    }
}
