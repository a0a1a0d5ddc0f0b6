/*
 * Declares both sides of the task list screen: the view shows, updates and removes tasks and shows
 * messages, while the presenter deletes, retries and installs tasks and unsubscribes.
 */
package com.gh.universalaccelerator.taskdetail.tasklist;

import com.gh.universalaccelerator.abs.BaseView;
import com.gh.universalaccelerator.data.TaskInfo;

import java.util.List;

public class ListTaskContract {

    interface ListTaskView extends BaseView<ListTaskPresenter> {

        void showTasks(List<TaskInfo> tasks);

        void showMessage(String message);

        void removeTask(TaskInfo task);

        void updateTask(TaskInfo task);

    }

    interface ListTaskPresenter {

        void unsubscribe();

        void deleteTask(TaskInfo task);

        void retryTask(TaskInfo task);

        void installTask(TaskInfo task);

    }

}
