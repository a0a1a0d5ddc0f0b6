package com.xyz.universalaccelerator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gh.universalaccelerator.R;
import com.xyz.universalaccelerator.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app as a phone would, under Robolectric. Not a test (the default test run
 * leaves it out); start.sh runs it. It installs a few apps, grants the permissions the splash asks
 * for, launches the launcher activity, follows it into the home screen, writes what the screen
 * shows to target/home.txt and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.start();
        Device.installApp("com.example.racing", "极速赛车", null);
        Device.installApp("com.example.puzzle", "方块消除", null);
        Device.installApp("com.example.notes", "随手记", null);
        Device.installApp("com.example.cards", "卡牌对战", "com.gh.shell.ProxyApplication");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        Device.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        List<String> report = new ArrayList<>();
        report.add("Splash opened: " + next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_apps_list);
        Device.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        // time for the icons and banner images to load
        long imagesLoaded = System.currentTimeMillis() + 3000;
        Device.idleUntil(() -> System.currentTimeMillis() > imagesLoaded);
        View screen = home.getWindow().getDecorView();
        report.add("Home screen shows:");
        for (String text : Device.texts(screen)) report.add("  " + text);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // the first draw starts the images' fade-in, which has ended by the second
        screen.draw(new Canvas(bitmap));
        long faded = System.currentTimeMillis() + 1000;
        Device.idleUntil(() -> System.currentTimeMillis() > faded);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        report.add("Saved " + png.getAbsolutePath());
        Files.write(new File("target/home.txt").toPath(), report);
    }
}
