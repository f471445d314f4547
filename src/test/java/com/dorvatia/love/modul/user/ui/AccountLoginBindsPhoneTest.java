package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.dorvatia.love.stubserver.State;
import com.dorvatia.love.stubserver.UserHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An account logged in by password has no phone: the main frame sends it to bind one (the phone
 * screen in its bind mode), and once the number is bound it goes on to the main frame's checks,
 * which ask a user without a profile for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginBindsPhoneTest extends WithStandInServer {

    @Test
    public void anAccountWithoutAPhoneBindsOneThenIsAskedForTheProfile() throws Exception {
        LoginActivity start = LoginScreens.fromAppStart().get();
        State.User nina = server.area(UserHandler.class).addAccount("nina2026", Md5Utils.md5("nina8888"), "Nina", 0);
        AccountLoginTest.login(AccountLoginTest.accountLogin(start).get(), "nina2026", "nina8888");
        Intent next = LoginScreens.asked(FastLoginActivity.class);
        assertEquals(2, next.getIntExtra("EXTRA_CAPTCHA_TYPE", 0));

        FastLoginActivity bind = Robolectric.buildActivity(FastLoginActivity.class, next).setup().get();
        ((FXInputEditText) bind.findViewById(R.id.kg_fastlogin_phonenumber)).getEditText().setText("13500135555");
        MobileCodeLoginTest.tap(bind.findViewById(R.id.get_code_btn));
        UserHandler sms = server.area(UserHandler.class);
        LoginScreens.await(() -> sms.codeSentTo("13500135555") != null);
        ((FXInputEditText) bind.findViewById(R.id.kg_fastlogin_code)).getEditText().setText(sms.codeSentTo("13500135555"));
        MobileCodeLoginTest.tap(bind.findViewById(R.id.fx_btn_fastlogin_login));
        LoginScreens.await(bind::isFinishing);
        assertEquals("13500135555", nina.phone);
        assertNotNull(LoginScreens.asked(CompleteInfoActivity.class));
    }
}
