/*
 * Mutable record of one download: its fixed parameters (URL, file name, directory, id, headers,
 * timeouts, HTTP client) plus runtime state that other code writes, namely status, downloaded and
 * total bytes, and the listener for callbacks. DownloadRequestBuilder fills the parameters;
 * DefaultDownloadManager sets the id when empty, the client and the listener; DownloadRequestQueue
 * drives the status. The status cannot change once it is CANCELLED, and the getters turn a null
 * file name or null headers into empty values.
 */
package com.fenvifen.rdownload;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvifen.rdownload.httpclient.IHttpClient;
import com.fenvifen.rdownload.listener.InnerDownloadListener;

import java.util.HashMap;

/**
 * Download request which represents a single download task to the queue.
 */
public class DownloadRequest {
    private String url;
    private String fileName;
    private String id;
    private String saveDirectory;
    private boolean resumable;
    private boolean forceDownload;
    private Context context;
    private Long size;
    private IHttpClient httpClient;
    private String directory;
    private long downloaded;
    private long total;
    private InnerDownloadListener listener;
    private HashMap<String, String> headers;
    private DownloadStatus status;
    /**
     * Values of -1 or below mean unset; the getters then return 5000.
     */
    private int connectTimeout = -1;
    private int readTimeout = -1;

    public DownloadRequest() {
    }

    public DownloadRequest(String url,
                           String fileName,
                           String directory,
                           String id,
                           String saveDirectory,
                           boolean resumable,
                           boolean forceDownload,
                           Context context,
                           IHttpClient httpClient) {
        this.url = url;
        this.fileName = fileName;
        this.id = id;
        this.saveDirectory = saveDirectory;
        this.resumable = resumable;
        this.forceDownload = forceDownload;
        this.context = context;
        this.httpClient = httpClient;
        this.directory = directory;
        this.headers = new HashMap<>();
    }

    /**
     * A null headers map is replaced with an empty one; a non-null map is stored as the same
     * object the caller passed, not a copy.
     */
    public DownloadRequest(String url,
                           String fileName,
                           String directory,
                           String id,
                           String saveDirectory,
                           boolean resumable,
                           boolean forceDownload,
                           Context context,
                           IHttpClient httpClient,
                           HashMap<String, String> headers) {
        this.url = url;
        this.fileName = fileName;
        this.id = id;
        this.saveDirectory = saveDirectory;
        this.resumable = resumable;
        this.forceDownload = forceDownload;
        this.context = context;
        this.httpClient = httpClient;
        this.directory = directory;
        if (headers != null) {
            this.headers = headers;
        } else {
            this.headers = new HashMap<>();
        }
    }

    public String getUrl() {
        return url;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Once the status is CANCELLED every later call is ignored, so pause, resume or pauseAll
     * cannot bring a cancelled request back. Before the first call the status is null.
     */
    public void setStatus(DownloadStatus status) {
        if (getStatus() != DownloadStatus.CANCELLED) {
            this.status = status;
        }
    }

    public void setHttpClient(IHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setListener(InnerDownloadListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeaders(@NonNull HashMap<String, String> headers) {
        this.headers = headers;
    }

    public int getConnectTimeout() {
        // Any value at or below -1 maps to 5000, so -1 and -3 both give 5000, while 0 is returned
        // as 0.
        return connectTimeout <= -1 ? 5000 : connectTimeout;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getReadTimeout() {
        return readTimeout <= -1 ? 5000 : readTimeout;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * A null name becomes "", so directory plus file name gives just the directory rather than
     * text ending in "null".
     */
    public String getFileName() {
        if (fileName == null) {
            return "";
        }
        return fileName;
    }

    /**
     * Callers join this directly with the file name, so it needs a trailing separator to form a
     * valid path.
     */
    public String getDirectory() {
        return directory;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public IHttpClient getHttpClient() {
        return httpClient;
    }

    public Context getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    public InnerDownloadListener getListener() {
        return listener;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }

    public
    @NonNull
    HashMap<String, String> getHeaders() {
        // Created on first access so callers can always add headers to the returned map.
        if (headers == null) {
            headers = new HashMap<>();
        }
        return headers;
    }
}
