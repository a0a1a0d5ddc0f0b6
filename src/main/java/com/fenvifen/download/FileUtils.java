/*
 * Static helpers for local files: deleting or renaming only when the source exists, treating a
 * missing or zero-length file as empty, and reporting free space on the file system that holds a
 * path, in megabytes.
 */
package com.fenvifen.download;

import android.os.StatFs;

import java.io.File;

public class FileUtils {
    //日志名称
    private static final String logFileName = System.currentTimeMillis() + ".log";

    /**
     * 删除本地文件
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 文件重命名
     */
    public static void renameFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (oldFile.exists()) {
            oldFile.renameTo(newFile);
        }
    }

    public static boolean isFileEmpty(String path) {
        File file = new File(path);
        return !file.exists() || file.length() == 0;
    }

    /**
     * Free bytes are block size times available blocks, both long, then divided twice by 1024; for
     * example 4096-byte blocks and 262144 free blocks give 1073741824 bytes, returned as 1024.0.
     * Any failure of StatFs, such as a bad path, is printed and reported as 0.
     */
    public static float getAvailableSpace(String filePath) {
        try {
            StatFs stat = new StatFs(filePath);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return (blockSize * availableBlocks) / 1024f / 1024f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
