/*
 * Opens the browser on the app's about page and taps the top bar's more button to open the page
 * menu. It then taps the menu's share entry, finds the copy-link cell in the share dialog's grid
 * by its label, taps it, and checks that the clipboard holds the page address.
 */
package com.dorvatia.love.common.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.core.network.api.ApiEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The browser's page menu (the top bar's more button) opens, and its 分享 offers the page in the
 * app's share panel: its 复制链接 puts the page's address on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest extends WithStandInServer {

    @Test
    public void theMenuSharesThePage() {
        Application app = RuntimeEnvironment.getApplication();
        String page = ApiEndpoints.ABOUT_URL;
        Intent intent = new Intent(app, BrowserActivity.class).setData(Uri.parse(page));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        // The more button is taken to be the first child of the top bar's right-hand layout, so a
        // change in that layout's order would click a different view.
        browser.getTopBar().getTopRightLayout().getChildAt(0).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Lets the popup's posted tasks finish before its content is clicked; MainThread.idleFor
        // also gets past tasks that keep posting themselves, which Robolectric's own idle would
        // never finish.
        MainThread.idleFor(Duration.ofSeconds(1));
        menu.getContentView().findViewById(R.id.share_layout).performClick();

        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        ViewGroup grid = share.findViewById(R.id.fa_gridlayout);
        View copy = null;
        // The cell is matched by its shown label against the string resource, so the grid's order
        // does not matter; if no label matches, copy stays null and the click below throws.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.fa_share_text);
            if (name.getText().toString().equals(browser.getString(R.string.fa_share_title_copy_link))) {
                copy = grid.getChildAt(i);
            }
        }
        MainThread.idleFor(Duration.ofSeconds(1));
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clip item's text must equal the address the browser was opened with.
        assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
