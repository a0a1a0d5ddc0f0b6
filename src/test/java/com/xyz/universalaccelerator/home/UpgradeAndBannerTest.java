package com.xyz.universalaccelerator.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.gh.universalaccelerator.R;
import com.xyz.common.view.UpdateDialogFragment;
import com.xyz.universalaccelerator.App;
import com.xyz.universalaccelerator.Device;
import com.xyz.universalaccelerator.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class UpgradeAndBannerTest {

    @Before
    public void phone() throws Exception {
        Device.start();
        Device.installApp("com.example.notes", "随手记", null);
    }

    private static UpdateDialogFragment updateDialog(HomeActivity home) {
        return (UpdateDialogFragment) home.getSupportFragmentManager().findFragmentByTag("update_dialog");
    }

    @Test
    public void aNewerReleaseIsDownloadedAndItsInstallIntentFired() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity turned = controller.get();
        assertTrue(Device.idleUntil(() -> updateDialog(turned) != null && updateDialog(turned).getDialog() != null));
        // turned: the dialog the system restores closes, and the new screen shows its own
        HomeActivity home = controller.recreate().get();
        assertTrue(Device.idleUntil(() -> updateDialog(home) != null && updateDialog(home).getDialog() != null));
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UpdateDialogFragment).count());
        UpdateDialogFragment dialog = updateDialog(home);
        assertEquals("发现新版本 V2.2.0", dialog.versionTv.getText().toString());

        // back in the dialog is the home screen's back
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", Device.toast());

        List<String> buttonTexts = new ArrayList<>();
        dialog.downloadTv.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                buttonTexts.add(s.toString());
            }
        });
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
        dialog.downloadTv.performClick();
        assertTrue(Device.idleUntil(() -> "立即安装".contentEquals(dialog.downloadTv.getText())));

        assertTrue(buttonTexts.stream().anyMatch(text -> text.matches("下载中 \\d+%")));
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(notifications.getNotificationChannel("zbox_update") != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        String name = install.getData().getLastPathSegment();
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "download/" + name);
        assertEquals(171 * 1024, apk.length(), 1024);
    }

    @Test
    public void theServedSettingGivesTheBannersAndNoDialogWithoutANewerRelease() throws Exception {
        App.version = "2.2.0";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_apps_list);
        assertTrue(Device.idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.looping_viewpager) != null
                && ((ViewGroup) list.getChildAt(0).findViewById(R.id.looping_viewpager)).getChildCount() >= 2));
        assertTrue(Device.row(list, "Example Racing") != null);
        assertNull(updateDialog(home));

        LoopingViewPager pager = list.getChildAt(0).findViewById(R.id.looping_viewpager);
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.banner_iv).performClick();
            opened.add(shadowOf(home).getNextStartedActivity());
        }
        String base = System.getProperty("uacc.api.url");
        assertTrue(opened.stream().anyMatch(intent -> WebViewActivity.class.getName().equals(intent.getComponent().getClassName())
                && (base + "files/article.html").equals(intent.getStringExtra("url"))));
        assertTrue(opened.stream().anyMatch(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction())
                && (base + "files/game-two.apk").equals(((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString())));
    }
}
