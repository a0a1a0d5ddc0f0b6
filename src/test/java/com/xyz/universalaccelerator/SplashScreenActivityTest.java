/*
 * Checks SplashScreenActivity's start-up. With its permissions available, it waits about a second,
 * then opens home and finishes. When the permission request with code 30001 comes back denied, it
 * shows a dialog. The dialog's positive button either asks again or opens this app's system
 * settings page, depending on whether the system would still show a rationale. PERMISSIONS is the
 * set of permissions each faked result is reported for, and each test builds its own splash.
 */
package com.xyz.universalaccelerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.gh.universalaccelerator.R;
import com.xyz.universalaccelerator.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * The order lines up with the denied array in the refusal test, one PERMISSION_DENIED per
     * entry.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void withThePermissionsItOpensHomeAfterASecond() throws Exception {
        Device.start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // Nothing has started 900 ms in, and 200 ms more (1100 in all) is enough, so the splash
        // delay lies between the two.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedItOffersRetryOrTheSettings() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // asked again later: retry asks once more
        for (String permission : PERMISSIONS) shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // onRequestPermissionsResult is called directly with all three denied. With every
        // rationale flag true, the denial leads to the retry dialog.
        splash.onRequestPermissionsResult(30001, PERMISSIONS, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("重试", ((TextView) dialog.findViewById(R.id.dialog_positive)).getText().toString());
        shadowOf(splash).getLastRequestedPermission();
        dialog.findViewById(R.id.dialog_positive).performClick();
        // Clicking retry must issue a fresh request with the same code 30001, so a second denial
        // is handled by the same callback.
        assertEquals(30001, shadowOf(splash).getLastRequestedPermission().requestCode);

        // "don't ask again": the settings page of this app
        for (String permission : PERMISSIONS) shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        // With every rationale flag false, the system would no longer prompt, so the same denial
        // leads to the settings dialog instead.
        splash.onRequestPermissionsResult(30001, PERMISSIONS, denied);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("去设置", ((TextView) dialog.findViewById(R.id.dialog_positive)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own package through a package: URI.
        assertEquals("package:com.gh.universalaccelerator", settings.getDataString());

        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative)).performClick();
        // The negative button of the settings dialog gives up and finishes the splash.
        assertTrue(splash.isFinishing());
    }
}
