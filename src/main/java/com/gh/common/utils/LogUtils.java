package com.gh.common.utils;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
