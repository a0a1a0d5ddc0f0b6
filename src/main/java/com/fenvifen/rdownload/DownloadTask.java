/*
 * Runs one download on its own thread, resuming into a local file at directory plus file name by
 * appending from the file's current length. It follows up to five redirects and records the
 * response length as the request total. It then streams 2048-byte chunks, reporting progress,
 * speed, status and errors through the request's listener. The shared DownloadRequest is both read
 * and written: each chunk checks its status, so another thread can pause or cancel the download.
 * On failure, download() calls itself again after a delay, up to ten times, and retryCount carries
 * across these nested calls.
 */
package com.fenvifen.rdownload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.fenvifen.download.FileUtils;
import com.fenvifen.rdownload.httpclient.DefaultHttpClient;
import com.fenvifen.rdownload.httpclient.IHttpClient;
import com.fenvifen.rdownload.listener.InnerDownloadListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Each instance is single-use: start() runs download() once on a new thread.
 */
class DownloadTask extends Thread {

    private final DownloadRequest request;
    private IHttpClient httpClient;
    private InnerDownloadListener listener;
    private HttpURLConnection connection;
    /**
     * Counts consecutive failures across nested download() calls; it drops back to 0 as soon as a
     * chunk is read successfully.
     */
    private int retryCount;
    /**
     * The timing fields start at 0, so the first chunk always reports progress and speed
     * immediately, because the current time minus 0 exceeds both thresholds.
     */
    private long bytesSinceSpeedUpdate;
    private long lastSpeedTime;
    private long lastProgressTime;


    private DownloadTask(DownloadRequest request) {
        this.request = request;
        // Falls back to DefaultHttpClient when the request carries no client.
        this.httpClient = request.getHttpClient() == null ? new DefaultHttpClient() : request.getHttpClient();
        this.listener = request.getListener();
    }

    public static DownloadTask create(DownloadRequest request) {
        return new DownloadTask(request);
    }


