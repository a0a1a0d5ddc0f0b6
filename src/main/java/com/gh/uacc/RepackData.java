package com.gh.uacc;

/**
 * One repack job: the installed APK (packagePath) is copied to backupPath, and the accelerated APK
 * is written to injectedPath from it and the shell zip at shellDir.
 */
public class RepackData {
    private final int repackType;
    private final String packageName;
    private final String packagePath;
    private final String injectedPath;
    private final String backupPath;
    private final String shellDir;

    public RepackData(int repackType, String packageName, String packagePath, String injectedPath,
                      String backupPath, String shellDir) {
        this.repackType = repackType;
        this.packageName = packageName;
        this.packagePath = packagePath;
        this.injectedPath = injectedPath;
        this.backupPath = backupPath;
        this.shellDir = shellDir;
    }

    public int getRepackType() {
        return repackType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public String getInjectedPath() {
        return injectedPath;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public String getShellDir() {
        return shellDir;
    }
}
