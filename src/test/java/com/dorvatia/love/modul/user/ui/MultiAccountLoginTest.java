/*
 * Reaches the phone login screen with the policy accepted, adds two server users who share one
 * number, and logs in by SMS code with that number. After the code is entered, the test waits for
 * MultiAccountDialog to be showing with exactly two rows. It then lays the list out by hand so
 * that its rows exist, taps the second row, and expects that account to be the one logged in.
 */
package com.dorvatia.love.modul.user.ui;

import static com.dorvatia.love.modul.user.ui.LoginScreens.await;
import static com.dorvatia.love.modul.user.ui.MobileCodeLoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.State;
import com.dorvatia.love.stubserver.UserHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Mobile-code login with a number that several accounts hold: the login service lists them, the
 * user picks one in MultiAccountDialog, and the same code logs that one in.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiAccountLoginTest extends WithStandInServer {

    /** The phone login screen, from the app's start. */
    private static PhoneFastLoginActivity phoneLogin() throws Exception {
        // The policy checkbox is ticked before the phone item is tapped; otherwise the login
        // screen only shows a toast and opens nothing.
        LoginActivity login = LoginScreens.fromAppStart().get();
        tap(login.findViewById(R.id.cp_login_policy_checkbox));
        tap(login.findViewById(R.id.cp_login_other_phone_item_layout));
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(PhoneFastLoginActivity.class, next).setup().get();
    }

    @Test
    public void aNumberOfSeveralAccountsAsksWhichOne() throws Exception {
        PhoneFastLoginActivity screen = phoneLogin();
        // The users are added before the code is requested, so the number already belongs to two
        // accounts when the server handles it.
        server.state.newUser("13700137000", "Ann");
        State.User bo = server.state.newUser("13700137000", "Bo");
        ((FXInputEditText) screen.findViewById(R.id.kg_fastlogin_phonenumber)).getEditText().setText("13700137000");
        tap(screen.findViewById(R.id.fx_btn_fastlogin_login));
        UserHandler sms = server.area(UserHandler.class);
        await(() -> sms.codeSentTo("13700137000") != null);
        ((FXInputEditText) screen.findViewById(R.id.kg_fastlogin_code)).getEditText().setText(sms.codeSentTo("13700137000"));

        // The dialog may appear before its list is filled, so the wait covers the dialog's type,
        // its row count and its visibility together.
        await(() -> ShadowDialog.getLatestDialog() instanceof MultiAccountDialog
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.cp_multi_account_dialog_list)).getAdapter().getItemCount() == 2
                && ((MultiAccountDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertFalse(UserSession.isLoggedIn());
        RecyclerView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.cp_multi_account_dialog_list);
        // A RecyclerView creates view holders only during layout. Measuring it at 720 wide and at
        // most 1280 high, then laying it out, lets findViewHolderForAdapterPosition(1) return a
        // row.
        accounts.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        accounts.layout(0, 0, 720, accounts.getMeasuredHeight());
        TextView second = accounts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cp_multi_account_item_nickname);
        assertEquals("Bo", second.getText().toString());
        // Row 1 is Bo, the second user made, so the login that follows must carry Bo's id and not
        // Ann's.
        accounts.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> UserSession.isLoggedIn() && screen.isFinishing());
        assertEquals(bo.id, UserSession.getAccountId());
    }
}
