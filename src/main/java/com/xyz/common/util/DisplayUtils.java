/*
 * Size helpers that convert dp to pixels using the app-wide display metrics and read the screen
 * width from the window manager.
 */
package com.xyz.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.xyz.universalaccelerator.App;

/**
 * 尺寸工具类
 */
public class DisplayUtils {

    public static int dpToPx(float dpValue) {
        Resources res = App.getInstance().getResources();
        // applyDimension multiplies by the display density and the cast truncates, so 10dp at
        // density 2.75 gives 27.5, which is returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, res.getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

}
