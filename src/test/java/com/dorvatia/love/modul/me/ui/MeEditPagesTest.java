package com.dorvatia.love.modul.me.ui;

import static com.dorvatia.love.modul.me.widget.AgeIntervalDialogTest.dragUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.base.CustomTopBar;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.mainframe.config.FriendConfigHelper;
import com.dorvatia.love.modul.me.widget.WheelView;
import com.dorvatia.love.modul.me.widget.wheel.PickerView;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.modul.user.entity.LocationConfigEntity;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The pages that edit the user's own profile from the Me tab. The partner conditions: an age
 * range dragged on the wheels, a province and an income picked are saved on the server, shown on
 * the page and, once all are set, told complete on the Me tab; shown again when the page opens
 * anew and on the user page's 交友条件 line. The declaration from 我的资料: its save button shows,
 * the text is saved on the server and 我的资料 shows it, also after the profile is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class MeEditPagesTest extends WithStandInServer {

    private Activity main;

    /** The user logged in, the app started; the Me tab's row tapped and the page it opens. */
    private Activity fromMe(State.User me, int row) throws Exception {
        main = MeScreensTest.meTab(me);
        main.findViewById(row).performClick();
        return MeScreensTest.open(main);
    }

    @Test
    public void ageRangeProvinceAndIncomeAreSavedAndShown() throws Exception {
        State.User me = ImTestUsers.user(server, "13800000072", "Ann", 0);
        Activity page = fromMe(me, R.id.cp_main_me_user_ext_info_condition_layout);
        TextView age = page.findViewById(R.id.cp_condition_age_tv);
        TextView area = page.findViewById(R.id.cp_condition_area_tv);
        assertEquals("不限", age.getText().toString());

        page.findViewById(R.id.cp_condition_age_layout).performClick();
        Dialog ages = ShadowDialog.getLatestDialog();
        MainThread.idle();
        assertEquals("不限", ((PickerView) ages.findViewById(R.id.min)).getSelected());
        // "不限", 18, 19 ... : seven rows down is 24; the maximum follows to 25, then fourteen more to 39.
        dragUp((PickerView) ages.findViewById(R.id.min), 7);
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

        page.findViewById(R.id.cp_condition_income_layout).performClick();
        Dialog incomes = ShadowDialog.getLatestDialog();
        ((WheelView) incomes.findViewById(R.id.cp_picker_first_wheel)).setCurrentItem(2);
        incomes.findViewById(android.R.id.button1).performClick();
        CodeEntity income = FriendConfigHelper.getFriendConfig().income.get(2);
        TextView incomeText = page.findViewById(R.id.cp_condition_income_tv);
        ImTestUsers.waitFor(() -> income.getName().contentEquals(incomeText.getText()));
        // All three set: the Me tab tells the conditions are complete.
        TextView tips = main.findViewById(R.id.cp_main_me_user_ext_info_condition_tips);
        ImTestUsers.waitFor(() -> main.getString(R.string.cp_ext_user_info_finish_tips).contentEquals(tips.getText()));

        page.finish();
        main.findViewById(R.id.cp_main_me_user_ext_info_condition_layout).performClick();
        Activity again = MeScreensTest.open(main);
        ImTestUsers.waitFor(() -> "24-39岁".contentEquals(((TextView) again.findViewById(R.id.cp_condition_age_tv)).getText()));
        assertEquals(province.name, ((TextView) again.findViewById(R.id.cp_condition_area_tv)).getText().toString());
        assertEquals(income.getName(), ((TextView) again.findViewById(R.id.cp_condition_income_tv)).getText().toString());

        // The user page's 交友条件 line tells them.
        main.findViewById(R.id.cp_main_me_user_base_info_layout).performClick();
        TextView line = MeScreensTest.open(main).findViewById(R.id.user_info_options);
        String criteria = "24-39岁 | " + province.name + " | 月收入" + income.getName();
        ImTestUsers.waitFor(() -> criteria.contentEquals(line.getText()));
        assertEquals(criteria, line.getText().toString());
    }

    @Test
    public void savedDeclarationIsShownInMyProfile() throws Exception {
        State.User me = ImTestUsers.user(server, "13800000073", "Bea", 0);
        Activity info = fromMe(me, R.id.cp_main_me_user_ext_info_layout);
        info.findViewById(R.id.cp_update_user_info_declaration_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        Activity page = FromAppStart.open(asked.intent);
        View save = ((CustomTopBar) page.findViewById(R.id.fa_top_bar_layout)).getTopRightLayout().getChildAt(0);
        assertTrue(save.getWidth() > 0);

        ((EditText) page.findViewById(R.id.cp_update_declaration_et)).setText("Walks by the sea");
        MainThread.idleFor(Duration.ofMillis(1100)); // the save button takes one click a second
        save.performClick();
        ImTestUsers.waitFor(page::isFinishing);
        assertEquals("Walks by the sea", me.extra.get("descp"));
        shadowOf(info).receiveResult(asked.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ImTestUsers.waitFor(() -> "Walks by the sea".equals(UserSession.getCurrentUser().getDeclaration()));

        info.finish();
        main.findViewById(R.id.cp_main_me_user_ext_info_layout).performClick();
        Activity again = MeScreensTest.open(main);
        assertEquals("Walks by the sea",
                ((TextView) again.findViewById(R.id.cp_update_user_info_declaration_tv)).getText().toString());
    }
}
