/*
 * Test entry screen that wires six buttons to one click handler and starts the gift-animation
 * download while it is alive. Only the login button has an action; every other id falls through to
 * the default branch.
 */
package com.dorvatia.love;

import android.os.Bundle;
import android.view.View;

import com.dorvatia.love.common.base.BaseActivity;
import com.dorvatia.love.core.StoragePaths;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.http.HttpConfig;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.cp_liveroom_btn).setOnClickListener(this);
        findViewById(R.id.cp_login_btn).setOnClickListener(this);
        findViewById(R.id.yd_main_owner_test_enter).setOnClickListener(this);
        findViewById(R.id.yd_main_man_test_enter).setOnClickListener(this);
        findViewById(R.id.yd_main_woman_test_enter).setOnClickListener(this);
        findViewById(R.id.yd_main_c2c_chat).setOnClickListener(this);
        // The download starts only when both the network and storage are available; onDestroy
        // stops it whether or not it started.
        if (HttpConfig.isNetworkAvailable() && StoragePaths.isAvailable()) {
            AnimationDownloadManager.getInstance().startDownload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnimationDownloadManager.getInstance().stopDownload();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_login_btn:
                // The application context is passed, so the login screen is not tied to this
                // activity's lifetime.
                AppHelper.showLogin(getApplicationContext());
                break;
            default:
                break;
        }
    }
}
