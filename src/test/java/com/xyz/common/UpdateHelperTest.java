/*
 * Checks that UpdateHelper.downloadNbZip on Wi-Fi gets past dropped connections. A local server
 * closes the first two requests without a response and serves 1000 bytes on the third, and the
 * test waits for progress to reach 1. The shadows report a connected Wi-Fi network and ample
 * external storage.
 */
package com.xyz.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.xyz.universalaccelerator.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aShellDownloadWhoseConnectionDropsIsRetriedOnWifi() throws Exception {
        // the client itself sends a dropped request once more: the server drops both
        AtomicInteger requests = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counts every request, repeats included, so only the third gets a body.
            if (requests.incrementAndGet() <= 2) {
                // Closing before any headers drops the connection at the client.
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, 1000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1000]);
            }
        });
        server.start();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes Wi-Fi the connected network, the condition under which the download is retried.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Registers 100,000 blocks as total, free and available for external storage, so storage
        // reports plenty of room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);

        List<Float> progress = new CopyOnWriteArrayList<>();
        // Errors are ignored; the test judges only by progress.
        UpdateHelper.downloadNbZip("http://127.0.0.1:" + server.getAddress().getPort() + "/shell.zip", "shell.zip",
                progress::add, error -> { });
        // idleUntil runs the main looper for up to 20 s, failing if progress never reaches 1.
        assertTrue(Device.idleUntil(() -> progress.contains(1f)));
    }
}
