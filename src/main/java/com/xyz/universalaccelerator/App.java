/*
 * Sets up process-wide state when the application starts. It publishes itself through the static
 * getters and reads the installed version name. It then initializes the utility library and the
 * download manager, opens the Room download database and hands its DAO to the download message
 * handler. On Android 8 and later it also registers a runtime receiver for package install, remove
 * and replace broadcasts.
 */
package com.xyz.universalaccelerator;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.room.Room;

import com.blankj.utilcode.util.Utils;
import com.fenvifen.rdownload.DefaultDownloadManager;
import com.xyz.common.InstallAndUninstallReceiver;
import com.xyz.common.database.AppDataBase;
import com.xyz.universalaccelerator.download.DownloadMessageHandler;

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
        // Assigned first so the static getters return this instance to anything the later steps
        // call; before onCreate they return null.
        app = this;
        try {
            // If the package lookup fails, version keeps its empty default.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Utils.init(this);
        DefaultDownloadManager.getInstance().init(this);
        // Main-thread queries are allowed, so DAO calls made from the UI thread do not throw.
        AppDataBase dataBase = Room.databaseBuilder(this, AppDataBase.class, "uacc_download.db")
                .allowMainThreadQueries()
                .build();
        // Needs the DAO of the database just built, so it cannot move above that step.
        DownloadMessageHandler.INSTANCE.initialize(dataBase.getDownloadDao());
        // From Android 8 on, package broadcasts reach only receivers registered at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: URI, so without this data scheme the filter
            // would match none of them.
            filter.addDataScheme("package");
            registerReceiver(new InstallAndUninstallReceiver(), filter);
        }
    }
}
