/*
 * Android service that receives download commands as intents and hands them to a
 * DownloadServiceHandler built in onCreate around ZbDownloadManager.INSTANCE. Each start command
 * may promote the service to the foreground, registers the handler, then decodes a DownloadAction
 * from the JSON action extra and routes it. A cancel action cancels the task with file deletion
 * requested, resumeWaiting resumes all downloads, and any other action is queued. START_STICKY
 * asks the system to recreate the service after it is killed, and onDestroy detaches the handler.
 */
package com.xyz.universalaccelerator.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.GsonUtils;

import java.lang.ref.WeakReference;

public class FileDownloadService extends Service {

    private DownloadServiceHandler handler;

    private void startForegroundIfRequested(Intent intent) {
        if (intent == null) return;

        boolean isForeground = intent.getBooleanExtra("is_foreground", false);
        if (isForeground) {
            startForegroundNotification();
        }
    }

    /**
     * Android O and later require a channel for a foreground notification. Creating the channel
     * again with the same id is harmless, and an empty builder's notification is posted with id 1.
     * Below O nothing happens.
     */
    void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Zqzs_Download";
            NotificationChannel channel = new NotificationChannel(channelId, "Zqzs Download", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            Notification notification = builder.build();
            startForeground(1, notification);
        }
    }

    void stopForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new DownloadServiceHandler(new WeakReference<>(this), ZbDownloadManager.INSTANCE);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
        handler.unregister();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 根据启动参数决定是否启动前台服务
        startForegroundIfRequested(intent);
        // Runs on every start command, before the action check, so a sticky restart that delivers
        // a null intent still registers the handler.
        handler.register();
        // The action DownloadHelper started the service for, if any.
        String action = intent == null ? null : intent.getStringExtra("action");
        if (action != null) {
            DownloadAction downloadAction = GsonUtils.fromJson(action, DownloadAction.class);
            // The apk's game id serves as the task id, and true requests deletion of the
            // downloaded files.
            if (downloadAction.getAction() == ActionStatus.cancel) {
                handler.cancelTask(downloadAction.getApk().getGameId(), true);
            } else if (downloadAction.getAction() == ActionStatus.resumeWaiting) {
                handler.start();
            } else {
                handler.enqueue(downloadAction);
            }
        }
        return Service.START_STICKY;
    }
}
