/*
 * Pairs the home screen's view and presenter interfaces: the view methods show app lists, load
 * states and the task badge, and the presenter methods load apps, add repack tasks and launch
 * apps.
 */
package com.xyz.universalaccelerator.home;

import com.xyz.universalaccelerator.abs.BaseView;
import com.xyz.universalaccelerator.data.AppInfo;

import java.util.List;

class HomeContract {

    interface HomeView extends BaseView<HomePresenter> {
        void refreshApp(AppInfo appInfo);

        void showLoadError(Throwable e);

        void showAppList(List<AppInfo> appInfoList);

        /**
         * Takes the task count; HomeActivity hides its badge for zero.
         */
        void updateRedPoint(int size);

        void showLoading();

        void hideLoading();
    }


    interface HomePresenter {
        // ===============================================
        // 主页相关
        // ===============================================
        void loadApps();

        // ===============================================
        // 加速相关
        // ===============================================
        void addRepackTask(AppInfo appInfo);

        /**
         * HomeActivity calls it from onDestroy.
         */
        void release();

        void launchApp(AppInfo appInfo);
    }
}
