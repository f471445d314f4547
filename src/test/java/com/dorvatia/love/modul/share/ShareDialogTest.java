/*
 * Opens the ShareDialog on a bare activity with an entity that has a title and link. It reads the
 * label of each item in the dialog's grid and checks the order of the first three items. Then it
 * clicks the item whose label is the copy-link string and reads the system clipboard.
 */
package com.dorvatia.love.modul.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The share dialog offers WeChat friends, WeChat moments, QQ and copy link; copying puts the link
 * on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void copyLinkPutsTheLinkOnTheClipboard() {
        FragmentActivity room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareEntity entity = new ShareEntity();
        entity.title = "来相亲吧";
        entity.link = "https://m.example/cterm/cupid/m/views/share.html?room=7";
        ShareDialog share = new ShareDialog(room);
        share.setShareEntity(entity);
        share.show();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Each grid child holds a label view; the copy item is found by matching that label with
        // the resource string, not by its position.
        ViewGroup grid = shown.findViewById(R.id.fa_gridlayout);
        List<String> names = new ArrayList<>();
        View copy = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            String name = ((TextView) item.findViewById(R.id.fa_share_text)).getText().toString();
            names.add(name);
            if (name.equals(room.getString(R.string.fa_share_title_copy_link))) {
                copy = item;
            }
        }
        // Exactly four items; the copy item is the one left after the three checked by position.
        assertEquals(4, names.size());
        assertEquals(room.getString(R.string.fa_share_title_wechat), names.get(0));
        assertEquals(room.getString(R.string.fa_share_title_timeline), names.get(1));
        assertEquals(room.getString(R.string.fa_share_title_qq), names.get(2));

        // One second of looper time passes before the click.
        MainThread.idleFor(Duration.ofSeconds(1));
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clip item holds exactly the entity's link.
        assertEquals(entity.link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
