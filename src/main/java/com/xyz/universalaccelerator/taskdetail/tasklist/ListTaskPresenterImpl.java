package com.xyz.universalaccelerator.taskdetail.tasklist;

import android.app.Activity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.xyz.common.util.DialogUtils;
import com.xyz.universalaccelerator.data.ApkStatus;
import com.xyz.universalaccelerator.data.DownloadEntity;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.TaskListItemData;
import com.xyz.universalaccelerator.data.source.TasksLocalDataSource;
import com.xyz.universalaccelerator.download.DownloadHelper;
import com.xyz.universalaccelerator.download.DownloadMessageHandler;
import com.xyz.universalaccelerator.task.RepackService;
import com.xyz.universalaccelerator.task.RepackTaskImpl;
import com.xyz.universalaccelerator.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListTaskPresenterImpl implements ListTaskContract.ListTaskPresenter {
    private ListTaskContract.ListTaskView view;
    public CompositeDisposable disposables;
    private Activity activity;
    private static volatile String lastPackageName = "null";


    ListTaskPresenterImpl(Activity activity, ListTaskContract.ListTaskView view) {
        this.activity = activity;
        this.view = view;
        this.view.setPresenter(this);
        // This is assigned after view.setPresenter(this), so disposables is still null if the view
        // calls back into the presenter during setPresenter.
        disposables = new CompositeDisposable();
    }

    @Override
    public void start() {
    }

    @Override
    public void startDownload(DownloadEntity entity) {
        // A blank URL or package name only shows a toast, and nothing is downloaded.
        if (entity.getUrl().isEmpty()) {
            ToastUtils.showShort("安装包为空，无法下载");
            return;
        }
        if (entity.getApk().getPackageName().isEmpty()) {
            ToastUtils.showShort("包名为空，无法下载");
            return;
        }
        DownloadHelper.INSTANCE.download(entity.getApk());
    }

    @Override
    public void retryTask(TaskInfo taskInfo) {
        RepackTaskImpl task = new RepackTaskImpl(taskInfo);
        // The status is set and the row redrawn before queueing, without waiting for the service
        // to report, so a quick failure that the service reports is not overwritten.
        taskInfo.taskStatus = 2;
        view.showTaskUpdated(taskInfo);
        RepackService.getInstance().addTask(task);
    }

    @Override
    public void removeDownload(String id) {
        // The task is cancelled only after the user confirms, with the id used as the download
        // key. The cancel button runs nothing.
        DialogUtils.showDialog(activity,
            "提示",
            "确定删除任务吗？",
            "确定",
            "取消",
            () -> cancelDownload(id),
            null
        );
    }

    @Override
    public void refreshTasks() {
        // Download entries come first. Task records are appended later on the main thread, so the
        // view gets nothing until the local source emits.
        List<TaskListItemData> taskList = new ArrayList<>();
        List<DownloadEntity> data = DownloadMessageHandler.INSTANCE.getDownloadList();
        for (DownloadEntity d : data) {
            TaskListItemData itemData = new TaskListItemData();
            itemData.setDownloadEntity(d);
            taskList.add(itemData);
        }
        loadTaskItems(taskList);
    }

    private void loadTaskItems(List<TaskListItemData> taskList) {
        TasksLocalDataSource.getInstance().getTaskInfos()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<TaskInfo>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(List<TaskInfo> taskInfos) {
                    // Each emission appends to the same captured list, so rows from earlier
                    // emissions stay in it and are grouped again.
                    for (TaskInfo taskInfo : taskInfos) {
                        TaskListItemData data = new TaskListItemData();
                        data.setTaskInfo(taskInfo);
                        taskList.add(data);
                    }

                    groupTaskItems(taskList);
                }

                @Override
                public void onError(Throwable e) {
                    LogUtils.e("error==>" + e.getMessage());
                }

                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * A title-only item heads each non-empty group, with the working group first. If both groups
     * are empty, the view receives an empty list.
     */
    private void groupTaskItems(List<TaskListItemData> taskList) {
        List<TaskListItemData> grouped = new ArrayList<>();
        List<TaskListItemData> working = new ArrayList<>();
        List<TaskListItemData> prepare = new ArrayList<>();

        for (TaskListItemData item : taskList) {
            // A download entry joins the prepare group only when its status is DOWNLOADED.
            if (item.getDownloadEntity() != null) {
                if (item.getDownloadEntity().getStatus() == ApkStatus.DOWNLOADED) {
                    prepare.add(item);
                } else {
                    working.add(item);
                }
            }
            if (item.getTaskInfo() == null) continue;

            // A task record joins the prepare group only with status 8. Every other status counts
            // as working.
            if (item.getTaskInfo().taskStatus == 8) {
                prepare.add(item);
            } else {
                working.add(item);
            }
        }

        if (!working.isEmpty()) {
            TaskListItemData temp = new TaskListItemData();
            temp.setTitle("进行中");
            grouped.add(temp);
            grouped.addAll(working);
        }
        if (!prepare.isEmpty()) {
            TaskListItemData temp = new TaskListItemData();
            temp.setTitle("待安装");
            grouped.add(temp);
            grouped.addAll(prepare);
        }
        view.showTasks(grouped);
    }

    private static void cancelDownload(String downloadKey) {
        DownloadHelper.INSTANCE.cancel(downloadKey);
    }

    @Override
    public void startTask(TaskInfo task) {
        AppUtils.installApp(task.injectedPath);
    }

    @Override
    public void release() {
        disposables.clear();
    }

    @Override
    public void deleteTask(TaskInfo taskInfo) {
        // Statuses 8, 1 and 16 are removed at once. Status 2 goes through RepackService first and
        // is removed locally only on success. Status 4 is refused, and any other status is
        // ignored.
        switch (taskInfo.taskStatus) {
            case 8:
                removeLocalTask(taskInfo, 2);
                break;
            case 2:
                RepackService.getInstance().removeTaskWithCallback(taskInfo, new RepackService.OprationCallBack<TaskInfo>() {

                    @Override
                    public void onFailure(TaskInfo res) {
                        view.showMessage("删除失败");
                    }

                    @Override
                    public void onSuccess(TaskInfo res) {
                        removeLocalTask(taskInfo, 1);
                    }
                });
                break;

            case 1:
                removeLocalTask(taskInfo, 3);
                break;
            case 16:
                removeLocalTask(taskInfo, 4);
                break;
            case 4:
                view.showMessage("该任务不能移除");
                break;
            default:
                break;
        }
    }

    private void removeLocalTask(TaskInfo taskInfo, int taskRunning) {
        // Files and the view are touched only if the record keyed by package name was removed. The
        // whole directory holding injectedPath is passed on.
        if (TasksLocalDataSource.getInstance().removeTask(taskInfo.packageName)) {
            FileUtils.delete(new File(taskInfo.injectedPath).getParent());
            view.onTaskChanged(taskInfo);
        } else {
            view.showMessage(String.format("删除失败", taskRunning));
        }
    }

    private void updateTask(TaskInfo taskInfo) {
        view.showTaskUpdated(taskInfo);
    }

    public void refresh() {
        subscribeTaskUpdates();
    }

    /**
     * Each call adds another subscription, and refresh() simply calls this again.
     */
    public void subscribeTaskUpdates() {
        RepackService.getInstance().getObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<TaskInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(TaskInfo taskInfo) {
                    // lastPackageName is static, so all presenter instances share it. It changes
                    // only for status 8 or 1 with a different package.
                    if (!taskInfo.packageName.equals(lastPackageName) && (taskInfo.taskStatus == 8 || taskInfo
                        .taskStatus == 1)) {
                        lastPackageName = taskInfo.packageName;
                    }
                    updateTask(taskInfo);
                }

                // Errors are ignored, and after onError this observer receives no further updates.
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
    }
}
