package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Another user's profile: the screen shows the user the server knows under the id it was opened
 * with; opened without an id it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends WithStandInServer {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheUserFromTheServer() throws Exception {
        State.User mia = server.state.newUser("13500135000", "Mia");
        mia.sex = 2;
        mia.extra.put("age", 26);

        UserInfoActivity none = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertTrue(none.isFinishing());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("KEY_KUGOU_ID", mia.id);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
        TextView nickname = screen.findViewById(R.id.user_info_nickname);
        await(() -> "Mia".contentEquals(nickname.getText()));
        assertEquals("Mia", nickname.getText().toString());
        assertEquals("26", ((TextView) screen.findViewById(R.id.user_info_age)).getText().toString());
    }
}
