/*
 * Plain holder for one lgdownloader row, with one field per column. DatabaseHelper fills all eight
 * fields when reading, and copies them into ContentValues when inserting.
 */
package com.fenvifen.rdownload.database;

public class DownloadModel {

    /**
     * The lookup key: DatabaseHelper queries, updates and deletes rows by this value, and update
     * never changes it.
     */
    private String id;
    private String url;
    private String etag;
    private String dirPath;
    private String fileName;
    /**
     * The three long fields are read with Cursor.getLong and written as long ContentValues; a
     * value never set stays 0.
     */
    private long totalBytes;
    private long downloadedBytes;
    private long lastModifiedAt;


    public String getId() {
        return id;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEtag() {
        return etag;
    }

    public void setLastModifiedAt(long lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getLastModifiedAt() {
        return lastModifiedAt;
    }
}
