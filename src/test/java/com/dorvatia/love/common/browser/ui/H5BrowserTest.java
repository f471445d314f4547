/*
 * Fetches the FAQ page straight from the test server to confirm that its script calls the bridge.
 * It then opens the page in BrowserActivity and calls the bridge object registered under the name
 * "external" by reflection, as the page's script would. Each answer is read back as the last URL
 * the WebView loaded, a javascript: URL that names the callback. A second test gives the chrome
 * client two geolocation prompts and records the allow flag each one gets.
 */
package com.dorvatia.love.common.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.core.network.api.ApiEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The browser opens an H5 page of the stand-in; the page's calls into the app's bridge
 * ("external.callDorvatia", as its script makes them) reach the bridge's handlers and their
 * answers come back to the page's callback functions; a command the app doesn't know is answered
 * as such. Only the app's own pages are given the location.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BrowserTest extends WithStandInServer {

    @Test
    public void pageCallsReachTheBridgeAndTheAnswersComeBack() throws Exception {
        String page = ApiEndpoints.FAQ_URL;
        String html = fetch(page);
        // The HTML is passed as the assertion message, so a failure shows what the server sent.
        assertTrue(html, html.contains("external.callDorvatia(msg)"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).setData(Uri.parse(page));
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        // The fa_webview view may wrap the WebView rather than be one, so the tree under it is
        // searched.
        WebView web = findWebView(browser.get().findViewById(R.id.fa_webview));
        assertNotNull(web);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        Object external = shadowOf(web).getJavascriptInterface("external");
        Method call = external.getClass().getMethod("callDorvatia", String.class);
        // Command 410 with callback onLogin. The main queue is drained before the URL is read, so
        // an answer posted to the main thread has already run.
        call.invoke(external, "{\"cmd\":410,\"jsonStr\":{},\"callback\":\"onLogin\"}");
        MainThread.idle();
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:") && answer.contains("onLogin") && answer.contains("status"));

        // No handler knows this command number, yet its answer must still reach the given callback
        // and carry NO_CMD_FOUND.
        call.invoke(external, "{\"cmd\":98765,\"jsonStr\":{},\"callback\":\"onUnknown\"}");
        MainThread.idle();
        String unknown = shadowOf(web).getLastLoadedUrl();
        assertTrue(unknown, unknown.contains("onUnknown") && unknown.contains("NO_CMD_FOUND"));
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheLocation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).setData(Uri.parse(ApiEndpoints.FAQ_URL));
        WebView web = findWebView(Robolectric.buildActivity(BrowserActivity.class, intent).setup().get().findViewById(R.id.fa_webview));
        List<Boolean> allowed = new ArrayList<>();
        GeolocationPermissions.Callback answer = (origin, allow, retain) -> allowed.add(allow);
        // The first origin must be allowed and the second refused, so the flags read true, then
        // false. No idle happens between the prompts and the check, so both answers must be given
        // synchronously.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.example/", answer);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://other.test/", answer);
        assertEquals(Arrays.asList(true, false), allowed);
    }

    /**
     * Depth-first search that returns the view itself if it is a WebView, otherwise the first
     * WebView found in child order, or null when there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole body in 4096-byte chunks until read returns -1 and decodes it as UTF-8;
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