    /**
     * Also re-entered from its own catch block, so the whole sequence (file check, connect,
     * redirect, stream) is repeated from the top on each retry.
     */
    private void download() {
        if (TextUtils.isEmpty(request.getUrl())) {
            listener.onError(request.getId(), DownloadError.EMPTY_URL);
            return;
        }
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        File file = null;
        try {
            // The path is built by string concatenation, so the directory must already end with a
            // separator.
            file = new File(request.getDirectory() + request.getFileName());
            if (!file.exists()) {
                File fileDir = file.getParentFile();
                if (fileDir.exists() || fileDir.mkdirs()) {
                    file.createNewFile();
                }
            }
            // The existing length is the resume offset; both size and downloaded start from it.
            long downloaded = file.length();

            // a local file as large as a known expected total is complete; a larger one is treated
            // as corrupted
            if (request.getTotal() > 0 && downloaded >= request.getTotal()) {
                if (downloaded == request.getTotal()) {
                    listener.onProgress(request.getId(), 1);
                    updateStatus(DownloadStatus.COMPLETED);
                    return;
                }
                updateStatus(DownloadStatus.PAUSED);
                listener.onError(request.getId(), DownloadError.FILE_CORRUPTED);
                return;
            }
            request.setSize(downloaded);
            request.setDownloaded(downloaded);

            connection = httpClient.openConnection(request);
            // A null connection reports an error but leaves the status unchanged.
            if (connection == null) {
                listener.onError(request.getId(), DownloadError.CONNECTION_ERROR);
                return;
            }
            int responseCode = connection.getResponseCode();
            String location = "";
            int redirect = 0;
            // Only 301 and 302 are followed. Each hop overwrites the request URL, so later retries
            // start from the redirected location. The sixth followed hop throws an IOException,
            // which the catch block handles like any other failure.
            while (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                location = connection.getHeaderField("Location");
                request.setUrl(location);
                connection = httpClient.openConnection(request);
                responseCode = connection.getResponseCode();
                redirect++;
                if (redirect > 5) {
                    throw new IOException("Redirect over 5 times with this " + location);
                }
            }
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                listener.onError(request.getId(), DownloadError.HTTP_NOT_FOUND);
                return;
            }
            if (!TextUtils.isEmpty(location)) {
                listener.onRedirected(request.getId(), location);
            }
            // getContentLength is an int and gives -1 when the length is unknown. The header
            // fallback parses it as a long, and a malformed value throws NumberFormatException
            // into the retry path.
            long contentLength = connection.getContentLength();
            if (contentLength == -1) {
                String header = connection.getHeaderField("content-length");
                if (header != null) {
                    long headerLength = Long.parseLong(header);
                    if (headerLength != -1) {
                        contentLength = headerLength;
                    }

                }
            }
            // The total is set only when none is known yet, so a resumed request keeps the total
            // recorded on its first response.
            if (request.getTotal() == 0L) {
                request.setTotal(contentLength);
                listener.onSizeReceived(request.getId(), contentLength);
            }
            if (contentLength == 0){
                listener.onError(request.getId(),DownloadError.CONTENT_LENGTH_IS_ZERO);
                return;
            }
            bufferedInputStream = new BufferedInputStream(connection.getInputStream());
            // Opens in append mode when the file already has bytes, so resumed data lands after
            // them.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(request.getDirectory() + request.getFileName(), file.length() > 0));

            final byte[] data = new byte[2048];
            int len;
            while ((len = bufferedInputStream.read(data)) != -1) {
                bufferedOutputStream.write(data, 0, len);

                request.setDownloaded(request.getDownloaded() + len);
                // If the file grows past a known expected total, the loop stops and reports it as
                // corrupted.
                if (request.getTotal() > 0 && file.length() > request.getTotal()) {
                    updateStatus(DownloadStatus.AUTOPAUSED);
                    listener.onError(request.getId(), DownloadError.FILE_CORRUPTED);
                    break;
                }
                // PAUSED and CANCELLED are set on the request from outside and polled once per
                // chunk; cancel stops without a status change here.
                if (request.getStatus() == DownloadStatus.PAUSED) {
                    updateStatus(DownloadStatus.PAUSED);
                    break;
                }

                if (request.getStatus() == DownloadStatus.CANCELLED) {

                    break;
                }

                // Progress is reported at most once every 5 ms, and 1 only after the loop. For
                // example, 512000 of 1024000 bytes reports 0.5.
                if (System.currentTimeMillis() - lastProgressTime > 5 && request.getDownloaded() < request.getTotal()) {
                    final float progress = (float) request.getDownloaded() / request.getTotal();
                    listener.onProgress(request.getId(), progress);
                    lastProgressTime = System.currentTimeMillis();
                }
                updateSpeed(len);
                // Any successful read restores the full retry budget for the next run of failures.
                if (retryCount != 0) {
                    retryCount = 0;
                }
            }
            // Flushing first makes file.length() include the buffered bytes before the completion
            // check.
            bufferedOutputStream.flush();
            // Only an exact length match completes the download, or, with an unknown length (-1),
            // the end of the response. A shorter result while still DOWNLOADING becomes AUTOPAUSED
            // so it can resume later.
            if (file.length() == request.getTotal() || request.getTotal() == -1 && request.getStatus() == DownloadStatus.DOWNLOADING) {
                listener.onProgress(request.getId(), 1);
                updateStatus(DownloadStatus.COMPLETED);
            } else if (request.getStatus() == DownloadStatus.DOWNLOADING) {
                updateStatus(DownloadStatus.AUTOPAUSED);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Post-increment allows retries while the count is 0 through 9, which is ten retries.
            // After that the failure is only printed and the status is left as it was.
            if (retryCount++ < 10) {
                listener.onRetry(request.getId(), 0);
                try {
                    // The streams are closed before the nested download() reopens the same file.
                    closeQuietly(bufferedInputStream, bufferedOutputStream);
                    Thread.sleep(2000);
                    // an I/O error with little free space left pauses instead of retrying
                    if (e instanceof IOException && FileUtils.getAvailableSpace(file.getPath()) < 10) {
                        updateStatus(DownloadStatus.PAUSED);
                    } else {
                        // Retries at once on Wi-Fi, or when the request header marks a mobile
                        // network. Otherwise it polls Wi-Fi every 2 s, five times, about 10 s in
                        // all.
                        if ((isNetworkConnected(request.getContext()) || isMobileNetwork())) {
                            download();
                        } else {
                            // wait up to five times for Wi-Fi to come back
                            int count = 0;
                            while (count++ < 5) {
                                Thread.sleep(2000);
                                if (isNetworkConnected(request.getContext())) {
                                    download();
                                    break;
                                }
                            }
                            // Set to 10 whether or not the nested download ran, which uses up the
                            // retry budget.
                            retryCount = 10;
                        }
                    }
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                // After a nested attempt returns, or after an interrupted sleep, a request still
                // marked DOWNLOADING becomes AUTOPAUSED.
                if (request.getStatus() == DownloadStatus.DOWNLOADING) {
                    updateStatus(DownloadStatus.AUTOPAUSED);
                }
                e.printStackTrace();
            }
        } finally {
            closeQuietly(bufferedInputStream, bufferedOutputStream);
        }
    }

    /**
     * Bytes accumulate until more than 1000 ms have passed. The total divided by 1000 is then
     * reported and the counter is reset; for example, 512000 accumulated bytes reports 512.
     */
    private void updateSpeed(int bytes) {
        if (System.currentTimeMillis() - lastSpeedTime > 1000) {
            long speed = bytesSinceSpeedUpdate / 1000;
            lastSpeedTime = System.currentTimeMillis();
            bytesSinceSpeedUpdate = 0;
            listener.onSpeedChanged(request.getId(), speed);
        } else {
            bytesSinceSpeedUpdate += bytes;
        }
    }

    /**
     * The status is stored on the request before the listener is told, so the listener sees the
     * new value through the request.
     */
    private void updateStatus(DownloadStatus status) {
        request.setStatus(status);
        listener.onStatusChanged(request.getId(), status);
    }

    /**
     * Each stream is closed in its own try, so a failure closing the input still closes the
     * output.
     */
    private void closeQuietly(BufferedInputStream bufferedInputStream, BufferedOutputStream bufferedOutputStream) {
        if (bufferedInputStream != null) {
            try {
                bufferedInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Checks only the Wi-Fi network; a null context or missing Wi-Fi info gives false.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    private boolean isMobileNetwork() {
        // The value comes from the request headers map and is matched as a substring: "4G" gives
        // true, "WIFI" gives false.
        final String network = request.getHeaders().get("download_network_status_key");
        if (network == null) {
            return false;
        }
        return "2G3G4G5G".contains(network);
    }

    @Override
    public void run() {
        download();
    }
}
