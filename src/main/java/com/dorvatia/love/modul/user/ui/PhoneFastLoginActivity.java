/*
 * Hosts phone-number login: it attaches a PhoneFastLoginView to the layout, hides the policy texts
 * and checkbox, and finishes on any user profile event. The static agreedToPolicy is set to true
 * on create and is later changed by FlagEvent, which also updates the checkbox.
 */
package com.dorvatia.love.modul.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvatia.love.R;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.event.FlagEvent;
import com.dorvatia.love.modul.user.login.PhoneFastLoginView;
import com.dorvatia.love.modul.user.widget.PhoneLoginPolicyLayout;

public class PhoneFastLoginActivity extends AbsLoginActivity {
    /**
     * Static, so it keeps its value across instances; onCreate sets it to true each time.
     */
    public static boolean agreedToPolicy;
    private PhoneLoginPolicyLayout policyLayout;
    private PhoneFastLoginView loginPresenter;
    private RelativeLayout fastLoginLayout;

    public static void start(Activity context) {
        Intent i = new Intent(context,
                PhoneFastLoginActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_fast_login);
        setTopBarTitle("手机号登录");
        agreedToPolicy = true;
        initViews();
        EventReporter.reportEvent("qs_log_page_show", "3");
    }

    public void initViews() {
        // 点击空白处时，使软键盘收回
        fastLoginLayout = (RelativeLayout) findViewById(R.id.fx_fastlogin_layout);
        // Tapping empty space in the layout hides the keyboard.
        fastLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        policyLayout = (PhoneLoginPolicyLayout)findViewById(R.id.cp_phone_login_policy_layout);
        loginPresenter = new PhoneFastLoginView(this);
        View mobile_login_view = findView(R.id.cp_mobile_login_view);
        loginPresenter.attachView(mobile_login_view);
        // The policy layout may be absent from the view, so each use checks it for null.
        if (policyLayout != null) {
            policyLayout.setCMCCTextVisible(false);
            policyLayout.setCheckIsVisible(false);
        }
    }

    /**
     * A null event keeps the current flag, but the checkbox is still set from it.
     */
    public void onEventMainThread(FlagEvent event) {
        if (event != null) {
            agreedToPolicy = event.enabled;
        }
        if (policyLayout != null) {
            policyLayout.setChecked(agreedToPolicy, false);
        }

    }

    @Override
    public void onUserProfileEvent(LoginState state) {
        super.onUserProfileEvent(state);
        // Any profile event closes this screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Lets the login view release its own resources along with the activity.
        super.onDestroy();
        if (loginPresenter != null) {
            loginPresenter.onDestroy();
        }
    }
}
