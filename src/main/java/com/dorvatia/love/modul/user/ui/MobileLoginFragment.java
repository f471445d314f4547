/*
 * Shows the login choices and a promotional red-packet pendant, driven by click handlers, network
 * callbacks and EventBus events. On view creation it asks the server whether the pendant should
 * appear. Tapping the pendant either slides it out at once or first fetches the amount, then runs
 * a one-second countdown to expiry. Mobile login first looks up the phone number through
 * CmccLogin, then calls fastLogin; on a multi-account error fastLogin parses the choices, shows a
 * picker and retries with the chosen user id. The login buttons act only after a VisibilityEvent
 * has set the policy flag, and a TextEvent fills in or hides the phone row.
 */
package com.dorvatia.love.modul.user.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseFragment;
import com.dorvatia.love.common.guard.CmccLogin;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.user.entity.KgMultiAccountEntity;
import com.dorvatia.love.modul.user.entity.LoginPackageShowEntity;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.entity.PackageMoneyEntity;
import com.dorvatia.love.modul.user.event.ClearEvent;
import com.dorvatia.love.modul.user.event.TextEvent;
import com.dorvatia.love.modul.user.event.VisibilityEvent;
import com.dorvatia.love.modul.user.login.MultiAccountDialogHelper;
import com.dorvatia.love.modul.user.login2.LoginListener;
import com.dorvatia.love.modul.utils.JsonUtils;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set only from VisibilityEvent; while it is false, both login buttons show the policy tip
     * instead of logging in.
     */
    private boolean policyAccepted = false;
    private LinearLayout mobileLoginLayout;
    private TextView localPhoneText;
    private RelativeLayout packageLayout;
    private TextView packageMoneyText;
    private RelativeLayout packageTipsLayout;
    private TextView packageCountdownText;
    private ImageView packageTipsClose;
    private Handler mainHandler;
    private Handler countdownHandler;
    /**
     * Validity window in seconds (one day). It is added to server receive timestamps, which are
     * compared against currentTimeMillis()/1000.
     */
    private long packageDuration = 86400L;
    /**
     * True once an amount is known, so a pendant tap slides it out directly instead of requesting
     * the amount again.
     */
    private boolean hasPackage = false;
    private String packageAmount;
    /**
     * Expiry in epoch seconds (receiveTimestamp + packageDuration); the countdown reads this field
     * on every tick.
     */
    private long packageExpireTime;
    private Animation shakeAnimation;
    private MultiAccountDialogHelper multiAccountManager;
    /**
     * Phone number used by fastLogin, set from the number lookup or a TextEvent; fastLogin does
     * nothing while it is empty.
     */
    private String selectedPhone = null;
    /**
     * Stays 0 until the user picks an account in the multi-account dialog; fastLogin sends it with
     * every attempt.
     */
    private long selectedAccountId = 0L;
    /**
     * Static, so shared across instances; the pendant-show event is reported only while it is
     * true, and it is cleared right after reporting.
     */
    public static boolean firstPackageShow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cp_mobile_login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both handlers post to the main thread: mainHandler repeats the shake and
        // countdownHandler ticks the countdown, so clearing one leaves the other running.
        mainHandler = new Handler(Looper.getMainLooper());
        countdownHandler = new Handler(Looper.getMainLooper());
        mobileLoginLayout = (LinearLayout) view.findViewById(R.id.cp_mobile_login_layout);
        mobileLoginLayout.setOnClickListener(this);
        view.findViewById(R.id.cp_weixin_login_layout).setOnClickListener(this);
        packageLayout = (RelativeLayout) view.findViewById(R.id.cp_package_layout);
        packageLayout.setOnClickListener(this);
        packageTipsLayout = (RelativeLayout) view.findViewById(R.id.package_tips_layout);
        packageCountdownText = (TextView) view.findViewById(R.id.cp_package_tips);
        packageTipsClose = (ImageView) view.findViewById(R.id.cp_package_tips_close);
        packageTipsClose.setOnClickListener(this);
        packageMoneyText = (TextView) view.findViewById(R.id.package_money_text);
        localPhoneText = (TextView) view.findViewById(R.id.cp_local_phone_text);
        // Runs after every view is bound, because the asynchronous callback writes to
        // packageLayout and packageMoneyText.
        loadPackageShow();
    }

    public void loadPackageShow() {
        LiveApiRequests.queryLoginPackage(new ResponseCallbacks.ObjectCallback<LoginPackageShowEntity>() {
            @Override
            public void onEntity(LoginPackageShowEntity data) {
                // The reply arrives later; returning when the activity is finishing keeps the
                // callback off views that are going away.
                if (isFinishingActivity()) return;
                if (data != null && data.show == 1) {
                    // Shown when the packet has not been received yet (timestamp 0) or was
                    // received less than a day ago. Example: received at 1000, now 50000; 1000 +
                    // 86400 = 87400 > 50000, so it shows.
                    if (data.receiveTimestamp == 0L || data.receiveTimestamp + packageDuration > System.currentTimeMillis() / 1000L) {
                        packageLayout.setVisibility(View.VISIBLE);
                        if (firstPackageShow) {
                            EventReporter.onEvent("qb_login_red_packet_pandent_show");
                            firstPackageShow = false;
                        }
                        packageAmount = data.amount;
                        // A real amount opens the packet straight away; an empty or "0" amount
                        // leaves it closed and shaking to invite a tap.
                        if (!TextUtils.isEmpty(packageAmount) && !packageAmount.equals("0")) {
                            hasPackage = true;
                            packageExpireTime = data.receiveTimestamp + packageDuration;
                            packageLayout.setBackground(getResources().getDrawable(R.drawable.cp_open_package_icon));
                            packageMoneyText.setVisibility(View.VISIBLE);
                            packageMoneyText.setText(packageAmount + "元");
                        } else {
                            shakePackage();
                        }
                    }
                }
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                if (isFinishingActivity()) return;
            }
        });
    }

    /**
     * Fetches the amount on the first pendant tap. Success stores it and slides the pendant out; a
     * network error or failure shows a toast and restarts the shake so the user can tap again.
     */
    public void loadPackageMoney() {
        LiveApiRequests.queryPackageMoney(new ResponseCallbacks.ObjectCallback<PackageMoneyEntity>() {
            @Override
            public void onEntity(PackageMoneyEntity data) {
                if (isFinishingActivity()) return;
                if (data != null) {
                    hasPackage = true;
                    packageAmount = data.amount;
                    packageExpireTime = data.receiveTimestamp + packageDuration;
                    if (mainHandler != null) {
                        // Drops any pending re-shake post so the shake cannot restart during the
                        // slide-out.
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                    slideOutPackage(packageLayout);
                }
            }

            @Override
            public void onNetworkError() {
                if (isFinishingActivity()) return;
                ToastUtils.showShort(R.string.fx_fastlogin_no_network);
                shakePackage();
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                if (isFinishingActivity()) return;
                ToastUtils.showShort(errorMsg);
                shakePackage();
            }
        });
    }

    /**
     * Loads the shake animation once and reuses it. Its end listener reposts it after 1.5 s, so it
     * loops until stopPackageAnimation clears the view, cancels the animation and drops the
     * pending post.
     */
    public void shakePackage() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fa_package_shake_anim);
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (packageLayout != null && shakeAnimation != null) {
                                packageLayout.startAnimation(shakeAnimation);
                            }
                        }
                    }, 1500L);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        packageLayout.startAnimation(shakeAnimation);
    }

    public void stopPackageAnimation() {
        if (packageLayout != null) {
            packageLayout.clearAnimation();
        }
        if (shakeAnimation != null) {
            shakeAnimation.cancel();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Moves the pendant left by the screen width minus its own width minus 23 dp. Example: a 1080
     * px screen, a 200 px view and 23 dp = 69 px at density 3 give an offset of -811 px.
     * setFillAfter holds that end position, because the view's real layout does not move.
     */
    public void slideOutPackage(View view) {
        int screenWidth = SystemUtils.getScreenWidth(activity);
        TranslateAnimation animation = new TranslateAnimation(0.0f, -(screenWidth - view.getWidth() - SystemUtils.dpToPx(activity, 23.0f)), 0.0f, 0.0f);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Disabled while slid out, so pendant taps are ignored until slideInPackage
                // re-enables it.
                packageLayout.setEnabled(false);
                packageLayout.setBackground(getResources().getDrawable(R.drawable.cp_open_package_icon));
                packageMoneyText.setVisibility(View.VISIBLE);
                packageMoneyText.setText(packageAmount + "元");
                // Fills the text now, because startCountdown's first tick only comes one second
                // later.
                updateCountdownText(packageExpireTime);
                startCountdown();
                packageTipsLayout.setVisibility(View.VISIBLE);
                packageTipsClose.setVisibility(View.VISIBLE);
                AlphaAnimation fadeIn = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.fa_package_anim);
                packageTipsLayout.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void slideInPackage(View view) {
        int screenWidth = SystemUtils.getScreenWidth(activity);
        // The exact reverse of slideOutPackage's offset, returning the pendant to its laid-out
        // position in 200 ms.
        TranslateAnimation animation = new TranslateAnimation(-(screenWidth - view.getWidth() - SystemUtils.dpToPx(activity, 23.0f)), 0.0f, 0.0f, 0.0f);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                packageLayout.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Ticks once a second and redraws the remaining time. Once the expiry second is reached, it
     * hides the pendant, tips and close button and stops posting.
     */
    private void startCountdown() {
        // Handler() binds to the calling thread's looper; this is called from an animation
        // callback on the main thread.
        countdownHandler = new Handler();
        Runnable countdownTask = new Runnable() {
            @Override
            public void run() {
                updateCountdownText(packageExpireTime);
                if (packageExpireTime <= System.currentTimeMillis() / 1000L) {
                    packageLayout.clearAnimation();
                    packageLayout.setVisibility(View.GONE);
                    packageTipsLayout.setVisibility(View.GONE);
                    packageTipsClose.setVisibility(View.GONE);
                    if (countdownHandler != null) {
                        countdownHandler.removeCallbacksAndMessages(null);
                    }
                } else {
                    // Reposting the same runnable keeps the loop going; only expiry or
                    // onDestroyView stops it.
                    countdownHandler.postDelayed(this, 1000L);
                }
            }
        };
        countdownHandler.postDelayed(countdownTask, 1000L);
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so no tick touches views after they are destroyed.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Formats the seconds left as hours:minutes:seconds, each at least two digits, with days
     * folded into hours. Example: a diff of 90061 gives days 1, remainder 3661, hours 1, minutes
     * 1, seconds 90061 - 60*(1 + 25*60) = 1, shown as 25:01:01.
     */
    public void updateCountdownText(long expireTime) {
        long diffSeconds = expireTime - System.currentTimeMillis() / 1000L;
        long days = diffSeconds / 86400L;
        long remainingAfterDays = diffSeconds - days * 86400L;
        long hours = remainingAfterDays / 3600L;
        long minutes = (remainingAfterDays - hours * 3600L) / 60L;
        // Removes every whole minute from the total, so seconds is the leftover part of the last
        // minute.
        long seconds = diffSeconds - 60L * (minutes + (hours + days * 24L) * 60L);
        // days are folded into the hour part
        hours += days * 24L;

        String hourStr;
        if (hours >= 10L) {
            hourStr = hours + "";
        } else {
            hourStr = "0" + hours;
        }

        String minuteStr;
        if (minutes >= 10L) {
            minuteStr = minutes + "";
        } else {
            minuteStr = "0" + minutes;
        }

        String secondStr;
        if (seconds >= 10L) {
            secondStr = seconds + "";
        } else {
            secondStr = "0" + seconds;
        }

        packageCountdownText.setText("新用户立即登录领红包 " + hourStr + ":" + minuteStr + ":" + secondStr + "内有效");
    }

    @Override
    public void onClick(View view) {
        // Taps inside the throttle window are dropped, so a double tap cannot start two logins or
        // two requests.
        if (!ClickThrottle.acceptClick1s()) return;
        int id = view.getId();
        if (id == R.id.cp_mobile_login_layout) {
            if (policyAccepted) {
                // The login type is stored and reported before the attempt: "8" for this button,
                // "2" for the other.
                SharedPrefs.writeSharedDataDefault("login_type", "8");
                EventReporter.reportEvent("qb_chooselogway_page_click", "8");
                // The number lookup is asynchronous. Only a non-empty result leads on to
                // fastLogin; otherwise the lookup's error message is shown.
                CmccLogin.getMobileNumber(AppHelper.getApplication(), new CmccLogin.LoginCallback() {
                    @Override
                    public void onResult(String phone, String errorMsg) {
                        if (isFinishingActivity()) return;
                        selectedPhone = phone;
                        localPhoneText.setText(selectedPhone);
                        if (!TextUtils.isEmpty(selectedPhone)) {
                            fastLogin();
                        } else {
                            ToastUtils.showShort(errorMsg);
                        }
                    }
                });
            } else {
                ToastUtils.showShort(R.string.cp_login_policy_select_tips);
            }
        } else if (id == R.id.cp_weixin_login_layout) {
            if (policyAccepted) {
                SharedPrefs.writeSharedDataDefault("login_type", "2");
                EventReporter.reportEvent("qb_chooselogway_page_click", "2");
                // This button only stores the type, reports it and posts a ClearEvent; nothing
                // else happens here.
                EventBus.getDefault().post(new ClearEvent());
            } else {
                ToastUtils.showShort(R.string.cp_login_policy_select_tips);
            }
        } else if (id == R.id.cp_package_layout) {
            EventReporter.onEvent("qb_login_red_packet_pandent_click");
            // The shake is stopped first so it does not run during the slide-out or the amount
            // request.
            stopPackageAnimation();
            if (hasPackage) {
                slideOutPackage(packageLayout);
            } else {
                loadPackageMoney();
            }
        } else if (id == R.id.cp_package_tips_close) {
            // The close button hides at once and the tips fade out; only when the fade ends does
            // the pendant slide back in.
            packageTipsClose.setVisibility(View.GONE);
            AlphaAnimation fadeOut = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.fa_package_close_anim);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    packageTipsLayout.setVisibility(View.GONE);
                    slideInPackage(packageLayout);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            packageTipsLayout.startAnimation(fadeOut);
        }
    }

    /**
     * Logs in with the cached token for selectedPhone and selectedAccountId. It is called again
     * after a multi-account choice, this time carrying the chosen id.
     */
    public void fastLogin() {
        if (!TextUtils.isEmpty(selectedPhone)) {
            CmccLogin.loginWithCachedToken(AppHelper.getApplication(), selectedPhone, selectedAccountId,
                    new LoginListener() {
                        @Override
                        public void onSuccess(LoginState loginState) {
                            if (isFinishingActivity()) return;
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg, String data) {
                            if (isFinishingActivity()) return;
                            // several accounts share this number; let the user pick one
                            if (errorCode == 34175) {
                                showMultiAccountDialog(data);
                            } else {
                                // Falls back to a formatted message containing the error code when
                                // the server sent no message.
                                ToastUtils.showShort(TextUtils.isEmpty(errorMsg) ?
                                        getString(R.string.fx_login_failture, errorCode) : errorMsg);
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (isFinishingActivity()) return;
                            ToastUtils.showShort(R.string.fx_fastlogin_no_network);
                        }
                    });
        }
    }

    /**
     * Parses the "info_list" array from the error data into account entities and shows the picker.
     * A choice stores the user id and retries fastLogin; empty data or malformed JSON shows
     * nothing.
     */
    private void showMultiAccountDialog(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) return;
        try {
            JSONArray jsonArray = new JSONObject(jsonData).getJSONArray("info_list");
            ArrayList<KgMultiAccountEntity> accounts = JsonUtils.parseList(jsonArray, KgMultiAccountEntity.class);
            // Created lazily once and reused for later multi-account errors.
            if (multiAccountManager == null) {
                multiAccountManager = new MultiAccountDialogHelper(getActivity());
            }
            multiAccountManager.fetchAndShow(accounts,
                new MultiAccountDialogHelper.MultiAccountCallback() {
                    @Override
                    public void onAccountSelected(long userId) {
                        selectedAccountId = userId;
                        fastLogin();
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so these handlers can
     * touch views directly.
     */
    public void onEventMainThread(VisibilityEvent event) {
        if (event != null) {
            policyAccepted = event.visible;
        }
    }

    /**
     * A non-empty token is used as the phone number: it fills the row and shows the mobile-login
     * option. An empty token or a null event hides both. The null checks cover events that arrive
     * before onViewCreated.
     */
    public void onEventMainThread(TextEvent event) {
        if (event != null && !TextUtils.isEmpty(event.token)) {
            if (localPhoneText != null) {
                selectedPhone = event.token;
                localPhoneText.setText(selectedPhone);
                localPhoneText.setVisibility(View.VISIBLE);
            }
            if (mobileLoginLayout != null) {
                mobileLoginLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (localPhoneText != null) {
                localPhoneText.setVisibility(View.GONE);
            }
            if (mobileLoginLayout != null) {
                mobileLoginLayout.setVisibility(View.GONE);
            }
        }
    }
}
