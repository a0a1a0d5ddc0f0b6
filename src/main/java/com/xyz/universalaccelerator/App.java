package com.xyz.universalaccelerator;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;
import com.fenvifen.rdownload.DefaultDownloadManager;

public class App extends Application {
    public static App app;
    public static String channel = "official";
    public static String version = "";

    public static App getApp() {
        return app;
    }

    public static App getInstance() {
        return app;
    }

    public static Context getContext() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Utils.init(this);
        DefaultDownloadManager.getInstance().init(this);
    }
}
