package com.xyz.universalaccelerator.taskdetail.tasklist;

import com.xyz.universalaccelerator.abs.BasePresenter;
import com.xyz.universalaccelerator.abs.BaseView;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.TaskListItemData;

import java.util.List;

/**
 * 游戏清单Contract
 * 创建目的：游戏清单MVP模式的Contract，用于定义Presenter和View的接口契约
 * 功能描述：定义游戏清单页面Presenter和View之间的交互接口，包括任务管理、列表刷新、状态更新等操作
 */
public class ListTaskContract {

    // View接口
    interface ListTaskView extends BaseView<ListTaskPresenter> {
        // 更新指定任务显示
        void showTaskUpdated(TaskInfo taskInfo);
        // 显示消息
        void showMessage(String message);
        // 展示任务列表，包括游戏和任务
        void showTasks(List<TaskListItemData> list);
        // 任务状态变化
        void onTaskChanged(TaskInfo taskInfo);
    }

    // Presenter接口
    interface ListTaskPresenter extends BasePresenter {
        // 重试任务
        void retryTask(TaskInfo taskInfo);
        // 刷新任务列表
        void refreshTasks();
        // 开始任务
        void startTask(TaskInfo taskInfo);
        // 释放
        void release();
        // 删除任务
        void deleteTask(TaskInfo taskInfo);
    }
}
