package com.dorvatia.love.modul.me.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.base.CustomTopBar;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The declaration from 我的资料: its save button shows, the text is saved on the server and
 * 我的资料 shows it, also after the profile is read back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclarationTest extends WithStandInServer {

    @Test
    public void savedDeclarationIsShownInMyProfile() throws Exception {
        State.User me = ImTestUsers.user(server, "13800000073", "Bea", 0);
        Activity main = MeScreensTest.meTab(me);
        main.findViewById(R.id.cp_main_me_user_ext_info_layout).performClick();
        Activity info = MeScreensTest.open(main);
        info.findViewById(R.id.cp_update_user_info_declaration_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        Activity page = FromAppStart.open(asked.intent);
        View save = ((CustomTopBar) page.findViewById(R.id.fa_top_bar_layout)).getTopRightLayout().getChildAt(0);
        assertTrue(save.getWidth() > 0);

        ((EditText) page.findViewById(R.id.cp_update_declaration_et)).setText("Walks by the sea");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the save button takes one click a second
        save.performClick();
        ImTestUsers.waitFor(page::isFinishing);
        assertEquals("Walks by the sea", me.extra.get("descp"));
        shadowOf(info).receiveResult(asked.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ImTestUsers.waitFor(() -> "Walks by the sea".equals(UserSession.getCurrentUser().getDeclaration()));

        info.finish();
        main.findViewById(R.id.cp_main_me_user_ext_info_layout).performClick();
        Activity again = MeScreensTest.open(main);
        assertEquals("Walks by the sea",
                ((TextView) again.findViewById(R.id.cp_update_user_info_declaration_tv)).getText().toString());
    }
}
