/*
 * Checks WebViewActivity against a page served by the test backend. The url extra is loaded into
 * the WebView with JavaScript enabled, and the page title reaches the toolbar once the page
 * finishes. Links with another scheme are handed on as activity starts, and the toolbar's
 * navigation button finishes the activity.
 */
package com.xyz.universalaccelerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.gh.universalaccelerator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void itLoadsTheUrlTitlesTheToolbarAndHandsOtherLinksOn() throws Exception {
        String url = Device.backend() + "files/article.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Robolectric's WebView does not render: the page is fetched here and handed to the client
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The non-greedy group captures the text of the first title element. find must succeed
        // before group can be read, and the assertion makes a page without a title fail here.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page);
        assertTrue(title.find());
        // onPageFinished receives an anonymous WebView whose getTitle returns the served title, so
        // the activity's client reads the title from what it is given.
        WebView loaded = new WebView(activity) {
            @Override
            public String getTitle() {
                return title.group(1);
            }
        };
        // The client the activity installed is taken from the shadow and called directly.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(loaded, url);
        assertEquals(title.group(1), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        // The page's own url stays in the WebView (false). A custom-scheme url is consumed (true)
        // and started through the application, with the url as the intent's data.
        assertFalse(client.shouldOverrideUrlLoading(web, url));
        assertTrue(client.shouldOverrideUrlLoading(web, "mqqwpa://im/chat?uin=1"));
        Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?uin=1", other.getDataString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicking every ImageButton child reaches the navigation button without needing an id for
        // it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }
}
