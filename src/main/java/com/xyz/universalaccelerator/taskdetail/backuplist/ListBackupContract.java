/*
 * Pairs the backup list screen's view and presenter: the presenter loads, deletes and installs
 * backups and reports results through the view, which shows them, shows messages, and removes rows
 * by position.
 */
package com.xyz.universalaccelerator.taskdetail.backuplist;

import com.xyz.universalaccelerator.abs.BasePresenter;
import com.xyz.universalaccelerator.abs.BaseView;
import com.xyz.universalaccelerator.data.AppInfo;

import java.util.List;

public class ListBackupContract {
    interface ListBackupView extends BaseView<ListBackupPresenter> {
        void showMessage(String message);
        void showBackups(List<AppInfo> data);
        void removeItem(int position);
    }

    interface ListBackupPresenter extends BasePresenter {
        void loadBackups();
        void deleteBackup(int position, AppInfo data);
        void installApp(int position, AppInfo data);
        void dispose();
    }
}
