/*
 * Account login screen built on AbsLoginActivity with third-party support turned on. It marks the
 * window secure, shows a LoginFragment under a fixed tag, hides the third-party view, policy and
 * question button, and closes itself when a login state event or an IntObjectPair with code 257
 * arrives. Leaving with back needs a second press within three seconds.
 */
package com.dorvatia.love.modul.user.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.login.ThirdPartyLoginView;

public class AccountLoginActivity extends AbsLoginActivity {

    private long lastBackPressTime = 0;

    private View loadingView;
    private ThirdPartyLoginView presenter;
    private TextView questionButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setTopBarTitle("账号登录");
        setHomeAsUpVisible(true);
        getTopBar().setBackgroundColor(getResources().getColor(R.color.fa_white));

        applySlideInAnimation();

        loadingView = findViewById(R.id.fx_login_loading);
        questionButton = (TextView) findViewById(R.id.cp_login_question_btn);
        showLoginFragment();

        EventReporter.reportEvent("qs_log_page_show", "2");
    }


    private void showLoginFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Committing a transaction after state is saved throws IllegalStateException, so the
        // fragment swap is skipped then.
        if (manager.isStateSaved())
            return;

        loadingView.setVisibility(View.GONE);

        Fragment fragment = findFragmentByTag("TAG_login_activity");
        // A fragment already under the tag is reused only when it is a LoginFragment, so a
        // restored instance keeps its arguments.
        if (fragment == null || !(fragment instanceof LoginFragment)) {
            fragment = new LoginFragment();
        }

        if (fragment.getArguments() == null)
            fragment.setArguments(new Bundle());

        manager.beginTransaction().replace(R.id.fx_login_layout, fragment, "TAG_login_activity").commit();

        presenter = getThirdPartyLoginView();
        if (presenter != null) {
            presenter.setRootVisibility(View.GONE);
        }

        hidePolicy();

        questionButton.setVisibility(View.GONE);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // lastBackPressTime starts at 0, so the first press always shows the tip; presses 2000
            // ms apart finish the activity, while presses 4000 ms apart show the tip again and
            // restart the window.
            if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                ToastUtils.showShort(this, getString(R.string.fx_main_liveroom_hall_exit_login_tip));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }

            // Back is always consumed here; other keys return false.
            return true;
        }

        return false;
    }

    @Override
    public void onUserProfileEvent(LoginState info) {
        super.onUserProfileEvent(info);

        if (!isFinishing())
            finish();
    }

    @Override
    public void onEventMainThread(IntObjectPair pair) {
        super.onEventMainThread(pair);

        switch (pair.code) {
            case 257:
                finish();
                break;
        }
    }

    @Override
    protected boolean supportsThirdParty() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
