package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.UserHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A password login with a number that several accounts hold goes on to the code screen: the code
 * sent to the number, typed on the screen's keypad, logs in by code, which asks for the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginByCodeTest extends WithStandInServer {

    @Test
    public void aNumberThatSeveralAccountsHoldLogsInByCode() throws Exception {
        LoginActivity start = LoginScreens.fromAppStart().get();
        server.state.newUser("13300133000", "Ann");
        server.state.newUser("13300133000", "Bo");
        AccountLoginTest.login(AccountLoginTest.accountLogin(start).get(), "13300133000", "whatever1");
        Intent next = LoginScreens.asked(MobileCodeActivity.class);
        // The failed password login opened no second login screen over the account screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("13300133000", next.getStringExtra("key_mobile_number"));

        MobileCodeActivity screen = Robolectric.buildActivity(MobileCodeActivity.class, next).setup().get();
        // The keypad: rows of 1-9, then cancel, 0 and delete.
        int[] rows = {R.id.fa_starbeans_keyboard_layout1, R.id.fa_starbeans_keyboard_layout2,
                R.id.fa_starbeans_keyboard_layout3, R.id.fa_starbeans_keyboard_layout4};
        int[] keys = {R.id.fa_keyboard_item1, R.id.fa_keyboard_item2, R.id.fa_keyboard_item3};
        for (char digit : server.area(UserHandler.class).codeSentTo("13300133000").toCharArray()) {
            int key = digit == '0' ? 10 : digit - '1';
            screen.findViewById(rows[key / 3]).findViewById(keys[key % 3]).performClick();
        }
        LoginScreens.await(() -> ShadowDialog.getLatestDialog() instanceof MultiAccountDialog
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.cp_multi_account_dialog_list)).getAdapter().getItemCount() == 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserSession.isLoggedIn());
    }
}
