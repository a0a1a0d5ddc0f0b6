/*
 * Pairs the presenter and view roles for the backup list screen. The view asks the presenter to
 * load, install or delete entries, and the presenter answers through showBackupList, showMessage
 * and removeItem.
 */
package com.gh.universalaccelerator.taskdetail.backuplist;

import com.gh.universalaccelerator.abs.BaseView;
import com.gh.universalaccelerator.data.AppInfo;

import java.util.List;

public class ListBackupContract {

    interface ListBackupPresenter{
        void loadBackupList();
        void installApp(int position,AppInfo appInfo);
        void dispose();
        void deleteBackup(int position,AppInfo appInfo);
    }

    interface ListBackupView extends BaseView<ListBackupPresenter>{
        void showBackupList(List<AppInfo> appInfoList);
        void showMessage(String msg);
        void removeItem(int position);
    }
}
