/*
 * Package-manager helpers. They list installed non-system packages other than this app, check
 * whether a package is present, read a package's signing public key and compare it with a fixed
 * value, and build intents to install an APK, uninstall a package or launch an app. For the
 * signature check, getPublicKey loads the first signature, parses it as an X.509 certificate
 * through parseCertificate and returns the key's string form.
 */
package com.xyz.common.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.fenvifen.utils.Utils;
import com.xyz.universalaccelerator.App;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    //获取用户安装的APP
    public static ArrayList<String> getUserPackages(Context context) {
        ArrayList<String> packageNames = new ArrayList<>();
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            //非系统程序
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // The app's own package is left out, so the list holds only other user-installed
                // apps, in the order getInstalledPackages returns them.
                if (!context.getPackageName().equals(packageInfo.packageName)) {
                    packageNames.add(packageInfo.packageName);
                }
            }
        }
        return packageNames;
    }

    /**
     * Returns the public key's string form and the serial number in decimal. If the bytes are not
     * a valid certificate it returns null, because the exception is caught and only printed.
     */
    private static String[] parseCertificate(byte[] blob) {
        X509Certificate cert = null;
        String[] parseData = null;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bin = new ByteArrayInputStream(blob);
            cert = (X509Certificate) certFactory.generateCertificate(bin);
            parseData = new String[]{cert.getPublicKey().toString(), cert.getSerialNumber().toString()};
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return parseData;
    }

    /**
     * True only when the string form of the package's first signing key equals the fixed string
     * below exactly. If getPublicKey returns null, equals treats it as a mismatch.
     */
    public static boolean isSignatureMatching(Context context, String packageNmae) {
        String pubKey="OpenSSLRSAPublicKey{modulus=a8c4bb5748fec8d5c35db1a7a182d41ba4721a91131a417330af79ef4ddb43f9fa0ff4907b0a613bfe152de0ed8fc1b2e6f94a908aa98a5f7adc1ce814ba7ec919d75d9910bdfd8649b4789da6a90ffb61f0d23ac4f828a78fcd0d6f6120c1c43c1f87f7498a89eb40ca8e32dfc2f9d5c10d612b95192870223674e241e53305abf320d7eed76ded398778576e4db7b17b3bc6a792f13de5e43a6a5fae4276c73e6990ce97f68dff0ec16fc9594f175c8d49cd0d7877340d9de60942ca0efc737e50b6c295dfe0713e4532b4e810e1ea11b702b4a27753e41559cbceb247e7f044ec4e3ab2e8bccd8b9fd71286e63307550bcde86deee95adb8133076269135b,publicExponent=10001}";
        return pubKey.equals(getPublicKey(context, packageNmae));

    }

    /**
     * A null or empty name returns false without querying. Otherwise the name is looked up in
     * getUserPackages, so system packages and this app itself count as not installed.
     */
    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;

        ArrayList<String> packageList = getUserPackages(App.getInstance().getApplicationContext());
        return packageList.contains(packageName);
    }

    public static String getPublicKey(Context context, String packageName) {

        try {

            // The signatures array is filled in only when GET_SIGNATURES is requested, and only
            // its first entry is examined.
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            String[] parseData = parseCertificate(cert);
            return parseData[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package is not found.
        return null;
    }

    public static ArrayList<String> getUserPackageNames(Context context) {
        ArrayList<String> packageNames = new ArrayList<>();
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            //非系统程序
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (!context.getPackageName().equals(packageInfo.packageName)) {
                    packageNames.add(packageInfo.packageName);
                }
            }
        }
        return packageNames;
    }

    /**
     * From Android N on, the APK is passed as a FileProvider content URI with read permission
     * granted to the installer, because file URIs handed to other apps are rejected there. Older
     * versions use a plain file URI.
     */
    public static Intent createInstallIntent(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 针对N适配，根据版本判断进行不同的适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Uri uri = FileProvider.getUriForFile(context,"com.gh.universalaccelerator",new File(apkPath));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else{
            Uri uri = Uri.fromFile(new File(apkPath));
            // Starting an activity from a non-activity context needs NEW_TASK. The N+ branch adds
            // it in every case.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        return intent;
    }

    public static Intent createUninstallIntent(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DELETE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The data URI takes the form package:<name>, for example package:com.example.app.
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent;
        Context packageContext = context.getApplicationContext();
        try {
            // A null result means the package has no launch activity. It gets the same failure
            // message as a thrown exception.
            intent = packageContext.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (null != intent) {
                context.startActivity(intent);
            } else {
                Utils.toast(context, "启动失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.toast(context, "启动失败");
        }
    }

}
