package com.dorvatia.love.modul.me.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.browser.ui.BrowserActivity;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.stubserver.Json;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The task center row of the Me tab: it shows the task progress that the server computes from the
 * user's profile (an avatar and a declaration: two of five tasks), the bar and percentage whole
 * in the row, and opens the task page. A top time that ends later counts down each second, also
 * when it comes after the row's highlight has run.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest extends WithStandInServer {

    @Test
    public void rowShowsTheProgressAndOpensTheTaskPage() throws Exception {
        State.User me = ImTestUsers.user(server, "13800000075", "Dai", 1);
        me.userLogo = "http://upload.example/files/dai.png";
        me.extra.put("descp", "Likes hiking");
        long[] topUntil = {0};
        server.on("/cupid/recommend/user/getTopTime", req -> Json.ok(Json.map("kugouId", topUntil[0])));
        Activity main = MeScreensTest.meTab(me);
        TextView progress = main.findViewById(R.id.cp_main_me_task_center_progress_tv);
        ImTestUsers.waitFor(() -> "40".contentEquals(progress.getText()));
        // The row's height, as the Me tab sets it, holds the progress bar and its percentage whole.
        MainThread.idleFor(Duration.ofMillis(100));
        ProgressBar bar = main.findViewById(R.id.cp_main_me_task_center_progress_pb);
        assertTrue(bar.getHeight() >= bar.getMinHeight() && progress.getHeight() >= progress.getLineHeight());
        for (View v : new View[] {bar, progress}) {
            Rect shown = new Rect();
            assertTrue(v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight());
        }

        // the row's highlight has run; the top time the tab loads on its next showing counts down
        topUntil[0] = System.currentTimeMillis() / 1000 + 3600;
        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        main.findViewById(R.id.cp_main_bottom_tab_me).performClick();
        TextView tips = main.findViewById(R.id.cp_main_me_task_center_tips_tv);
        ImTestUsers.waitFor(() -> tips.getText().toString().startsWith("置顶剩余时间 "));
        String shown = tips.getText().toString();
        Thread.sleep(1100); // a second of the wall clock, which the count reads, and of the main thread's
        MainThread.idleFor(Duration.ofMillis(1100));
        assertNotEquals(shown, tips.getText().toString());

        main.findViewById(R.id.cp_main_me_task_center_layout).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getDataString(), page.getDataString().startsWith(ApiEndpoints.USER_TASK_MALE_URL));

        // the screen made anew (its tab destroyed): the old tab's count ticks no more
        main.recreate();
        MainThread.idleFor(Duration.ofMillis(1100));
    }
}
