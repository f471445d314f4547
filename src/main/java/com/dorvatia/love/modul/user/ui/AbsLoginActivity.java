/*
 * Base login screen that inflates the shared login layout, owns a LoginModel, and can build a
 * ThirdPartyLoginView in the layout's view stub. The third-party view exists only when
 * supportsThirdParty() returns true, so every lifecycle and activity-result forward to it is
 * null-checked. Subclasses toggle the policy layout through hidePolicy and showPolicy.
 */
package com.dorvatia.love.modul.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseNoNotificationActivity;
import com.dorvatia.love.modul.user.login.ThirdPartyLoginView;
import com.dorvatia.love.modul.user.session.LoginModel;
import com.dorvatia.love.modul.user.widget.LoginPolicyLayout;

public class AbsLoginActivity extends BaseNoNotificationActivity {
    private LoginModel loginModel;
    private ThirdPartyLoginView thirdPartyHelper;
    private LoginPolicyLayout policyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fx_abs_login_activity);
        setHomeAsUpVisible(false);

        loginModel = new LoginModel();
        // supportsThirdParty() runs inside onCreate, so an override must not rely on subclass
        // fields set after super.onCreate.
        if (supportsThirdParty()) {
            thirdPartyHelper = new ThirdPartyLoginView(this, loginModel);
            thirdPartyHelper.attachView(findView(R.id.thirdparty_viewstub));
        }

        policyLayout = (LoginPolicyLayout) findViewById(R.id.fx_login_policy_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (thirdPartyHelper != null) {
            thirdPartyHelper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (thirdPartyHelper != null) {
            thirdPartyHelper.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (thirdPartyHelper != null) {
            thirdPartyHelper.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thirdPartyHelper != null) {
            thirdPartyHelper.onDestroy();
        }
    }

    /**
     * Defaults to false; subclasses return true to get the third-party view.
     */
    protected boolean supportsThirdParty() {
        return false;
    }

    public ThirdPartyLoginView getThirdPartyLoginView() {
        return thirdPartyHelper;
    }

    /**
     * policyLayout is looked up in onCreate, so these calls are valid only after it.
     */
    public void hidePolicy() {
        policyLayout.setVisibility(View.GONE);
    }

    public void showPolicy() {
        policyLayout.setVisibility(View.VISIBLE);
    }

}
