/*
 * Loads APK info from the backup directory and passes it to the view on the main thread. It also
 * installs or deletes a backup file on request, and reloads the list when a repack task reports
 * status 8. Every subscription goes into one CompositeDisposable, which dispose clears. The
 * status-8 reload is only active after start has been called.
 */
package com.gh.universalaccelerator.taskdetail.backuplist;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.gh.common.utils.FileUtils;
import com.gh.universalaccelerator.PathDefine;
import com.gh.universalaccelerator.data.AppInfo;
import com.gh.universalaccelerator.data.TaskInfo;
import com.gh.universalaccelerator.data.source.AppDataSource;
import com.gh.universalaccelerator.task.RepackService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ListBackupPresenterImpl implements ListBackupContract.ListBackupPresenter {

    private ListBackupContract.ListBackupView view;
    private Context context;
    private CompositeDisposable disposables;

    ListBackupPresenterImpl(ListBackupContract.ListBackupView view, Context context){
        this.view = view;
        this.context = context;
        // Registers with the view first, so the view can call this presenter as soon as
        // construction ends.
        view.setPresenter(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void loadBackupList() {
        // Each call adds one more subscription to the shared container. Results move to the main
        // thread because showBackupList changes views.
        Disposable disposable = AppDataSource.getInstance()
                .getAndCacheStoregeApkInfos(PathDefine.getBackupApkDir())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this.view::showBackupList);
        disposables.add(disposable);
    }

    @Override
    public void installApp(int position, AppInfo appInfo) {
        AppUtils.installApp(appInfo.packagePath);
    }

    @Override
    public void dispose() {
        // clear disposes every held subscription but keeps the container usable for later adds.
        disposables.clear();
    }

    @Override
    public void deleteBackup(int position, AppInfo appInfo) {
        String filePath = appInfo.packagePath;
        // The row is removed only when the file delete succeeds. In both cases the message shows
        // the file path.
        if (FileUtils.deleteFile(filePath)){
            view.removeItem(position);
            view.showMessage("已删除:\n" + filePath);
        }else {
            view.showMessage("删除失败:\n" + filePath);
        }
    }

    public void start(){
        observeTaskCompletion();
    }

    public void observeTaskCompletion(){
        // Only TaskInfo with taskStatus 8 passes the filter, and each one triggers a full reload
        // on the main thread. onSubscribe puts this subscription into the shared container, so
        // dispose cancels it too.
        RepackService.getInstance().getObservable().filter(t->t.taskStatus == 8).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TaskInfo>() {

                    public void onTaskFinished(TaskInfo info){
                        loadBackupList();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(TaskInfo o) {
                        onTaskFinished(o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
