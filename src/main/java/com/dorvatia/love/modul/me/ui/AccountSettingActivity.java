/*
 * Account settings screen with two rows, one for the password and one for account cancellation,
 * both handled by this activity's click listener. Clicks are throttled to one per second and
 * require a login. The cancel row opens a browser page. The password row first verifies the
 * session token, then opens the password screen with one of two request codes depending on the
 * server's answer.
 */
package com.dorvatia.love.modul.me.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.me.picker.TokenVerifyRequest;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;

import org.json.JSONObject;

/**
 * 账号设置界面.
 */
public class AccountSettingActivity extends BaseUIActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_account_setting_activity);
        setTopBarTitle("");
        showError();
    }

    /**
     * Both rows reuse one item layout, so their title and subtitle views share ids and must be
     * looked up inside each row. The cancel row hides its subtitle.
     */
    private void showError() {
        View passwordView = findViewWithClick(R.id.cp_setting_password_layout,this);
        TextView titleTV = passwordView.findViewById(R.id.cp_setting_item_title_tv);
        titleTV.setText("");

        TextView subTitleTV = passwordView.findViewById(R.id.cp_setting_item_into_tv);
        subTitleTV.setText("");

        View cancelView = findViewWithClick(R.id.cp_setting_cancel_account_layout,this);
        TextView cancelTV = cancelView.findViewById(R.id.cp_setting_item_title_tv);
        cancelTV.setText("");
        View subCancelTV = cancelView.findViewById(R.id.cp_setting_item_into_tv);
        subCancelTV.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Throttling comes first, so a fast double tap cannot start two token checks or open the
        // browser twice.
        if (!ClickThrottle.acceptClick1s()) {
            return;
        }

        if (!UserSession.isLoggedIn()) {
            AppHelper.showLogin(asActivity());
            return;
        }

        int vId = v.getId();
        if (vId == R.id.cp_setting_cancel_account_layout) {
            AppHelper.openBrowserWithOptions(asActivity(), ApiEndpoints.CANCEL_ACCOUNT_URL,
                    "",true,false,true);
        } else if (vId == R.id.cp_setting_password_layout) {
            checkPasswordStatus();
        }
    }

    private void checkPasswordStatus() {

        // The loading indicator stays up until a callback runs. Both callbacks skip all UI work if
        // the activity is destroyed or finishing by then.
        showLoading();
        new TokenVerifyRequest(asActivity())
                .requestVerifyToken(UserSession.getAccountId(), UserSession.getUserSig(), new TokenVerifyRequest.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        if (isDestroyedOrFinishing()) {
                            return;
                        }
                        hideLoading();
                        // A data value of 1 opens the password screen with code 1111; a null
                        // response or any other value uses 2222.
                        if (resp != null && (resp.optInt("data")) == 1) {
                            AppHelper.startModifyPassword(asActivity(),1111);
                        }else{
                            AppHelper.startModifyPassword(asActivity(),2222);
                        }
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        if (isDestroyedOrFinishing()) {
                            return;
                        }
                        hideLoading();
                        ToastUtils.showShort("服务器开小差，请稍后重试");
                    }
                });
    }

}
