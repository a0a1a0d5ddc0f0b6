package com.xyz.universalaccelerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xyz.common.feedback.FeedbackActivity;
import com.xyz.universalaccelerator.home.HomeActivity;
import com.xyz.universalaccelerator.taskdetail.ListTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkProxyActivityTest {

    private static LinkProxyActivity open(String link) {
        return Robolectric.buildActivity(LinkProxyActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void coldLinksGoThroughTheSplashWhichOpensHomeWithTheTargetAbove() throws Exception {
        Device.start();
        // The query has a non-ASCII value, an upper-case TRUE that must still read as boolean
        // true, and an empty value that must not become an extra at all.
        LinkProxyActivity proxy = open("uacc://feedback?gameName=极速赛车&auto=TRUE&empty=");
        assertTrue(proxy.isFinishing());
        Intent splash = shadowOf(proxy).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), target(splash));
        // The feedback host reaches the splash as the intent type intent_feedback, and the other
        // parameters travel beside it.
        assertEquals("intent_feedback", splash.getStringExtra("intent_type"));
        assertTrue(splash.getBooleanExtra("auto", false));
        assertTrue(!splash.hasExtra("empty"));

        SplashScreenActivity splashScreen = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        // Advancing the main looper 1100 ms passes the splash delay, which
        // SplashScreenActivityTest bounds between 900 and 1100 ms, so both follow-up starts have
        // been issued.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent first = shadowOf(splashScreen).getNextStartedActivity();
        Intent second = shadowOf(splashScreen).getNextStartedActivity();
        // The two starts are not required to come in a set order: whichever one names
        // FeedbackActivity is the target, and the other must be home.
        Intent feedback = FeedbackActivity.class.getName().equals(target(first)) ? first : second;
        assertEquals(HomeActivity.class.getName(), target(feedback == first ? second : first));
        assertEquals(FeedbackActivity.class.getName(), target(feedback));
        assertEquals("极速赛车", feedback.getStringExtra("gameName"));
    }

    @Test
    public void warmLinksOpenOverHomeAndHomeAndBareLinksAreHandled() {
        // A fake running task whose base activity is HomeActivity makes the proxy treat the app as
        // already open, so the links below skip the splash.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), HomeActivity.class);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(List.of(task));

        Intent tasks = shadowOf(open("uacc://task?tab=1&fresh=false")).getNextStartedActivity();
        assertEquals(ListTaskActivity.class.getName(), target(tasks));
        assertEquals("1", tasks.getStringExtra("tab"));
        // Because the default passed is true, the check fails both when the extra is missing and
        // when it is stored in a form getBooleanExtra cannot read as false.
        assertTrue(tasks.hasExtra("fresh") && !tasks.getBooleanExtra("fresh", true));

        // A link with only the home host resolves to HomeActivity itself.
        assertEquals(HomeActivity.class.getName(), target(shadowOf(open("uacc://home")).getNextStartedActivity()));

        // Built with no intent, the proxy has no link to route and still finishes.
        LinkProxyActivity bare = Robolectric.buildActivity(LinkProxyActivity.class).setup().get();
        assertTrue(bare.isFinishing());
    }
}
