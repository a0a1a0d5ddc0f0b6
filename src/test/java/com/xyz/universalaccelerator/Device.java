package com.xyz.universalaccelerator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The phone's side of the tests and the start under Robolectric: the backend stand-in, installed
 * apps, and waiting for the main looper and the app's background threads.
 */
public final class Device {
    private static Process backend;

    private Device() {
    }

    /**
     * Starts stubs/backend once per JVM on the port the app's base URL names, and waits for it.
     */
    public static synchronized String backend() throws Exception {
        String port = System.getProperty("backend.port", "18765");
        String url = "http://127.0.0.1:" + port + "/";
        if (backend == null) {
            File received = new File("target/backend-received");
            backend = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duacc.backend.rate=512",
                    "stubs/backend/Backend.java", port, "stubs/backend", received.getPath())
                    .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
            long end = System.currentTimeMillis() + 30_000;
            while (!answers(url + "files/article.html")) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("backend did not start");
                Thread.sleep(100);
            }
        }
        return url;
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Installs a user app whose APK is a real file (a manifest, code, resources and signature
     * entries), signed by a developer certificate. applicationClass may be null.
     */
    public static PackageInfo installApp(String packageName, String label, String applicationClass) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "uacc-apks");
        dir.mkdirs();
        File apk = new File(dir, packageName + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : new String[]{"AndroidManifest.xml", "classes.dex", "resources.arsc",
                    "META-INF/MANIFEST.MF", "META-INF/CERT.SF", "META-INF/CERT.RSA"}) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write((packageName + " " + entry + "\n").repeat(200).getBytes());
                zip.closeEntry();
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.versionCode = 1;
        info.signatures = developerSignature();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.className = applicationClass;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * A phone as the app finds it at its start: the backend stand-in runs, the app is installed
     * signed (as on a phone), and it holds the permissions the splash asks for.
     */
    public static void start() throws Exception {
        backend();
        String self = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(self).signatures = developerSignature();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The phone is on a 4G mobile network, not on Wi-Fi.
     */
    public static void useMobileNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    private static Signature[] developerSignature() throws Exception {
        try (InputStream cert = Device.class.getResourceAsStream("/developer-cert.der")) {
            return new Signature[]{new Signature(cert.readAllBytes())};
        }
    }

    /**
     * Robolectric records the services the app starts; this runs them, in order, as the system would.
     */
    public static void runStartedServices() throws Exception {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
        }
    }

    /**
     * Runs the main looper, giving the app's background threads time, until done or 20 s pass.
     */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The row of the list whose name view shows name, or null when none is laid out.
     */
    public static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(com.gh.universalaccelerator.R.id.tv_game_name);
            if (nameView != null && name.contentEquals(nameView.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * The text of the latest toast, whether set as text or shown in its own view.
     */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && ShadowToast.getLatestToast() != null) text = texts(ShadowToast.getLatestToast().getView()).get(0);
        return text;
    }

    /**
     * The texts of the visible text views under root, in drawing order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
