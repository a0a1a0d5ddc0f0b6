/*
 * Fluent builder: each setter stores one value and returns the builder, and build passes every
 * field to the ten-argument DownloadRequest constructor, which replaces unset headers with an
 * empty map. Only context, headers, URL, file name, directory and id have setters here, so
 * saveDirectory, httpClient, resumable and forceDownload reach the request as null or false.
 * Repeated build calls create separate requests that share the same headers map object.
 */
package com.fenvifen.rdownload;

import android.content.Context;

import com.fenvifen.rdownload.httpclient.IHttpClient;

import java.util.HashMap;

/**
 * Download Request builder, responsible for building a DownloadRequest instance
 */
public class DownloadRequestBuilder {
    private String url;
    private String fileName;
    private String id;
    private String saveDirectory;
    private boolean resumable;
    private boolean forceDownload;
    private Context context;
    private IHttpClient httpClient;
    private String directory;
    private HashMap<String, String> headers;

    public DownloadRequestBuilder() {
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, fileName, directory, id, saveDirectory, resumable, forceDownload, context, httpClient, headers);
    }

    public DownloadRequestBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public DownloadRequestBuilder setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public DownloadRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequestBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadRequestBuilder setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public DownloadRequestBuilder setId(String id) {
        this.id = id;
        return this;
    }
}
