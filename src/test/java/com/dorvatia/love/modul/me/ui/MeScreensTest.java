/*
 * Drives the Me tab through the app's start-up against the inherited server and checks what
 * reaches the server's user records. The static helpers meTab and open are shared with the other
 * Me tests: meTab logs in and shows the tab, and after each tapped row, open builds whatever
 * activity that tap asked for. The first test is one sequence whose steps depend on each other,
 * since the same 我的资料 page and user record carry from the nickname step to the birthday and city
 * steps. The second registers a matchmaker before login and checks her extra row and the message
 * tab's record entry.
 */
package com.dorvatia.love.modul.me.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.blindDateRecord.MatchMakingRecordActivity;
import com.dorvatia.love.modul.mainframe.config.FriendConfigHelper;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.modul.me.widget.AgePickerDialog;
import com.dorvatia.love.modul.me.widget.WheelView;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.dorvatia.love.stubserver.State;
import com.dorvatia.love.stubserver.UserHandler;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The Me tab from the app's start: it shows the user, its settings screen opens, and the user's
 * info is updated on the server: an empty nickname is refused before it is sent, a new one is
 * saved; the birthday and the city are picked on their wheels and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest extends WithStandInServer {

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
     * next activity started from this one. The assertion fails the test at once when the click
     * started nothing, instead of passing null on to FromAppStart.
     */
    static Activity open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return FromAppStart.open(next);
    }

    /** The user logged in, the app started, its Me tab shown. */
    static Activity meTab(State.User me) throws Exception {
        // Logs in before the main screen is built, so the screen is created with the user already
        // in the session.
        ImTestUsers.loginApp(me);
        Activity main = FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_me).performClick();
        return main;
    }

    /**
     * Just over a second, because the save buttons take one click a second: 1100 ms clears that
     * window with 100 ms to spare.
     */
    private static void oneSecond() {
        MainThread.idleFor(Duration.ofMillis(1100));
    }

    /**
     * Every profile row is a layout whose value sits in a child with the shared id
     * cp_update_user_info_item_into_tv, so the row id alone picks which value is read.
     */
    private static TextView value(Activity a, int row) {
        return a.findViewById(row).findViewById(R.id.cp_update_user_info_item_into_tv);
    }

    @Test
    public void meShowsTheUserAndUpdatesHisInfo() throws Exception {
        State.User me = ImTestUsers.user(server, "13800000071", "Mia", 1);
        Activity main = meTab(me);
        // The nickname is filled in after the tab loads, so the test polls for it instead of
        // reading it once.
        ImTestUsers.waitFor(() -> "Mia".contentEquals(((TextView) main.findViewById(R.id.cp_main_me_nickname_tv)).getText()));

        main.findViewById(R.id.cp_main_me_setting_layout).performClick();
        Activity settings = open(main);
        assertEquals(SettingActivity.class, settings.getClass());
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.cp_setting_update_layout)
                .findViewById(R.id.cp_setting_item_into_tv)).getText().toString());

        main.findViewById(R.id.cp_main_me_user_ext_info_layout).performClick();
        Activity info = open(main);
        info.findViewById(R.id.cp_update_user_info_nickname_layout).performClick();
        // peek leaves the intent queued for open on the next line. The copy kept here is needed
        // later, when receiveResult hands the nickname screen's result back to info.
        Intent nickIntent = shadowOf(info).peekNextStartedActivity();
        Activity nick = open(info);
        EditText edit = nick.findViewById(R.id.cp_update_nickname_et);
        // A nickname of spaces only counts as empty: the empty-nickname toast shows, the screen
        // stays open, and nothing is sent, so the server record keeps "Mia".
        edit.setText("  ");
        oneSecond(); // the save button takes one click a second
        nick.findViewById(R.id.cp_update_nickname_save_btn).performClick();
        assertEquals(nick.getString(R.string.cp_update_nickname_empty),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fa_toast_message)).getText().toString());
        assertFalse(nick.isFinishing());
        assertEquals("Mia", me.nickName);
        // A second wait lets the throttle accept the next click; without it the valid save would
        // be dropped, and nick would never finish.
        oneSecond();
        edit.setText("Mia Lin");
        nick.findViewById(R.id.cp_update_nickname_save_btn).performClick();
        ImTestUsers.waitFor(nick::isFinishing);
        assertEquals("Mia Lin", me.nickName);
        // the system hands the saved name back to 我的资料
        shadowOf(info).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        // The row changes only after the result is delivered, because the nickname screen hands
        // the new name back by its result.
        assertEquals("Mia Lin", value(info, R.id.cp_update_user_info_nickname_layout).getText().toString());

        info.findViewById(R.id.cp_update_user_info_birthday_layout).performClick();
        AgePickerDialog birthday = (AgePickerDialog) ShadowDialog.getLatestDialog();
        // The page shows 1990-05-12, while the server's birthDay holds the same date without
        // dashes: 19900512.
        birthday.setDate("1990-05-12");
        birthday.findViewById(android.R.id.button1).performClick();
        ImTestUsers.waitFor(() -> "1990-05-12".contentEquals(value(info, R.id.cp_update_user_info_birthday_layout).getText()));
        assertEquals("19900512", me.extra.get("birthDay"));

        info.findViewById(R.id.cp_update_user_info_location_layout).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        ((WheelView) cities.findViewById(R.id.cp_picker_first_wheel)).setCurrentItem(2);
        ((WheelView) cities.findViewById(R.id.cp_picker_second_wheel)).setCurrentItem(1);
        cities.findViewById(android.R.id.button1).performClick();
        // Same indices as the wheels: first-wheel item 2 is location entry 2 of the friend config,
        // and second-wheel item 1 is city 1 inside it. The row shows that city's name, and the
        // server keeps its code as a string.
        CodeEntity city = FriendConfigHelper.getFriendConfig().location.get(2).city.get(1);
        ImTestUsers.waitFor(() -> city.getName().contentEquals(value(info, R.id.cp_update_user_info_location_layout).getText()));
        assertEquals(String.valueOf(city.getCode()), me.extra.get("locationCode"));
    }

    @Test
    public void aMatchmakerHasHerWeChatRowAndMatchmakingRecords() throws Exception {
        // She is added to the server's matchmakers before login, so the login info can mark her as
        // one.
        State.User mei = ImTestUsers.user(server, "13800000073", "Mei", 2);
        server.area(UserHandler.class).matchmakers.add(mei.id);
        ImTestUsers.loginApp(mei);
        // her role known before the main screen loads its lists, as the app's login leaves it
        UserInfoManager.getInstance().refreshLoginInfo();
        // The wait must end before the main screen is built on the next line, since the screen
        // loads its lists when created.
        ImTestUsers.waitFor(() -> UserSession.getCurrentUser().isMatchmaker());
        Activity main = FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_me).performClick();

        main.findViewById(R.id.cp_main_me_user_ext_info_layout).performClick();
        View weixin = open(main).findViewById(R.id.cp_update_user_info_weixin_account_layout);
        assertEquals(View.VISIBLE, weixin.getVisibility());
        assertEquals("微信号", ((TextView) weixin.findViewById(R.id.cp_update_user_info_item_title_tv)).getText().toString());

        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        View tabs = main.getWindow().getDecorView();
        // The message tab's lists load after the tab is shown, so the test polls until the 牵线记录
        // text appears.
        ImTestUsers.waitFor(() -> BlackListTest.find(tabs, "牵线记录") != null);
        View row = BlackListTest.find(tabs, "牵线记录");
        // find returns the view holding the text, which may not be clickable itself; the loop
        // climbs parents until it reaches the clickable row that contains it.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Only the started intent's class is checked; the records activity is never built.
        assertEquals(MatchMakingRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
