/*
 * Opens the app's BrowserActivity on a page and calls the JavaScript interface it registers as
 * external directly from Java, as a page script would. The first test checks that a non-JSON
 * message starts nothing while command 10043 starts the partner-conditions screen and finishes the
 * page. The second compares command 101's answer for one of the app's URLs and a foreign one: the
 * first contains the login field, the second is empty.
 */
package com.dorvatia.love.modul.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.browser.ui.BrowserActivity;
import com.dorvatia.love.modul.me.ui.UpdateMakeFriendConditionActivity;
import com.zaltatro.common.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page of the app's browser calls the app (window.external.callDorvatia): command 10043 opens
 * the partner conditions and closes the page; a message that is no JSON command opens nothing.
 * Command 101 answers the login status to the app's own pages only.
 */
@RunWith(RobolectricTestRunner.class)
public class H5CommandTest extends WithStandInServer {

    /** The system web view inside the app's web view wrappers. */
    private static WebView webView(View v) {
        // Depth-first search that returns the first WebView met, the root included; null when the
        // tree holds none.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageCommandOpensThePartnerConditions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.openBrowserWithOptions(app, "https://m.example/cterm/cupid/m/views/task.html", "", true, false, true);
        // The browser is started from the application context, so its intent is taken from the
        // application's shadow and then used to build the activity.
        Intent open = shadowOf(app).getNextStartedActivity();
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        // Drains work posted to the main looper before the interface is looked up.
        MainThread.idle();
        JavascriptMessageHelper.JavaWebExternal external =
            (JavascriptMessageHelper.JavaWebExternal) shadowOf(webView(page.getWebView())).getJavascriptInterface("external");
        assertNotNull(external);

        // A plain string must be ignored: the next assertion expects no activity started.
        external.callDorvatia("not a command");
        MainThread.idle();
        assertNull(shadowOf(page).getNextStartedActivity());

        external.callDorvatia("{\"cmd\":10043}");
        MainThread.idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UpdateMakeFriendConditionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheLoginStatus() throws Exception {
        assertTrue(loginStatusOf("https://m.example/cterm/cupid/m/views/task.html").contains("kugouID"));
        assertEquals("", loginStatusOf("https://other.test/page.html"));
    }

    /** What command 101 answers a page that the browser has started to load. */
    private static String loginStatusOf(String url) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).setData(Uri.parse(url));
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        WebView web = webView(page.getWebView());
        // Robolectric's WebView loads nothing, so onPageStarted is called by hand on the
        // registered client; the URL passed is the page command 101 then answers.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        MainThread.idle();
        // Command 101 is called with an empty JSON object and its answer string is returned as it
        // comes.
        return ((JavascriptMessageHelper.JavaWebExternal) shadowOf(web).getJavascriptInterface("external")).superCall(101, "{}");
    }
}
