/*
 * Shows the new-user gift package as a 275dp-wide, centred dialog that can't be dismissed by the
 * back key or by tapping outside it. The layout is inflated lazily and the dialog is created once,
 * then reused. Pressing claim marks the package as claimed for the account, requests the cash
 * reward and opens the task page. Pressing either button hands control back to the main-screen
 * popup chain through CheckSpringActivitiesEvent.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.ReceiveCashAfterLoginEntity;
import com.dorvatia.love.modul.user.event.CheckSpringActivitiesEvent;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

/**
 * 新用户礼包弹窗
 */

public class NewUserPackageDialog extends DialogPresenter implements View.OnClickListener {
    private ImageView closeButton;
    private TextView getNowButton;

    public NewUserPackageDialog(Activity activity) {
        super(activity);
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fx_newuser_package_dialog, null);
        getNowButton = (TextView) rootView.findViewById(R.id.cp_get_now);
        closeButton = (ImageView) rootView.findViewById(R.id.cp_close_img);
        getNowButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 防止快速点击
        if (!ClickThrottle.acceptClick1s()) {
            return;
        }
        switch (v.getId()) {
            case R.id.cp_get_now://去领取
                // The claimed flag is written before the login check and the reward request, so
                // the presenter's checkNewUser won't show this package again for the current
                // account id, even if the request fails.
                SharedPrefs.writeSharedData(getActivity3(), "SHOW_NEW_USER_PACKAGE" + UserSession.getAccountId(), true);
                requestReceiveCash();
                if (UserSession.isLoggedIn()) {
                    // The task page depends on the user type: big users get the female task URL,
                    // and everyone else gets the male one.
                    String messageTaskUrl = UserSession.isBigUser() ? ApiEndpoints.USER_TASK_FEMALE_URL : ApiEndpoints.USER_TASK_MALE_URL;
                    String url = messageTaskUrl + "?k=" + UserSession.getAccountId() + "&t=" + UserSession.getUserSig();
                    AppHelper.openBrowserWithOptions(getContext(), url, "新手礼包", true, false, true);
                    // Posting this event resumes the presenter's popup chain at
                    // showSpringActivities. A user who isn't logged in gets the login screen
                    // instead, and the chain isn't resumed.
                    EventBus.getDefault().post(new CheckSpringActivitiesEvent());
                } else {
                    AppHelper.showLogin(getContext());
                }
                EventReporter.onEvent("qb_new_user_gift_popup_btn_click");
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.cp_close_img:
                if (dialog != null) {
                    dialog.dismiss();
                    // Closing the dialog also resumes the chain, but only when a dialog exists to
                    // dismiss.
                    EventBus.getDefault().post(new CheckSpringActivitiesEvent());
                }
                break;
        }
    }

    /**
     * 请求领取现金信息
     */
    public void requestReceiveCash() {
        // Only the result toast depends on this request. Success shows a fixed message, failure
        // shows the server's message when there is one, and a network error shows nothing.
        LiveApiRequests.queryReceiveCashAfterLogin(new ResponseCallbacks.ObjectCallback<ReceiveCashAfterLoginEntity>() {
            @Override
            public void onEntity(ReceiveCashAfterLoginEntity receiveCashAfterLoginEntity) {
                if (isUnavailable()) {
                    return;
                }
                ToastUtils.showShort("领取成功");
            }

            @Override
            public void onFail(Integer integer, String errorMessage) {
                if (isUnavailable()) {
                    return;
                }
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showShort(errorMessage);
                }
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    @Override
    protected View getContentView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    public void showDialog() {
        if (rootView == null) {
            initViews();
        }
        // The base showDialog builds the window only on the first call. Later calls reuse it and
        // only reapply the non-cancelable settings before showing.
        if (dialog == null) {
            showDialog(SystemUtils.dpToPx(getContext(), 275.0F), WindowManager.LayoutParams.WRAP_CONTENT, true, false, Gravity.CENTER, R.style.fa_Dorvatia_Custom_Dialog);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // The show event is reported with the stored login type, which defaults to "1" when none
        // has been saved.
        EventReporter.reportEvent("qb_new_user_gift_popup_show", (String) SharedPrefs.readSharedData(getContext(), "login_type", "1"));
    }
}
