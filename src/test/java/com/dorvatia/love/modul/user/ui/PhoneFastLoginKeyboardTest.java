package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorvatia.love.AppStart;
import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.widget.FXInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 手机号登录: a touch on the blank area below the fields closes the keyboard (a class of its own:
 * the app tracks its front screen once per process, so it shares none with MobileCodeLoginTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.PhoneKeyboard.class)
public class PhoneFastLoginKeyboardTest extends WithStandInServer {

    /** A finger put down and lifted at (x, y) of the screen. */
    private static void touch(View root, float x, float y) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
        MainThread.idle();
    }

    @Test
    public void aTouchBelowTheFieldsClosesTheKeyboard() {
        PhoneFastLoginActivity screen = Robolectric.buildActivity(PhoneFastLoginActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        View phone = ((FXInputEditText) screen.findViewById(R.id.kg_fastlogin_phonenumber)).getEditText();
        int[] at = new int[2];
        phone.getLocationInWindow(at);
        touch(root, at[0] + phone.getWidth() / 2f, at[1] + phone.getHeight() / 2f);
        InputMethodManager keyboard = screen.getSystemService(InputMethodManager.class);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // getCurrentFocus() as a phone's: the window's focused view.
        shadowOf(screen).setCurrentFocus(root.findFocus());
        touch(root, root.getWidth() / 2f, root.getHeight() - 10);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
