package com.xyz.universalaccelerator.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.xyz.common.ImageHelper;
import com.xyz.universalaccelerator.PathDefine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One repack task as stored in repack_task_info; its icon is cached as a PNG under app_icon.
 */
public class TaskInfo {

    public int downLoadProcess;

    public String packageName;

    public String name;

    public String injectedPath;

    public String shellDir;

    public String backupPath;

    public int taskType;

    public int taskStatus;

    public long taskTime;

    public int taskProcess;

    /**
     * repackType, shellDir and downLoadProcess are not stored by TaskDAO, so loaded tasks get
     * their defaults.
     */
    public int repackType = 1;


    private Drawable mIcon;


    private void drawableToFile(Drawable drawable, File file) {
        Bitmap bitmap = ImageHelper.drawableToBitmap(drawable);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bao); // png类型
        byte[] buffer = bao.toByteArray();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(buffer);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // a partial file would be kept for good, as setIcon skips an existing file
            file.delete();
        }
    }

    private Drawable fileToDrawable(File file) {
        return Drawable.createFromPath(file.getAbsolutePath());
    }

    public Drawable getIcon() {
        // Reads the file once; stays null while no icon file exists, so the check repeats on each
        // call.
        if (mIcon == null) {
            File iconFile = new File(PathDefine.getAppIconDir(), packageName + ".png");
            if (iconFile.exists()) {
                mIcon = fileToDrawable(iconFile);
            }
        }
        return mIcon;
    }

    /**
     * A task without a packageName is what getTask returns when no row matched.
     */
    public boolean isEmty() {
        return TextUtils.isEmpty(packageName);
    }

    public void setIcon(Drawable icon) {
        File iconFile = new File(PathDefine.getAppIconDir(), packageName + ".png");
        // An existing icon file is kept; only the in-memory icon is replaced.
        if (!iconFile.exists()) {
            drawableToFile(icon, iconFile);
        }
        this.mIcon = icon;
    }
}
