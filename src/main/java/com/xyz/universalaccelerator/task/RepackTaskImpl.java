package com.gh.universalaccelerator.task;

import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.gh.common.feedback.FeedbackActivity;
import com.gh.common.util.LoghubUtil;
import com.gh.uacc.RepackCore;
import com.gh.uacc.RepackData;
import com.gh.uacc.RepackListener;
import com.gh.universalaccelerator.App;
import com.gh.universalaccelerator.data.EventBusMsg;
import com.gh.universalaccelerator.data.TaskInfo;
import com.gh.universalaccelerator.data.source.AppDataSource;
import com.gh.universalaccelerator.data.source.TasksLocalDataSource;

import io.reactivex.ObservableEmitter;

import org.greenrobot.eventbus.EventBus;

/**
 * Wraps one TaskInfo and drives RepackCore, writing each state change to the database before
 * emitting it.
 */
public class RepackTaskImpl implements ITask {
    private TaskInfo taskInfo;
    /**
     * Static, so it is shared by all instances: a second completion or failure for the package
     * reported last is not reported again.
     */
    private static volatile String lastNotifiedPackage = "null";
    private String startTime;

    public RepackTaskImpl(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    @Override
    public int compareTo(ITask o) {
        return this.compareByTime(o);
    }


    /**
     * An earlier taskTime sorts first, e.g. 100 comes before 250.
     */
    public int compareByTime(ITask taskImpl) {
        return this.getTaskTime() - taskImpl.getTaskTime();
    }

    @Override
    public TaskInfo getTaskInfo() {
        return taskInfo;
    }



    @Override
    public void execute(ObservableEmitter<TaskInfo> emitter) {
        String packageName = taskInfo.packageName;
        String packagePath = AppDataSource.getInstance().getCacheAppInfoWithPackageName(packageName).packagePath;

        RepackData repackData = new RepackData(taskInfo.repackType, packageName, packagePath,
                taskInfo.injectedPath, taskInfo.backupPath, taskInfo.shellDir);

        try {
            RepackCore.getInstance().pack(repackData, new RepackListener() {
                @Override
                public void onStart(RepackData repackData) {
                    // Start time in whole seconds, later passed to the log record together with
                    // the end time.
                    startTime = String.valueOf(System.currentTimeMillis() / 1000L);
                    LogUtils.a("UaccRepack=>onStarted");
                    taskInfo.taskStatus = 4;
                    //更新数据库并通知
                    TasksLocalDataSource.getInstance().updateTask(taskInfo);
                    emitter.onNext(taskInfo);
                }

                @Override
                public void onProgress(RepackData repackData, int progress) {
                    LogUtils.a("UaccRepack=>onProcessing");
                    taskInfo.taskStatus = 4;
                    taskInfo.taskProcess = progress;
                    //更新数据库并通知
                    TasksLocalDataSource.getInstance().updateTask(taskInfo);
                    emitter.onNext(taskInfo);


                }

                @Override
                public void onCompleted(RepackData repackData) {
                    LogUtils.a("UaccRepack=>onCompleted");
                    taskInfo.taskStatus = 8;

                    // A repeat completion for the last reported package skips logging, the
                    // database update and auto_install, but still requests the next task.
                    if (!taskInfo.packageName.equals(lastNotifiedPackage)) {
                        lastNotifiedPackage = taskInfo.packageName;
                        Log.e("RepackTaskImpl", taskInfo.name);
                        LoghubUtil.logTask("pkg", taskInfo, "success", startTime, String.valueOf(System.currentTimeMillis() / 1000L));
                        //更新数据库并通知
                        TasksLocalDataSource.getInstance().updateTask(taskInfo);
                        emitter.onNext(taskInfo);
                        EventBusMsg<TaskInfo> eventBusMsg = new EventBusMsg<>("auto_install");
                        eventBusMsg.setT(taskInfo);
                        EventBus.getDefault().post(eventBusMsg);
                    }
                    //开始下一个
                    EventBus.getDefault().post(new EventBusMsg("auto_repack_next_one"));
                }

                @Override
                public void onFailed(RepackData repackData) {
                    LogUtils.a("UaccRepack=>onFailed");
                    // Unlike completion, a repeat failure for the same package does nothing at
                    // all, not even the status update.
                    if (!taskInfo.packageName.equals(lastNotifiedPackage)) {
                        lastNotifiedPackage = taskInfo.packageName;
                        LoghubUtil.logEvent("one_key_acceleration_failure", taskInfo.name, taskInfo.packageName);
                        LoghubUtil.logTask("pkg", taskInfo, "failed", startTime, String.valueOf(System.currentTimeMillis() / 1000L));
                        taskInfo.taskStatus = 1;
                        //更新数据库并通知
                        TasksLocalDataSource.getInstance().updateTask(taskInfo);
                        emitter.onNext(taskInfo);
                        if (taskInfo != null) {
                            Intent intent = new Intent(App.context, FeedbackActivity.class);
                            intent.putExtra("gameName", taskInfo.name);
                            App.context.startActivity(intent);
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            // Exceptions from pack() are only printed; no status is stored or emitted for them
            // here.
            throwable.printStackTrace();
        }
    }

    @Override
    public int getTaskTime() {
        // The cast narrows taskTime to int for ordering.
        return (int) taskInfo.taskTime;
    }


}
