/*
 * Starts the app the way the launcher would and checks that it opens MainActivity with no action
 * bar, in full screen. It then checks the WebView the activity shows: JavaScript is on, its client
 * is AssetWebViewClient, and it loaded the virtual-host root. Finally it asks that client for the
 * root URL to confirm the bundled page mentions the app name.
 */
package com.cydetia.rocketfoundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheBundledPageFullScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry; if there were none, this would be null and
        // the next line would throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Runs the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNull(activity.getActionBar());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // setContentView puts the WebView as the first child of the content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getWebViewClient() instanceof AssetWebViewClient);
        String url = "https://" + app.getString(R.string.virtual_host) + "/";
        // The shadow records the URL passed to loadUrl without fetching anything.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The test WebView loads nothing, so the page is fetched by calling the client directly.
        WebResourceResponse page = webView.getWebViewClient()
                .shouldInterceptRequest(webView, AssetWebViewClientTest.request(url));
        assertEquals("text/html", page.getMimeType());
        String html = AssetWebViewClientTest.text(page);
        assertTrue(html.contains(app.getString(R.string.app_name)));
        // Prints the served page to the test output.
        System.out.println("MainActivity loaded " + url + ":\n" + html);
    }
}
