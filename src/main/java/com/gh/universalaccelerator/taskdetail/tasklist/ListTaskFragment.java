/*
 * Hosts the task list, turning adapter clicks and EventBus messages into presenter calls and
 * install or uninstall screens. A task's package is installed by one of two paths: an auto_install
 * message pushes its task on the static taskStack and sets currentTask, while a tap on a packed
 * task sets lastInstallTask. If the original package is still installed, the user is first asked
 * to uninstall it. A later install-event message then launches the installer for the matching
 * remembered task, or deletes its record and finishes the activity. The fragment registers with
 * EventBus in onCreate, unregisters in onDestroy, and reloads the list on resume and after every
 * install event.
 */
package com.gh.universalaccelerator.taskdetail.tasklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gh.common.util.DialogUtils;
import com.gh.common.util.PackageUtils;
import com.gh.common.utils.FileUtils;
import com.gh.universalaccelerator.R;
import com.gh.universalaccelerator.data.EventBusMsg;
import com.gh.universalaccelerator.data.MessageEvent;
import com.gh.universalaccelerator.data.TaskInfo;
import com.gh.universalaccelerator.data.source.TasksLocalDataSource;
import com.gh.universalaccelerator.home.HomeActivity;

import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 展示界面
 */
public class ListTaskFragment extends Fragment implements ListTaskContract.ListTaskView {
    private static final String TAG = "ListTaskFragment";

    @BindView(R.id.rv_repacking_list)
    RecyclerView        mRecyclerView;
    @BindView(R.id.rl_emty_option)
    RelativeLayout      ll_emty_option;
    @BindView(R.id.tv_go_main)
    TextView            tv_go_main;
    private   ListTaskAdapter adapter;
    private ListTaskContract.ListTaskPresenter presenter;
    private ListTaskPresenterImpl presenterImpl;
    /**
     * Task of the auto-install path, set when its uninstall is confirmed or its install starts;
     * onInstallEvent checks it first.
     */
    private TaskInfo currentTask; // 自动安装的任务
    /**
     * Task of the tap-to-install path; for an UNINSTALL event it is matched only when currentTask
     * does not match.
     */
    private TaskInfo lastInstallTask; // 最后一个点击安装的任务
    /**
     * Static, so pending auto-install tasks outlive this fragment and are shared by every
     * instance. An entry stays on the stack from its dialog until cancel or the uninstall result
     * pops it.
     */
    public static Stack<TaskInfo> taskStack = new Stack<>();   // 自动安装任务栈

    public static ListTaskFragment newInstance() {
        return new ListTaskFragment();
    }

    @Override
    public void updateTask(TaskInfo task) {
        getAdapter().updateTask(task);
    }

