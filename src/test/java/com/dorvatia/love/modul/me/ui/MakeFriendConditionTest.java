package com.dorvatia.love.modul.me.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.dorvatia.love.modul.me.widget.AgeIntervalDialogTest.dragUp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.mainframe.config.FriendConfigHelper;
import com.dorvatia.love.modul.me.widget.WheelView;
import com.dorvatia.love.modul.me.widget.wheel.PickerView;
import com.dorvatia.love.modul.user.entity.LocationConfigEntity;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The partner conditions from the Me tab: an age range dragged on the wheels and a province
 * picked are saved on the server, shown on the page, and shown again when it opens anew.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeFriendConditionTest extends WithStandInServer {

    @Test
    public void ageRangeAndProvinceAreSavedAndShown() throws Exception {
        State.User me = ImTestUsers.user(server, "13800000072", "Ann", 0);
        Activity main = MeScreensTest.meTab(me);
        main.findViewById(R.id.cp_main_me_user_ext_info_condition_layout).performClick();
        Activity page = MeScreensTest.open(main);
        TextView age = page.findViewById(R.id.cp_condition_age_tv);
        TextView area = page.findViewById(R.id.cp_condition_area_tv);
        assertEquals("不限", age.getText().toString());

        page.findViewById(R.id.cp_condition_age_layout).performClick();
        Dialog ages = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // "不限", 18, 19 ... : six rows down is 24; the maximum follows to 25, then fourteen more to 39.
        dragUp((PickerView) ages.findViewById(R.id.min), 6);
        dragUp((PickerView) ages.findViewById(R.id.max), 14);
        ages.findViewById(android.R.id.button1).performClick();
        ImTestUsers.waitFor(() -> "24-39岁".contentEquals(age.getText()));
        assertEquals(24, me.extra.get("minAge"));
        assertEquals(39, me.extra.get("maxAge"));

        page.findViewById(R.id.cp_condition_area_layout).performClick();
        Dialog provinces = ShadowDialog.getLatestDialog();
        ((WheelView) provinces.findViewById(R.id.cp_picker_first_wheel)).setCurrentItem(3);
        provinces.findViewById(android.R.id.button1).performClick();
        LocationConfigEntity province = FriendConfigHelper.getFriendConfig().location.get(3);
        ImTestUsers.waitFor(() -> province.name.contentEquals(area.getText()));
        assertEquals(province.code, me.extra.get("conditionProvince"));

        page.finish();
        main.findViewById(R.id.cp_main_me_user_ext_info_condition_layout).performClick();
        Activity again = MeScreensTest.open(main);
        ImTestUsers.waitFor(() -> "24-39岁".contentEquals(((TextView) again.findViewById(R.id.cp_condition_age_tv)).getText()));
        assertEquals(province.name, ((TextView) again.findViewById(R.id.cp_condition_area_tv)).getText().toString());
    }
}
