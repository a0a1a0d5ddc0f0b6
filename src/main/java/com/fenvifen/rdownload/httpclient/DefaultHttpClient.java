package com.fenvifen.rdownload.httpclient;

import com.fenvifen.rdownload.DownloadRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Opens the request's URL with its timeouts and headers, and asks for the rest of the file when
 * part of it is already downloaded. Redirects are left to the caller.
 */
public class DefaultHttpClient implements IHttpClient {

    @Override
    public HttpURLConnection openConnection(DownloadRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(request.getConnectTimeout());
        connection.setReadTimeout(request.getReadTimeout());
        connection.setInstanceFollowRedirects(false);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (request.getDownloaded() > 0) {
            connection.setRequestProperty("Range", "bytes=" + request.getDownloaded() + "-");
        }
        return connection;
    }
}
