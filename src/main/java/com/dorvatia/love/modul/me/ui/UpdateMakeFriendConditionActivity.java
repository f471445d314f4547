/*
 * Shows the current user's partner conditions and edits each through its own dialog: the age range
 * through AgeIntervalDialog, area and income through the one-wheel types 9 and 4 of PickerDialog.
 * A confirmed choice is sent to the server at once. Only after success is the text updated and the
 * user's extended info refreshed, and age changes also post a ConditionChangedEvent. The condition
 * is read from the session user on each click, so a missing user counts as no condition.
 */
package com.dorvatia.love.modul.me.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.pair.Pair;
import com.dorvatia.love.modul.mainframe.holder.ConditionChangedEvent;
import com.dorvatia.love.modul.me.picker.PickerDialog;
import com.dorvatia.love.modul.me.widget.AgeIntervalDialog;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.dorvatia.love.modul.user.entity.ConditionEntity;
import com.dorvatia.love.modul.user.session.UserRequest;

import de.greenrobot.event.EventBus;

/**
 * The conditions of the partner I look for: age range, area and income. Each choice is saved
 * at once.
 */
public class UpdateMakeFriendConditionActivity extends BaseUIActivity implements View.OnClickListener,
    PickerDialog.OnPickListener {

    private TextView ageText;
    private TextView areaText;
    private TextView incomeText;
    private AgeIntervalDialog ageDialog;
    private PickerDialog picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_update_make_friend_condition_activity);
        setTopBarTitle(getString(R.string.cp_make_friend_condition_title));
        ageText = (TextView) findView(R.id.cp_condition_age_tv);
        areaText = (TextView) findView(R.id.cp_condition_area_tv);
        incomeText = (TextView) findView(R.id.cp_condition_income_tv);
        findView(R.id.cp_condition_age_layout).setOnClickListener(this);
        findView(R.id.cp_condition_area_layout).setOnClickListener(this);
        findView(R.id.cp_condition_income_layout).setOnClickListener(this);
        picker = new PickerDialog(this);
        picker.setListener(this);
        bindCondition();
    }

    private ConditionEntity condition() {
        UserInfo user = UserSession.getCurrentUser();
        // Null when no user is in the session or the user has no condition; callers then show or
        // assume no limit.
        return user != null ? user.getConditionEntity() : null;
    }

    private void bindCondition() {
        ConditionEntity condition = condition();
        String unlimited = getString(R.string.cp_condition_unlimited);
        if (condition == null) {
            ageText.setText(unlimited);
            areaText.setText(unlimited);
            incomeText.setText(unlimited);
            return;
        }
        ageText.setText(ageRangeText(condition.getMinAge(), condition.getMaxAge()));
        // A missing entry, or a code of 0 or less, shows the unlimited text.
        areaText.setText(condition.getLocation() != null && condition.getLocation().getCode() > 0
            ? condition.getLocation().getName() : unlimited);
        incomeText.setText(condition.getIncome() != null && condition.getIncome().getCode() > 0
            ? condition.getIncome().getName() : unlimited);
    }

    private String ageRangeText(int min, int max) {
        // Zero or less means no limit on that side: 0 and 30 give "30岁以下", 20 and 0 give "20岁以上",
        // and 20 and 30 give "20-30岁".
        if (min <= 0 && max <= 0) {
            return getString(R.string.cp_condition_unlimited);
        } else if (min <= 0) {
            return max + "岁以下";
        } else if (max <= 0) {
            return min + "岁以上";
        }
        return min + "-" + max + "岁";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        ConditionEntity condition = condition();
        if (id == R.id.cp_condition_age_layout) {
            showAgeDialog(condition);
        } else if (id == R.id.cp_condition_area_layout) {
            int code = condition != null && condition.getLocation() != null ? condition.getLocation().getCode() : 0;
            // The area is passed as the province code text, which type 9 matches by code; it is 0
            // when unset, which selects the first row unless some province has code 0.
            picker.showPicker(9, String.valueOf(code));
        } else if (id == R.id.cp_condition_income_layout) {
            // Income is passed as the shown text, which type 4 matches by name, so the unlimited
            // text selects the first row unless an income entry has that name.
            picker.showPicker(4, incomeText.getText().toString());
        }
    }

    private void showAgeDialog(ConditionEntity condition) {
        // Created once; on confirm, the listener reads the range from the dialog itself.
        if (ageDialog == null) {
            ageDialog = new AgeIntervalDialog(this, R.style.Dorvatia_Custom_Dialog);
            ageDialog.setCancelListener(new AgeIntervalDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    Pair<Integer, Integer> range = ageDialog.getRange();
                    saveAge(range.getFirst(), range.getSecond());
                }
            });
        }
        if (condition != null) {
            // 0 is no limit: the dialog reads text that is no age as such (a digit "0" would be 18).
            ageDialog.setRange(condition.getMinAge() > 0 ? String.valueOf(condition.getMinAge()) : "",
                condition.getMaxAge() > 0 ? String.valueOf(condition.getMaxAge()) : "");
        }
        ageDialog.show();
    }

    private void saveAge(final int minAge, final int maxAge) {
        UserRequest.buildRequest()
            .addParam("minAge", minAge)
            .addParam("maxAge", maxAge)
            .execute(new UserRequest.UserRequestCallback() {
                @Override
                public void onSucceeded() {
                    ageText.setText(ageRangeText(minAge, maxAge));
                    // An upper bound of 0 or less is sent in the event as Integer.MAX_VALUE,
                    // giving receivers an open range: 25 and 0 post 25 and Integer.MAX_VALUE.
                    EventBus.getDefault().post(new ConditionChangedEvent(minAge, maxAge <= 0 ? Integer.MAX_VALUE : maxAge));
                    UserInfoManager.getInstance().refreshExtInfo();
                }

                @Override
                public void onFailed() {
                }
            });
    }

    @Override
    public void onSelected(int type, final int code, final String name) {
        // Only types 9 and 4 are shown from this screen, so any type other than 9 is treated as
        // income.
        final String param = type == 9 ? "provinceCode" : "incomeCode";
        final TextView target = type == 9 ? areaText : incomeText;
        UserRequest.buildRequest()
            .addParam(param, code)
            .execute(new UserRequest.UserRequestCallback() {
                @Override
                public void onSucceeded() {
                    // The text changes only after the server accepted the code; a failure leaves
                    // the old text.
                    target.setText(name);
                    UserInfoManager.getInstance().refreshExtInfo();
                }

                @Override
                public void onFailed() {
                }
            });
    }

    /**
     * Nothing arrives here, since this screen shows only one-wheel types, which report through
     * onSelected.
     */
    @Override
    public void onLocationSelected(int type, int code, String name) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing closes the picker and drops its reference to this activity as listener.
        picker.release();
        if (ageDialog != null) {
            ageDialog.dismissIfShowing();
        }
    }
}
