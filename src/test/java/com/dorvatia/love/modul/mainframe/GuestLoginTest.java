/*
 * Walks a guest through the main screen from app start. Before login the recommend gallery already
 * has cards; after a login by code it holds only the two men. The message tab then lists a chat
 * sent before login and one sent after, each titled with the sender's nickname, and the tab's red
 * dot reads 2. Back on Home, a real touch on the front card's greet button must start
 * C2CChatActivity. The second test logs out and taps the date tab: LoginActivity starts while the
 * pager stays on its first page.
 */
package com.dorvatia.love.modul.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.chat.c2c.C2CChatActivity;
import com.dorvatia.love.modul.chat.conversation.ConversationPreviewAdapter;
import com.dorvatia.love.modul.mainframe.banner.RecommendCardAdapter;
import com.dorvatia.love.modul.mainframe.entity.HomePageListInfo;
import com.dorvatia.love.modul.mainframe.ui.message.InnerMessageFragment;
import com.dorvatia.love.modul.user.ui.LoginActivity;
import com.dorvatia.love.modul.user.ui.LoginScreens;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A guest logs in by code from the main frame: Home now shows her the users of the other sex;
 * the message tab shows the chat a user sent her before, then a new sender's first message,
 * each under the sender's name, with the count on the 消息 red dot; a greeting opens the chat,
 * not the phone binding. A guest's tap on a tab that needs the login shows the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest extends WithStandInServer {

    @Test
    public void aGuestLoggedInByCodeGetsHerCardsAndMessages() throws Exception {
        State.User me = server.state.newUser("13800000054", "Me");
        // She is set to 2, the two men are made with 1, and one more user is made with 2. Home
        // after login should then show only the men.
        me.sex = 2;
        State.User lin = ImTestUsers.user(server, "13800000055", "Lin", 1);
        State.User bo = ImTestUsers.user(server, "13800000056", "Bo", 1);
        ImTestUsers.user(server, "13800000057", "Ann", 2);
        // This message is sent before she logs in, so the message list must pick it up as history.
        ImTestUsers.sendText(String.valueOf(lin.id), ImTestUsers.imLogin(lin), "C2C", String.valueOf(me.id),
                "{\"content\":\"hi\",\"bizId\":0}");

        FragmentActivity main = (FragmentActivity) FromAppStart.mainScreen();
        Gallery cards = main.findViewById(R.id.cp_recommend_card_container).findViewById(R.id.fx_banner_gallery);
        // Waits for the guest's cards first, so the wait after login sees the list replaced rather
        // than its first load.
        ImTestUsers.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 2);
        LoginScreens.loggedInByCode(server, me.phone);

        // getCount() stays above 2 while getItems() holds exactly the two men, so the count is not
        // the number of users.
        ImTestUsers.waitFor(() -> cards.getAdapter().getCount() > 2 && ((RecommendCardAdapter) cards.getAdapter()).getItems().size() == 2);
        Set<Long> shown = new HashSet<>();
        for (HomePageListInfo.HomePageListEntity card : ((RecommendCardAdapter) cards.getAdapter()).getItems()) {
            shown.add(card.kugouId);
        }
        // Compared as sets, so the card order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(lin.id, bo.id)), shown);

        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        ConversationPreviewAdapter chats = null;
        // The message fragment sits inside a tab fragment's child manager, so both levels are
        // searched.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment inner : f.getChildFragmentManager().getFragments()) {
                if (inner instanceof InnerMessageFragment) {
                    chats = (ConversationPreviewAdapter) ((RecyclerView) inner.getView().findViewById(R.id.fa_recyclerview)).getAdapter();
                }
            }
        }
        TextView dot = main.findViewById(R.id.cp_main_bottom_tab_message).findViewById(R.id.cp_tab_red_dot);
        // The first pass checks the chat sent before login. The second pass first sends a new
        // message from the second man, then waits for his row.
        for (State.User sender : new State.User[] {lin, bo}) {
            if (sender == bo) {
                ImTestUsers.sendText(String.valueOf(bo.id), ImTestUsers.imLogin(bo), "C2C", String.valueOf(me.id),
                        "{\"content\":\"hello\",\"bizId\":0}");
            }
            // Copied into effectively final locals so the lambdas below can use them.
            ConversationPreviewAdapter list = chats;
            String id = String.valueOf(sender.id);
            ImTestUsers.waitFor(() -> list.indexOfUser(id) >= 0);
            assertEquals(sender.nickName, list.getItems().get(list.indexOfUser(id)).getTitle());
        }
        assertEquals(View.VISIBLE, dot.getVisibility());
        // One unread message from each of the two senders gives 2.
        assertEquals("2", dot.getText().toString());

        main.findViewById(R.id.cp_main_bottom_tab_home).performClick();
        // Gives Home 1100 ms of looper time to settle after the tab switch, before the card is
        // touched.
        MainThread.idleFor(Duration.ofMillis(1100));
        // A finger on the front card's 打招呼, which the card shows whole.
        View greet = cards.getSelectedView().findViewById(R.id.greet_btn);
        Rect onScreen = new Rect();
        // The button must be shown in full, so the touch at its centre lands on it.
        assertTrue(greet.getGlobalVisibleRect(onScreen) && onScreen.height() == greet.getHeight());
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the button's centre go through the decor view, so the gallery routes them
        // as a finger's touch instead of receiving a direct performClick.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, onScreen.exactCenterX(), onScreen.exactCenterY(), 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, onScreen.exactCenterX(), onScreen.exactCenterY(), 0));
        Intent next = null;
        // Polls up to 2400 times with 25 ms sleeps, about a minute, since the chat may start only
        // after later main-thread work.
        for (int i = 0; i < 2400 && next == null; i++) {
            Thread.sleep(25);
            MainThread.idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(C2CChatActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A guest's tap on a tab that needs the login shows the login screen; Home stays. */
    @Test
    public void aGuestTappingATabIsShownTheLogin() throws Exception {
        // Logging out first makes the user a guest, whatever session an earlier step left.
        com.dorvatia.love.modul.user.session.UserSession.logout(RuntimeEnvironment.getApplication(), true);
        FragmentActivity main = (FragmentActivity) FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_date).performClick();
        MainThread.idle();
        // The date tab needs a login, so the tap starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The pager stays at index 0, the Home page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.cp_main_tab_viewpager)).getCurrentItem());
    }

}
