package com.fenvifen.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Utils {
    private static final String TAG = "UAcc";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
