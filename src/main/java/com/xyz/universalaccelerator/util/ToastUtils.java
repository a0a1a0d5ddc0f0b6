package com.xyz.universalaccelerator.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.fenvifen.rdownload.ExecutorProvider;
import com.xyz.universalaccelerator.App;

/**
 * 方便避免连续显示相同的Toast
 */
public class ToastUtils {
    private static Long lastShownTime = 0L;
    private static String lastMessage = "";

    /**
     * Empty input is dropped before the duplicate check. Display is posted to the main-thread
     * executor, so any thread may call this.
     */
    public static void showShort(String message) {
        if (TextUtils.isEmpty(message) || isDuplicateToast(message)) {
            return;
        }
        ExecutorProvider.getInstance().getMainThreadExecutor().execute(() -> makeShortToast(message));
    }

    public static void showLong(String message) {
        if (TextUtils.isEmpty(message) || isDuplicateToast(message)) {
            return;
        }
        ExecutorProvider.getInstance().getMainThreadExecutor().execute(() -> makeLongToast(message));
    }

    /**
     * The same message within 2500 ms of its last showing is dropped. The time moves only when a
     * toast is shown, so a repeat every second shows at 0 s and 3 s.
     */
    private static synchronized boolean isDuplicateToast(String currentToast) {
        boolean isDuplicate = lastMessage.equals(currentToast) && (System.currentTimeMillis() - lastShownTime <= 2500L);
        if (!isDuplicate) {
            lastMessage = currentToast;
            lastShownTime = System.currentTimeMillis();

        }
        return isDuplicate;
    }

    private static void makeLongToast(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
    }

    private static void makeShortToast(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