    @Override
    public void setPresenter(ListTaskContract.ListTaskPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTasks(List<TaskInfo> tasks) {
        adapter.setTasks(tasks);
        if (tasks.size() > 0) {
            ll_emty_option.setVisibility(View.GONE);
        } else {
            ll_emty_option.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 10)
    public void autoInstallApk(EventBusMsg msg) {   // 自动安装
        if (msg.getMType().equals("auto_install")) {
            EventBus.getDefault().cancelEventDelivery(msg);
            taskStack.push((TaskInfo) msg.getT());
            if (PackageUtils.isThirdPartyPackageInstalled(taskStack.peek().packageName)) {  // 原包存在
                Spanned message = Html.fromHtml("需要" + "<font color='#FF0000'>" + "卸载《" + taskStack.peek().name + "》原包" + "</font>" + "，" + "才可以" + "<font color='#FF0000'>" + "安装加速包" + "</font>" + "（" + "原包已备份，如有问题，可在 " + "任务管理-" + "<font color='#FF0000'>" + "原包备份" + "</font>中找回原包" + "）");
                // The dialog is posted to the UI thread because POSTING mode runs this handler on
                // whichever thread sent the message. Confirm leaves the task on the stack until
                // onActivityResult pops it; cancel pops it at once.
                getActivity().runOnUiThread(() -> {
                    DialogUtils.showDialog(requireContext(), "重装游戏，使加速生效", message, "确认", "取消", () -> {
                        // Request code 112 must match the case in onActivityResult. currentTask is
                        // set now, as the UNINSTALL event can come before the result.
                        currentTask = taskStack.peek();
                        startActivityForResult(PackageUtils.getUninstallIntent(requireContext(), taskStack.peek().packageName), 112);
                    }, () -> {
                        taskStack.pop();
                    });
                });
            } else {  // 没有原包则直接安装
                // Without the original package no result is awaited, so the task leaves the stack
                // right away.
                currentTask = taskStack.pop();
                presenter.installTask(currentTask);
            }
        }
    }

    /**
     * Created lazily, so every caller shares one adapter and its listener.
     */
    public ListTaskAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ListTaskAdapter(getActivity());
            adapter.setItemEventListener(new ListTaskAdapter.ItemEventListener() {
                @Override
                public void onInstallClick(TaskInfo task) {
                    // Only statuses 8, 1 and 22 act on a tap; any other status does nothing.
                    switch (task.taskStatus) {
                        case 8:
                            // Remembered before the dialog so onInstallEvent can install this task
                            // once its original package is removed. This uninstall uses
                            // startActivity, so no result comes back and only the event drives the
                            // install.
                            lastInstallTask = task;
                            if (PackageUtils.isThirdPartyPackageInstalled(task.packageName)) {  // 原包存在
                                Spanned message = Html.fromHtml("需要" + "<font color='#FF0000'>" + "卸载《" + task.name + "》原包" + "</font>" + "，" + "才可以" + "<font color='#FF0000'>" + "安装加速包" + "</font>" + "（" + "原包已备份，如有问题，可在 " + "任务管理-" + "<font color='#FF0000'>" + "原包备份" + "</font>中找回原包" + "）");
                                DialogUtils.showDialog(requireContext(), "重装游戏，使加速生效", message, "确认", "取消", () -> {
                                    startActivity(PackageUtils.getUninstallIntent(requireContext(), task.packageName));
                                }, null);
                            } else {  // 没有原包则直接安装
                                presenter.installTask(task);
                            }
                            break;
                        case 1:
                            presenter.retryTask(task);
                            break;
                        case 22:    // 启动加速应用
                            PackageUtils.launchApp(requireContext(), task.packageName);
                            break;
                    }
                }

                @Override
                public void onDeleteClick(TaskInfo task) {
                    if (task.taskStatus == 8) {
                        DialogUtils.showDialog(getContext(), "提示", "加速功能还未安装，确定删除任务吗？", "确定", "取消", new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                presenter.deleteTask(task);
                                FileUtils.deleteFileOrDirectory(task.backupPath);
                                EventBus.getDefault().post(new EventBusMsg("apk_delete"));
                            }
                        }, null);
                    } else {
                        presenter.deleteTask(task);
                    }
                }
            });
        }
        return adapter;
    }

    @Override
    public void removeTask(TaskInfo task) {
        getAdapter().removeTask(task);
        // getTasks counts header rows too, so the empty view appears only when no task is left in
        // either section.
        if (getAdapter().getTasks().size() == 0) {
            ll_emty_option.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 112: // 自动卸载原包后，出栈开始安装
                // Pops the task pushed by autoInstallApk whatever the result code, so a cancelled
                // uninstall also ends that task's turn on the stack.
                currentTask = taskStack.pop();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repackaging, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter comes from setPresenter, which must have run before the fragment is destroyed.
        presenter.unsubscribe();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles install events for any package. On UNINSTALL, the injected package of the matching
     * remembered task is installed if its file exists. Any other type deletes the record of the
     * remembered task with that package and finishes the activity. The list is reloaded in every
     * case.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 10)
    public void onInstallEvent(MessageEvent msg) {
        EventBus.getDefault().cancelEventDelivery(msg);
        // Runs before the type check, so the reload at the end reads the store after this
        // package's update.
        TasksLocalDataSource.getInstance().updateTaskWithSpecificPackage(msg.getPackageName());
        if (msg.getType().equals(MessageEvent.Type.UNINSTALL)) {    //重新安装加速包
            // currentTask takes precedence; lastInstallTask is tried only when the package does
            // not match currentTask.
            if (currentTask != null && msg.getPackageName().equals(currentTask.packageName)) {
                if (FileUtils.isFileExists(currentTask.injectedPath)) {
                    PackageUtils.launchInstallOrUninstall(getContext(), currentTask.injectedPath);
                }
            } else {
                if (lastInstallTask != null && msg.getPackageName().equals(lastInstallTask.packageName)) {
                    if (FileUtils.isFileExists(lastInstallTask.injectedPath)) {
                        PackageUtils.launchInstallOrUninstall(getContext(), lastInstallTask.injectedPath);
                    }
                }
            }
        } else {
            // 删除记录
            if (currentTask != null && msg.getPackageName().equals(currentTask.packageName)) {
                // Each remembered task is checked on its own; a match deletes its record, forgets
                // the task and finishes the activity.
                presenterImpl.deleteTask(currentTask);
                currentTask = null;
                getActivity().finish();
            }
            if (lastInstallTask != null && msg.getPackageName().equals(lastInstallTask.packageName)) {
                presenterImpl.deleteTask(lastInstallTask);
                lastInstallTask = null;
                getActivity().finish();
            }
        }
        presenterImpl.loadTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 加载全部任务进行显示
        presenterImpl.loadTasks();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(getAdapter());
        // Change animations are off so the frequent notifyItemChanged calls for progress redraw
        // rows in place instead of cross-fading them.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
        tv_go_main.setOnClickListener(v -> {
            HomeActivity.launch(getContext());
        });
        // presenterImpl is built only here, after the adapter is attached; onResume and
        // onInstallEvent both depend on it existing.
        presenterImpl = new ListTaskPresenterImpl(getActivity(), this);
        presenterImpl.start();
    }


}
