/*
 * Fills seven rows of 我的资料 by tapping each one and choosing in the dialog it opens, then reopens
 * the page from the Me tab and checks every row again. pick handles the six wheel rows by item
 * index; the hobby row uses a tag dialog, clicked by its labels. rows and shown are parallel
 * arrays, so the i-th expected text belongs to the i-th row id in the final loop. The last check
 * reads the height from the Me tab itself.
 */
package com.dorvatia.love.modul.me.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.me.widget.WheelView;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 我的资料's rows picked on its wheels and tags (height, hometown, job, education, income,
 * marriage, hobbies) show what was picked after the profile is read back, also when the page
 * opens anew, and the Me tab shows the height.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileRowsTest extends WithStandInServer {

    /** Picks the row's wheel items (second -1: a one-wheel picker) and waits for the row to show shown. */
    private static void pick(Activity page, int row, int first, int second, String shown) throws Exception {
        // The latest dialog is taken as the one this click opened, so the click must open its
        // picker before the next line runs.
        page.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.cp_picker_first_wheel)).setCurrentItem(first);
        // The second wheel is set only for two-wheel pickers; any negative value skips it.
        if (second >= 0) {
            ((WheelView) picker.findViewById(R.id.cp_picker_second_wheel)).setCurrentItem(second);
        }
        picker.findViewById(android.R.id.button1).performClick();
        TextView value = page.findViewById(row).findViewById(R.id.cp_update_user_info_item_into_tv);
        // The row's value changes only after the save completes, so it is polled rather than read
        // once.
        ImTestUsers.waitFor(() -> shown.contentEquals(value.getText()));
    }

    @Test
    public void pickedRowsStayAfterTheProfileIsReadBack() throws Exception {
        State.User me = ImTestUsers.user(server, "13800000074", "Cai", 1);
        Activity main = MeScreensTest.meTab(me);
        main.findViewById(R.id.cp_main_me_user_ext_info_layout).performClick();
        Activity info = MeScreensTest.open(main);
        int[] rows = {R.id.cp_update_user_info_height_layout, R.id.cp_update_user_info_hometown_layout,
            R.id.cp_update_user_info_job_layout, R.id.cp_update_user_info_education_layout,
            R.id.cp_update_user_info_income_layout, R.id.cp_update_user_info_marriage_layout,
            R.id.cp_update_user_info_hobby_layout};
        String[] shown = {"178cm", "佛山", "培训师", "硕士", "5000-8000", "离异", "旅游,摄影"};
        // The heights start at 140, so 178 cm sits at index 178 - 140 = 38. The other rows'
        // indices point into the config lists whose entries hold the expected texts.
        pick(info, rows[0], 178 - 140, -1, shown[0]); // the heights start at 140
        pick(info, rows[1], 2, 2, shown[1]);
        pick(info, rows[2], 1, 1, shown[2]);
        pick(info, rows[3], 3, -1, shown[3]);
        pick(info, rows[4], 2, -1, shown[4]);
        pick(info, rows[5], 1, -1, shown[5]);
        info.findViewById(rows[6]).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        BlackListTest.find(tags.getWindow().getDecorView(), "旅游").performClick();
        BlackListTest.find(tags.getWindow().getDecorView(), "摄影").performClick();
        tags.findViewById(android.R.id.button1).performClick();
        // The hobby result is awaited on the session user rather than on the row.
        ImTestUsers.waitFor(() -> "旅游,摄影".equals(UserSession.getCurrentUser().getHobby()));
        // Runs the pending main-thread work before info is finished, so the last save's updates
        // are done first.
        MainThread.idle();

        info.finish();
        main.findViewById(R.id.cp_main_me_user_ext_info_layout).performClick();
        Activity again = MeScreensTest.open(main);
        for (int i = 0; i < rows.length; i++) {
            assertEquals(shown[i], ((TextView) again.findViewById(rows[i])
                .findViewById(R.id.cp_update_user_info_item_into_tv)).getText().toString());
        }
        // The Me tab's height label holds the bare number, without the "cm" the profile row shows.
        assertEquals("178", ((TextView) main.findViewById(R.id.cp_main_me_height_label_tv)).getText().toString());
    }
}
