/*
 * Loads TaskInfo records from TaskDAO into a cache keyed by package name and hands them out
 * through getTaskInfos, which reads the DAO on the io scheduler the first time and replays the
 * cache afterwards. Loading sorts the tasks, resets their statuses, marks tasks whose package is
 * installed with one of AppDataSource's proxy application names, and fills the cache. Save, update
 * and remove write to both the DAO and the cache. updateTaskWithSpecificPackage checks one
 * package's install state again and stores status 16 or 8.
 */
package com.xyz.universalaccelerator.data.source;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.xyz.universalaccelerator.App;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.db.TaskDAO;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TasksLocalDataSource
{

    private static TasksLocalDataSource INSTANCE;

    /**
     * Cleared once the first load completes; no method here sets it again, so after that the cache
     * changes only through the write methods.
     */
    private boolean mCacheIsDirty = true;

    private TaskDAO mTaskDAO;

    /**
     * Insertion order follows the load's sort; tasks saved later are appended.
     */
    private Map<String, TaskInfo> mCacheTaskInfos;

    private TasksLocalDataSource() {
        mTaskDAO = new TaskDAO();
        mCacheTaskInfos = new LinkedHashMap<>();
    }

    /**
     * Cold: the DAO is read on each subscription, and one list is emitted.
     */
    private Observable<List<TaskInfo>> getAndCacheLocalTasks() {
        return Observable.create(new ObservableOnSubscribe<List<TaskInfo>>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<List<TaskInfo>> emitter) throws Exception
                    {
                        emitter.onNext(mTaskDAO.getTasks());
                        emitter.onComplete();
                    }
                }).doOnNext(new Consumer<List<TaskInfo>>() {
            @Override
            public void accept(List<TaskInfo> taskInfoList) throws Exception
            {
                Collections.sort(taskInfoList, new Comparator<TaskInfo>() {
                    @Override
                    public int compare(TaskInfo taskInfo1, TaskInfo taskInfo2)
                    {
                        // Higher status first, ties broken by newer taskTime: for statuses 8 and 1
                        // the compare returns 1 - 8 = -7, so the status-8 task comes first.
                        if (taskInfo2.taskStatus == taskInfo1.taskStatus)
                        {
                            return Long.compare(taskInfo2.taskTime, taskInfo1.taskTime);
                        } else
                        {
                            return (taskInfo2.taskStatus - taskInfo1.taskStatus);
                        }
                    }
                });

                // Non-system packages whose application class is the shell proxy
                Set<String> packageSet = new HashSet<>();
                for (PackageInfo packageInfo : App.getApp().getPackageManager().getInstalledPackages(0))
                {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        continue;

                    if (AppDataSource.PROXY_APPLICATION_NAME.equals(packageInfo.applicationInfo.className) ||
                            AppDataSource.INJECT_PROXY_APPLICATION_NAME.equals(packageInfo.applicationInfo.className))
                    {
                        packageSet.add(packageInfo.packageName);
                    }
                }

                // Any task not at status 8 is reset to 1 and written back. Status 16 for packages
                // with the shell installed is set only in memory, so the DAO keeps the earlier
                // value. Cache order follows the sort, which ran before this override.
                for (TaskInfo taskInfo : taskInfoList)
                {
                    if (taskInfo.taskStatus != 8)
                    {
                        taskInfo.taskStatus = 1;
                        mTaskDAO.updateOne(taskInfo);
                    }
                    if (packageSet.contains(taskInfo.packageName)) {
                        taskInfo.taskStatus = 16;
                    }
                    // The cache is not cleared first, so a reload overwrites entries with the same
                    // package name and keeps any others.
                    mCacheTaskInfos.put(taskInfo.packageName, taskInfo);
                }
            }
        }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // Set only on completion; a failed load leaves the flag true so the next call
                // reads the DAO again.
                mCacheIsDirty = false;
            }
        })
        .subscribeOn(Schedulers.io());
    }

    public static TasksLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TasksLocalDataSource();
        }

        return  INSTANCE;
    }

    /**
     * Counts cached tasks only, so it is 0 before the first load.
     */
    public int getSize() { return mCacheTaskInfos.size(); }

    public TaskInfo getTask(String packageName) {
        return mCacheTaskInfos.get(packageName);
    }

    public Observable<List<TaskInfo>> getTaskInfos() {
        if (mCacheIsDirty) {
            return getAndCacheLocalTasks();
        } else {
            return Observable.fromIterable(mCacheTaskInfos.values()).toList().toObservable();
        }
    }

    /**
     * Returns false without touching the DAO when the package is not cached, so before the first
     * load no rows are deleted.
     */
    public boolean removeTask(String packageName)
    {
        TaskInfo taskInfo = mCacheTaskInfos.remove(packageName);
        if (taskInfo != null) {
            return mTaskDAO.deleteOne(packageName);
        } else {
            return false;
        }
    }


    /**
     * Saving a package that is already cached replaces its cached record.
     */
    public void saveTask(TaskInfo task) {
        mTaskDAO.saveTask(task);
        mCacheTaskInfos.put(task.packageName, task);
    }

    public void updateTask(TaskInfo taskInfo) {
        mTaskDAO.updateOne(taskInfo);
        mCacheTaskInfos.put(taskInfo.packageName, taskInfo);
    }

    /**
     * No-op when the package is not cached. Unlike the load path, both 16 and 8 are written to the
     * DAO here.
     */
    public void updateTaskWithSpecificPackage(String packageName)
    {
        TaskInfo taskInfo = getTask(packageName);
        if (taskInfo == null) return;

        // Non-system packages whose application class is the shell proxy
        Set<String> packageSet = new HashSet<>();
        for (PackageInfo packageInfo : App.getApp().getPackageManager().getInstalledPackages(0))
        {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;

            if (AppDataSource.PROXY_APPLICATION_NAME.equals(packageInfo.applicationInfo.className) ||
                    AppDataSource.INJECT_PROXY_APPLICATION_NAME.equals(packageInfo.applicationInfo.className))
            {
                packageSet.add(packageInfo.packageName);
            }
        }

        // A non-system package whose application class is either proxy name gets 16; any other
        // package, including one no longer installed, gets 8.
        taskInfo.taskStatus = packageSet.contains(packageName) ? 16 : 8;
        // Goes through updateTask so the DAO and the cache get the same status.
        updateTask(taskInfo);
    }


}
