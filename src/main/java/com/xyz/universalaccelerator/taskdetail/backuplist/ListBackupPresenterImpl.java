/*
 * Acts as the presenter for the backup list. Backups are loaded from the backup directory through
 * AppDataSource, and results are delivered to the view on the main thread. It deletes a backup
 * file and then tells the view to drop that row, and it hands a backup's path to AppUtils for
 * installation. Every RxJava subscription it makes, including the repack task stream watched after
 * initialize, is held in one CompositeDisposable that dispose clears.
 */
package com.xyz.universalaccelerator.taskdetail.backuplist;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.xyz.universalaccelerator.PathDefine;
import com.xyz.universalaccelerator.data.AppInfo;
import com.xyz.universalaccelerator.data.DownloadEntity;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.source.AppDataSource;
import com.xyz.universalaccelerator.task.RepackService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ListBackupPresenterImpl implements ListBackupContract.ListBackupPresenter {
    private Context context;
    private CompositeDisposable disposables;
    private ListBackupContract.ListBackupView view;

    /**
     * Registers itself with the view as part of construction.
     */
    ListBackupPresenterImpl(ListBackupContract.ListBackupView view, Context context) {
        this.view = view;
        this.context = context;
        this.view.setPresenter(this);
        this.disposables = new CompositeDisposable();
    }

    private void onBackupsLoaded(List<AppInfo> list) {
        this.view.showBackups(list);
    }


    @Override
    public void start() {
    }


    @Override
    public void installApp(int position, AppInfo data) {
        AppUtils.installApp(data.packagePath);
    }


    @Override
    public void startDownload(DownloadEntity downloadModel) {
    }

    @Override
    public void removeDownload(String tagId) {
    }


    @Override
    public void loadBackups() {
        // Every call adds another subscription to disposables, and the list is handed to
        // showBackups on the main thread.
        this.disposables.add(AppDataSource.getInstance().getAndCacheStoregeApkInfos(PathDefine.getBackupApkDir()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> onBackupsLoaded(list)));
    }

    @Override
    public void deleteBackup(int position, AppInfo data) {
        String path = data.packagePath;
        // On success the row is removed before the message is shown. On failure only the message
        // is shown and the list is left as it was.
        if (FileUtils.delete(path)) {
            this.view.removeItem(position);
            this.view.showMessage("已删除:\n" + path);
            return;
        }
        this.view.showMessage("删除失败:\n" + path);
    }

    @Override
    public void dispose() {
        // clear disposes all held subscriptions but leaves the container usable for later adds.
        this.disposables.clear();
    }

    public void initialize() {
        observeTaskStatus();
    }

    private static boolean isTaskDone(TaskInfo taskInfo) {
        // Only TaskInfo values whose taskStatus equals 8 pass the filter in observeTaskStatus.
        return taskInfo.taskStatus == 8;
    }


    public void observeTaskStatus() {
        // The subscription's Disposable is added in onSubscribe so dispose cancels it. Each task
        // that passes the filter triggers loadBackups on the main thread. Errors and completion
        // are ignored.
        RepackService.getInstance().getObservable().filter(ListBackupPresenterImpl::isTaskDone).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<TaskInfo>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(TaskInfo taskInfo) {
                onTaskFinished(taskInfo);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            public void onTaskFinished(TaskInfo taskInfo) {
                // Reloads the whole backup list and does not read any field of the finished task.
                loadBackups();
            }
        });
    }
}
