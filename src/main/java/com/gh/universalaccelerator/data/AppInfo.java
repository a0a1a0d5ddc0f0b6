package com.gh.universalaccelerator.data;

import android.graphics.drawable.Drawable;

/**
 * Mutable holder for one installed app's details; isUnsupported and isSupported are separate
 * fields.
 */
public class AppInfo {

    public boolean isUnsupported;

    public CharSequence name;

    public String packageName;

    public String versionName;

    public Drawable icon;

    public boolean isInjected;

    public String packagePath;

    public long fileSize;

    public int versionCode;

    public boolean isSignedByHalo;

    public boolean isSupported;
}
