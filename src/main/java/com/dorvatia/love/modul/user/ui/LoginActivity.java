/*
 * Builds the login screen: a background image that slides up and down without end, a help dialog,
 * and the login fragment picked by the splash settings, with the third-party login view shown once
 * that fragment is committed. The image height is measured in onCreate before
 * startBackgroundAnimation, because the slide range is computed from it. A phone number looked up
 * in the background is posted on EventBus as a TextEvent. The screen closes itself on a LoginState
 * event, on an IntObjectPair whose code is 257, or on any ActionEvent.
 */
package com.dorvatia.love.modul.user.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.CmccLogin;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;
import com.dorvatia.love.modul.splash.SplashConfig;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.event.ActionEvent;
import com.dorvatia.love.modul.user.event.TextEvent;
import com.dorvatia.love.modul.user.login.ThirdPartyLoginView;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

public class LoginActivity extends AbsLoginActivity {
    /**
     * Screen height in pixels, filled in by startBackgroundAnimation.
     */
    private int screenHeight2 = 0;
    private ImageView slideBgImageView;
    private ScrollView loginBgScroll;
    private TextView questionButton;
    /**
     * Natural height of the background image in pixels, measured in onCreate; the slide range
     * depends on it.
     */
    private int imageHeight = 0;
    private TranslateAnimation slideAnimation = null;
    private ThirdPartyLoginView loginController;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlidingEnabled(false);
        hideTopBar();
        applySlideInAnimation();

        loadingView = findViewById(R.id.fx_login_loading);
        loginBgScroll = (ScrollView) findViewById(R.id.cp_login_bg_scroll);
        // the background only moves through the animation, not by touch
        loginBgScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        slideBgImageView = (ImageView) findViewById(R.id.cp_slide_bg_img_view);
        slideBgImageView.setImageResource(R.drawable.cp_login_img_bg);
        questionButton = (TextView) findViewById(R.id.cp_login_question_btn);
        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showQuestionDialog(asActivity(), "联系客服反馈", "客服QQ：123456789，在QQ加好友-“查找服务”-输入QQ号，" +
                        "点击对话框，选择“交友/牵伴”问题。服务时间：9:00-17:00", "复制QQ号", "取消", true, true,
                        new DialogUtils.DialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setPrimaryClip(ClipData.newPlainText("Label", "123456789"));
                                ToastUtils.showShort("复制成功");
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });
        loginController = getThirdPartyLoginView();
        if (loginController != null) {
            // Hidden until showLoginFragment commits a fragment and makes it visible again; if
            // that commit is skipped, the view stays hidden.
            loginController.setRootVisibility(View.GONE);
        }
        showLoginFragment();
        EventReporter.reportEvent("qs_log_page_show", "1");
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        slideBgImageView.measure(width, hight);
        imageHeight = slideBgImageView.getMeasuredHeight();

        // setStatusBarColor needs API 21 and Context.getColor needs API 23, hence the M check.
        // The light status bar flag gives dark status icons on the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = asActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getColor(R.color.fa_white));
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        startBackgroundAnimation();
        // The callback may arrive after the screen has closed, so it posts nothing once the
        // activity is destroyed or finishing; the mobile value is passed on unchanged.
        CmccLogin.getMobileNumber(AppHelper.getApplication(), new CmccLogin.LoginCallback() {
            @Override
            public void onResult(String mobile, String message) {
                if(LoginActivity.this.isDestroyedOrFinishing()) return;
                EventBus.getDefault().post(new TextEvent(mobile));
            }
        });
    }


    /**
     * Moves the image from 50dp above its place to the offset -(imageHeight - screenHeight -
     * 100dp) over 20 seconds, then back, without end. For example, with 3000px image, 1920px
     * screen and 3px per dp: from -150 to -(3000 - 1920 - 300) = -780. If the image is shorter
     * than the screen plus 100dp, the end offset becomes positive and the image moves down
     * instead.
     */
    public void startBackgroundAnimation() {
        screenHeight2 = SystemUtils.getScreenHeight(getApplication());

        slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -SystemUtils.dpToPx(asActivity(), 50.0f), Animation.ABSOLUTE, -(imageHeight - screenHeight2 - SystemUtils.dpToPx(asActivity(), 100.0f)));
        slideAnimation.setDuration(20000);
        slideAnimation.setFillAfter(true);
        slideAnimation.setFillBefore(true);
        slideAnimation.setRepeatMode(Animation.REVERSE);
        slideAnimation.setRepeatCount(Animation.INFINITE);
        slideBgImageView.startAnimation(slideAnimation);
    }

    /**
     * Once the state is saved, committing a transaction throws, so nothing is shown and the
     * loading view stays visible.
     */
    private void showLoginFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // An existing fragment under the tag is kept only if it fits the mode. Account mode reuses
        // it only when it is a LoginFragment. Otherwise it is reused unless it is null or a
        // LoginFragment, and a MobileLoginFragment takes its place.
        Fragment fragment = findFragmentByTag("TAG_login_activity");
        if (SplashConfig.getInstance().isShowAccountLogin()) {
            if (fragment == null || !(fragment instanceof LoginFragment)) {
                fragment = new LoginFragment();
            }
        } else {
            if (fragment == null || fragment instanceof LoginFragment) {
                fragment = new MobileLoginFragment();
            }
        }
        // Gives each fragment a non-null arguments bundle, so code that reads its arguments gets
        // an empty bundle rather than null.
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        fm.beginTransaction().replace(R.id.fx_login_layout, fragment, "TAG_login_activity").commit();
        if (loginController != null) {
            loginController.setRootVisibility(View.VISIBLE);
        }
        showPolicy();
    }

    @Override
    protected boolean supportsThirdParty() {
        return true;
    }

    /**
     * Runs the base handling first, then closes the login screen.
     */
    @Override
    public void onUserProfileEvent(LoginState event) {
        super.onUserProfileEvent(event);
        finish();
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on the login screen
    }

    /**
     * The base handler sees every pair, but only code 257 closes the screen.
     */
    @Override
    public void onEventMainThread(IntObjectPair pair) {
        super.onEventMainThread(pair);
        if (pair.code != 257) {
            return;
        }
        finish();
    }

    /**
     * Any ActionEvent closes the screen, whatever it holds.
     */
    public void onEventMainThread(ActionEvent event) {
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the endless animation on the image when the screen is destroyed.
        if (slideAnimation != null) {
            slideAnimation.cancel();
        }
    }
}
