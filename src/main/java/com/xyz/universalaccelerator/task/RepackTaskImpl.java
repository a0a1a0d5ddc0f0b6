/*
 * Repacks one app's package through RepackCore and turns the core's callbacks into TaskInfo status
 * updates. execute looks up the installed package path, builds RepackData from the TaskInfo fields
 * the service filled in, and passes a listener to pack(). Start, progress, and the first
 * completion or failure store the TaskInfo through TasksLocalDataSource and emit it on the
 * service's emitter. Each completion or failure also posts "auto_repack_next_one", and a reported
 * success posts "auto_install" carrying the TaskInfo. In the service's priority queue, instances
 * are ordered by taskTime.
 */
package com.xyz.universalaccelerator.task;

import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.xyz.common.feedback.FeedbackActivity;
import com.xyz.common.util.LoghubUtil;
import com.gh.uacc.RepackCore;
import com.gh.uacc.RepackData;
import com.gh.uacc.RepackListener;
import com.xyz.universalaccelerator.App;
import com.xyz.universalaccelerator.data.EventBusMsg;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.source.AppDataSource;
import com.xyz.universalaccelerator.data.source.TasksLocalDataSource;

import io.reactivex.ObservableEmitter;

import org.greenrobot.eventbus.EventBus;

public class RepackTaskImpl implements ITask {
    /**
     * The same object the service edits: it sets repackType and shellDir before execute runs, and
     * the listener then changes it in place.
     */
    private TaskInfo taskInfo;
    /**
     * Kept per task, so a retry reports again: a second completion or failure within this task's
     * run is not reported again.
     */
    private volatile String lastNotifiedPackage = "null";
    /**
     * Seconds since the epoch, set in onStart and sent with both the success and failure log
     * events; it stays null until onStart runs.
     */
    private String startTime;

    public RepackTaskImpl(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    @Override
    public int compareTo(ITask o) {
        return this.compareByTime(o);
    }


    /**
     * Long.compare sorts by ascending taskTime without the overflow that subtraction could hit.
     * For example, taskTime 100 sorts before 200, and equal times compare as 0.
     */
    public int compareByTime(ITask taskImpl) {
        return Long.compare(getTaskInfo().taskTime, taskImpl.getTaskInfo().taskTime);
    }

    @Override
    public TaskInfo getTaskInfo() {
        return taskInfo;
    }



    @Override
    public void execute(ObservableEmitter<TaskInfo> emitter) {
        String packageName = taskInfo.packageName;
        // The package path comes from AppDataSource's cached app info for this package name, not
        // from the TaskInfo.
        String packagePath = AppDataSource.getInstance().getCacheAppInfoWithPackageName(packageName).packagePath;

        // shellDir here is the zip path the service stored after its MD5 check, unless the
        // resource lookup failed.
        RepackData repackData = new RepackData(taskInfo.repackType, packageName, packagePath,
                taskInfo.injectedPath, taskInfo.backupPath, taskInfo.shellDir);

        try {
            RepackCore.getInstance().pack(repackData, new RepackListener() {
                @Override
                public void onStart(RepackData repackData) {
                    startTime = String.valueOf(System.currentTimeMillis() / 1000L);
                    LogUtils.d("UaccRepack=>onStarted");
                    // Start and progress share status 4; only progress also records a value in
                    // taskProcess.
                    taskInfo.taskStatus = 4;
                    //更新数据库并通知
                    TasksLocalDataSource.getInstance().updateTask(taskInfo);
                    emitter.onNext(taskInfo);
                }

                @Override
                public void onProgress(RepackData repackData, int progress) {
                    LogUtils.d("UaccRepack=>onProcessing");
                    taskInfo.taskStatus = 4;
                    taskInfo.taskProcess = progress;
                    //更新数据库并通知
                    TasksLocalDataSource.getInstance().updateTask(taskInfo);
                    emitter.onNext(taskInfo);


                }

                @Override
                public void onSuccess(RepackData repackData) {
                    LogUtils.d("UaccRepack=>onCompleted");
                    // Status 8 is set on every completion, but only the first completion for this
                    // package is stored, logged and emitted.
                    taskInfo.taskStatus = 8;

                    if (!taskInfo.packageName.equals(lastNotifiedPackage)) {
                        lastNotifiedPackage = taskInfo.packageName;
                        Log.e("RepackTaskImpl", taskInfo.name);
                        LoghubUtil.logTaskEvent("pkg", taskInfo, "success", startTime, String.valueOf(System.currentTimeMillis() / 1000L));
                        //更新数据库并通知
                        TasksLocalDataSource.getInstance().updateTask(taskInfo);
                        emitter.onNext(taskInfo);
                        // ListTaskActivity also reacts to this event type, by showing the red dot
                        // on its backup tab.
                        EventBusMsg<TaskInfo> eventBusMsg = new EventBusMsg<>("auto_install");
                        eventBusMsg.setT(taskInfo);
                        EventBus.getDefault().post(eventBusMsg);
                    }
                    //开始下一个
                    EventBus.getDefault().post(new EventBusMsg("auto_repack_next_one"));
                }

                @Override
                public void onError(RepackData repackData) {
                    LogUtils.e("UaccRepack=>onFailed");
                    // A repeat failure for the same package skips the status update; like
                    // completion, it still requests the next task.
                    if (!taskInfo.packageName.equals(lastNotifiedPackage)) {
                        lastNotifiedPackage = taskInfo.packageName;
                        LoghubUtil.logEvent("one_key_acceleration_failure", taskInfo.name, taskInfo.packageName);
                        LoghubUtil.logTaskEvent("pkg", taskInfo, "failed", startTime, String.valueOf(System.currentTimeMillis() / 1000L));
                        taskInfo.taskStatus = 1;
                        //更新数据库并通知
                        TasksLocalDataSource.getInstance().updateTask(taskInfo);
                        emitter.onNext(taskInfo);
                        if (taskInfo != null) {
                            // Starts the feedback screen from the application context, which is
                            // why FLAG_ACTIVITY_NEW_TASK is added.
                            Intent intent = new Intent(App.getApp(), FeedbackActivity.class);
                            intent.putExtra("gameName", taskInfo.name);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getApp().startActivity(intent);
                        }
                    }
                    //开始下一个
                    EventBus.getDefault().post(new EventBusMsg("auto_repack_next_one"));
                }
            });
        } catch (Throwable throwable) {
            // An exception from pack() fails the task like onError, without the feedback screen.
            throwable.printStackTrace();
            taskInfo.taskStatus = 1;
            TasksLocalDataSource.getInstance().updateTask(taskInfo);
            emitter.onNext(taskInfo);
            EventBus.getDefault().post(new EventBusMsg("auto_repack_next_one"));
        }
    }

    @Override
    public int getTaskTime() {
        // The cast narrows taskTime to int; ordering compares the whole value.
        return (int) taskInfo.taskTime;
    }


}
