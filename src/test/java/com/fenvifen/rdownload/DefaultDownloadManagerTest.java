/*
 * Runs DefaultDownloadManager end to end under Robolectric against a JDK HttpServer on a free
 * local port that serves one 200,000-byte body. The root handler records each Range header and can
 * stall a plain request halfway until release is counted down. That stall lets one test pause
 * mid-transfer and then inspect the resumed request. Further handlers answer a redirect with a
 * response that has no length. The manager is a process-wide singleton, so ids, listeners and
 * statuses from one test stay in it for the next.
 */
package com.fenvifen.rdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DefaultDownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] body = new byte[200_000];
    /**
     * Copy-on-write because the server thread appends while the test thread reads.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Volatile because the server's handler threads read it.
     */
    private volatile boolean holdHalf;
    private HttpServer server;
    private final DefaultDownloadManager manager = DefaultDownloadManager.getInstance();

    @Before
    public void startServer() throws Exception {
        // The pattern i*31 truncated to a byte makes misplaced bytes show up in comparisons; e.g.
        // i = 9 gives 279, stored as 23.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        // Port 0 lets the system pick a free port; later URLs read it back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // An absent header is recorded as the string "null".
            ranges.add(String.valueOf(range));
            // Strips every non-digit, so "bytes=100000-" gives start 100000; only an open-ended
            // single range parses this way.
            int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A ranged request gets 206 with the remaining length, e.g. 100,000 bytes for start
            // 100000.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                // Only a plain request stalls, so a resumed request carrying a Range header is
                // served at once.
                if (holdHalf && range == null) {
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    // Waits at most 10 s, then sends the second half anyway.
                    release.await(10, TimeUnit.SECONDS);
                    out.write(body, body.length / 2, body.length / 2);
                } else {
                    out.write(body, start, body.length - start);
                }
            } catch (Exception ignored) {
            }
        });
        // a redirect to a response with no length (chunked)
        server.createContext("/moved/", exchange -> {
            // Keeps the name after /moved/, so /moved/chunked.bin redirects to
            // /chunked/chunked.bin.
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + server.getAddress().getPort() + "/chunked/"
                    + exchange.getRequestURI().getPath().substring("/moved/".length()));
            // Length -1 sends the 302 with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/chunked/", exchange -> {
            // Length 0 makes the JDK server use chunked encoding, so the client sees no
            // Content-Length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Counting down here frees a handler that is still stalled, so stopping does not wait out
        // its 10 s.
        release.countDown();
        server.stop(0);
    }

    private DownloadRequest request(String name) {
        return request("", name);
    }

    private DownloadRequest request(String path, String name) {
        // The directory ends with a separator, and the file lands in the temporary folder under
        // the given name.
        return new DownloadRequestBuilder()
                .setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + path + name)
                .setFileName(name)
                .setDirectory(folder.getRoot().getPath() + File.separator)
                .build();
    }

    /**
     * Polls the condition, idling the main looper each round so callbacks posted to it run, and
     * fails after 20 s.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadsFileAndReportsProgressSizeAndCompletion() throws Exception {
        DownloadRequest request = request("whole.bin");
        // The id depends only on the URL, so listeners can be registered before download assigns
        // it to the request.
        String id = DownloadUtil.generateUniqueId(request.getUrl());
        List<Float> progress = new CopyOnWriteArrayList<>();
        manager.addProgressListener(id, progress::add);

        manager.download(request);
        // Waits for the final progress of 1 as well as the completed status, since both must be
        // seen.
        await(() -> manager.getStatus(id) == DownloadStatus.COMPLETED && progress.contains(1f));

        assertEquals(id, request.getId());
        assertArrayEquals(body, Files.readAllBytes(new File(folder.getRoot(), "whole.bin").toPath()));
        assertEquals(body.length, manager.getModel(id).getTotalBytes());
        assertEquals(body.length, manager.getModel(id).getDownloadedBytes());
    }

    @Test
    public void pausedDownloadResumesFromThePartialFile() throws Exception {
        holdHalf = true;
        DownloadRequest request = request("resumed.bin");
        manager.download(request);
        String id = request.getId();
        // Half the body means the server is now stalled in the middle of the plain request.
        await(() -> request.getDownloaded() >= body.length / 2);

        manager.pause(id);
        // Released after pausing, so the stalled response ends and the download thread can exit.
        release.countDown();
        // The file length is read only after no DownloadTask thread remains, so no write can still
        // land in it.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownloadTask));
        assertEquals(DownloadStatus.PAUSED, manager.getStatus(id));
        File file = new File(folder.getRoot(), "resumed.bin");
        long partial = file.length();
        // Strictly between empty and complete, proving a real partial file.
        assertTrue(partial > 0 && partial < body.length);

        manager.download(request);
        await(() -> manager.getStatus(id) == DownloadStatus.COMPLETED);

        // The last request must ask for the bytes from the partial file's length on, showing the
        // resume reused the file.
        assertEquals("bytes=" + partial + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aRedirectToAResponseWithNoLengthCompletesWithoutErrors() throws Exception {
        DownloadRequest request = request("moved/", "chunked.bin");
        String id = DownloadUtil.generateUniqueId(request.getUrl());
        List<DownloadStatus> statuses = new CopyOnWriteArrayList<>();
        List<DownloadError> errors = new CopyOnWriteArrayList<>();
        manager.addStatusListener(id, statuses::add);
        manager.addErrorListener(id, errors::add);

        manager.download(request);
        // Stops on either a completion or the first error, so a failing download ends the wait
        // early.
        await(() -> statuses.contains(DownloadStatus.COMPLETED) || !errors.isEmpty());

        // Comparing with an empty list prints any errors when it fails.
        assertEquals(List.of(), errors);
        assertArrayEquals(body, Files.readAllBytes(new File(folder.getRoot(), "chunked.bin").toPath()));
    }
}
