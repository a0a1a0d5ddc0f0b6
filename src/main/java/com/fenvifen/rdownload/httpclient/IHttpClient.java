package com.fenvifen.rdownload.httpclient;

import com.fenvifen.rdownload.DownloadRequest;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Opens the connection a DownloadTask reads a request from.
 */
public interface IHttpClient {
    HttpURLConnection openConnection(DownloadRequest request) throws IOException;
}
