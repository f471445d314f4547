package com.dorvatia.love.modul.blindDateRecord;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.MainFrameHandler;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Blind date records: a guest sees the dates they sat in (the other guest, the matchmaker, the
 * result), not the others' dates; the matchmaker sees both guests of the dates they led.
 */
@RunWith(RobolectricTestRunner.class)
public class DateRecordTest extends WithStandInServer {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void signIn(State state, State.User u) {
        synchronized (state) {
            String token = state.login(u);
            UserSession.setAccount(u.id, u.nickName, token);
            UserSession.setSessionId(token);
        }
    }

    @Test
    public void guestsAndMatchmakersSeeTheirOwnDates() throws Exception {
        State.User zhao;
        State.User me;
        State.User han;
        State.User other;
        synchronized (server.state) {
            zhao = server.state.newUser("13800000041", "Zhao");
            me = server.state.newUser("13800000042", "Jun");
            han = server.state.newUser("13800000043", "Han");
            other = server.state.newUser("13800000044", "Ping");
        }
        MainFrameHandler area = server.area(MainFrameHandler.class);
        area.addDate(900001, zhao.id, me.id, han.id, 5);
        area.addDate(900002, zhao.id, other.id, han.id, 4);

        signIn(server.state, me);
        BlindDateRecordActivity guest = Robolectric.buildActivity(BlindDateRecordActivity.class).setup().get();
        final View mine = guest.getWindow().getDecorView();
        waitFor(() -> find(mine, "Han") != null);
        assertNotNull(find(mine, "Han"));
        assertNotNull(find(mine, "红娘 Zhao"));
        assertNotNull(find(mine, "牵手成功"));
        assertNull(find(mine, "Ping"));
        assertNull(find(mine, "互相心动"));

        signIn(server.state, zhao);
        MatchMakingRecordActivity matchmaker = Robolectric.buildActivity(MatchMakingRecordActivity.class).setup().get();
        final View led = matchmaker.getWindow().getDecorView();
        waitFor(() -> find(led, "Ping") != null && find(led, "Jun") != null);
        assertNotNull(find(led, "Ping"));
        assertNotNull(find(led, "Jun"));
        assertNotNull(find(led, "互相心动"));
    }
}
