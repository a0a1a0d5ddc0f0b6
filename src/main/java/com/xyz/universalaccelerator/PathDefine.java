package com.xyz.universalaccelerator;

import android.os.Environment;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

/**
 * All working directories live under UniversalAccelerator on external storage and are created on
 * first access.
 */
public class PathDefine {

    public static File getInjectedApkDir() {
        File dir = new File(getRootDir(), "injected_apk");
        if (!FileUtils.createOrExistsDir(dir)) throw new IllegalStateException("can create dir " + dir.getPath());
        return dir;
    }

    /**
     * Per-package directory under injected_apk, named after packageName.
     */
    public static File getInjectedApkFile(String packageName) {
        File dir = new File(getInjectedApkDir(), packageName);
        if (!FileUtils.createOrExistsDir(dir)) throw new IllegalStateException("can create dir " + dir.getPath());
        return dir;
    }

    public static File getBackupApkDir() {
        File dir = new File(getRootDir(), "backup_apk");
        if (!FileUtils.createOrExistsDir(dir)) throw new IllegalStateException("can create dir " + dir.getPath());
        return dir;
    }

    public static File getAppIconDir() {
        File dir = new File(getRootDir(), "app_icon");
        if (!FileUtils.createOrExistsDir(dir)) throw new IllegalStateException("can create dir " + dir.getPath());
        return dir;
    }

    /**
     * Each getter throws IllegalStateException rather than return a directory that could not be
     * created.
     */
    private static File getRootDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "UniversalAccelerator");
        if (!FileUtils.createOrExistsDir(dir)) throw new IllegalStateException("can create dir " + dir.getPath());
        return dir;
    }
}
