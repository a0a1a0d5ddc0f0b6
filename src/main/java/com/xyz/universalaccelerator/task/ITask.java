/*
 * Defines an orderable task that holds a TaskInfo and reports progress through an emitter.
 */
package com.xyz.universalaccelerator.task;

import com.xyz.universalaccelerator.data.TaskInfo;

import io.reactivex.ObservableEmitter;

public interface ITask extends Comparable<ITask> {
    TaskInfo getTaskInfo();

    void execute(ObservableEmitter<TaskInfo> emitter);

    int getTaskTime();
}
