/*
 * Shows the settings screen, a list of rows that open web pages, the block list or account
 * settings, log the user out, or check for an app update. onCreate binds the rows through
 * showError and then asks UpdateDelegate for the latest version. A message with what equal to 1
 * that carries a VersionEntity reaches handleMessage, which shows a dot on the update row when a
 * newer build exists that the user has not yet tapped. Tapping the update row starts the check,
 * hides the dot and saves the offered version under "click_version", and handleMessage reads that
 * value back. onDestroy releases the delegate.
 */
package com.dorvatia.love.modul.me.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.CPApplication;
import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.events.MessageHandlerPresenter;
import com.dorvatia.love.modul.me.picker.ImSessionHelper;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.VersionEntity;
import com.dorvatia.love.modul.user.login.UpdateDelegate;
import com.zaltatro.common.AppHelper;

public class SettingActivity extends BaseUIActivity implements View.OnClickListener, MessageHandlerPresenter.MessageCallback {

    /**
     * Created in onCreate with this activity. It serves the version request, the update check on
     * tap and the cached version, and it is released in onDestroy.
     */
    private UpdateDelegate mUpgradeDelegate;
    /**
     * The dot on the update row. It is bound in showError and toggled both by handleMessage and by
     * a tap on the row.
     */
    private View mUpdatePoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_setting_activity);
        mUpgradeDelegate = new UpdateDelegate(this);
        setTopBarTitle("");
        showError();
        // The answer may come before onCreate returns: the update dot is bound first.
        mUpgradeDelegate.requestVersion();
        // Logs a page-view event once per onCreate, so every recreation of the activity is counted
        // again.
        EventReporter.onEvent("qs_set_page_show");
    }

    /**
     * Each row is passed to findViewWithClick together with this activity, and onClick switches on
     * those same ids. All rows reuse the same child ids for their title and trailing text. The
     * trailing text is hidden on every row except the update row.
     */
    private void showError() {
        View accountSafeView = findViewWithClick(R.id.cp_setting_cancel_account_layout, this);
        ((TextView) accountSafeView.findViewById(R.id.cp_setting_item_title_tv)).setText("");
        accountSafeView.findViewById(R.id.cp_setting_item_into_tv).setVisibility(View.GONE);

        View securityView = findViewWithClick(R.id.cp_setting_security_layout, this);
        ((TextView) securityView.findViewById(R.id.cp_setting_item_title_tv)).setText("");
        securityView.findViewById(R.id.cp_setting_item_into_tv).setVisibility(View.GONE);

        View customerView = findViewWithClick(R.id.cp_setting_customer_layout, this);
        ((TextView) customerView.findViewById(R.id.cp_setting_item_title_tv)).setText("");
        customerView.findViewById(R.id.cp_setting_item_into_tv).setVisibility(View.GONE);

        View feedbackView = findViewWithClick(R.id.cp_setting_feedback_layout, this);
        ((TextView) feedbackView.findViewById(R.id.cp_setting_item_title_tv)).setText("");
        feedbackView.findViewById(R.id.cp_setting_item_into_tv).setVisibility(View.GONE);

        View blackView = findViewWithClick(R.id.cp_setting_black_layout, this);
        ((TextView) blackView.findViewById(R.id.cp_setting_item_title_tv)).setText("");
        blackView.findViewById(R.id.cp_setting_item_into_tv).setVisibility(View.GONE);

        // The update row keeps its dot view in mUpdatePoint so it can be toggled later. Its
        // trailing text shows the installed version name.
        View updateView = findViewWithClick(R.id.cp_setting_update_layout, this);
        TextView tvTitle = (TextView) updateView.findViewById(R.id.cp_setting_item_title_tv);
        mUpdatePoint = (View) updateView.findViewById(R.id.cp_setting_point);
        tvTitle.setText("");
        ((TextView) updateView.findViewById(R.id.cp_setting_item_into_tv)).setText("" + AppHelper.getVersionName());

        View aboutView = findViewWithClick(R.id.cp_setting_about_layout, this);
        ((TextView) aboutView.findViewById(R.id.cp_setting_item_title_tv)).setText("");
        aboutView.findViewById(R.id.cp_setting_item_into_tv).setVisibility(View.GONE);

        //注销
        findViewWithClick(R.id.cp_setting_logout_tv, this);
        // Developer toggle on long press: it flips ApiEndpoints.isDebug, saves the new value under
        // "SettingActivity_DEV_KEY", updates the label and toast, and clears the IM session.
        final TextView devView = (TextView) findView(R.id.cp_setting_dev);
        devView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ApiEndpoints.isDebug = !ApiEndpoints.isDebug;
                SharedPrefs.writeSharedData(SettingActivity.this,"SettingActivity_DEV_KEY",Boolean.valueOf(ApiEndpoints.isDebug));
                devView.setText(ApiEndpoints.isDebug?"":"");
                ToastUtils.showShort(ApiEndpoints.isDebug?"":"");
                ImSessionHelper.clearImSession();
                // Returning false leaves the long press unconsumed, so a normal click can still
                // follow it.
                return false;
            }
        });
        devView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_setting_about_layout:
                AppHelper.openBrowserWithOptions(asActivity(),ApiEndpoints.ABOUT_URL,"",true,false,true);
                break;
            case R.id.cp_setting_black_layout:
                ActivityNavigator.openBlackList(asActivity());
                break;
            case R.id.cp_setting_cancel_account_layout:
                Intent intent = new Intent(asActivity(),AccountSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.cp_setting_customer_layout:
                if(AppHelper.checkLoginState()){
                    // The FAQ address is built by appending the account id and then the user
                    // signature to the base URL, in that order. Nothing opens when checkLoginState
                    // returns false.
                    String regUrl = ApiEndpoints.FAQ_URL + "";
                    regUrl += UserSession.getAccountId() ;
                    regUrl += "";
                    regUrl += UserSession.getUserSig();
                    AppHelper.openBrowserWithOptions(asActivity(),regUrl,"",true,false,true);
                }
                break;
            case R.id.cp_setting_feedback_layout:
                if(AppHelper.checkLoginState()){
                    // Built the same way as the FAQ address but on the feedback base URL, and it
                    // is also skipped when the user is not logged in.
                    String regUrl = ApiEndpoints.FEEDBACK_URL + "";
                    regUrl += UserSession.getAccountId();
                    regUrl += "";
                    regUrl += UserSession.getUserSig();
                    AppHelper.openBrowserWithOptions(asActivity(),regUrl,"",true,false,true);
                }
                break;
            case R.id.cp_setting_logout_tv:
                // Logging out asks for confirmation. Only the positive button logs out and closes
                // this screen, and the negative button just dismisses the dialog.
                DialogUtils.showDialog(asActivity(), "", "确定退出当前账号", "", "", true, true, new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {

                        AppHelper.logoutUser(getApplicationContext());
                        finish();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.cp_setting_security_layout:
                AppHelper.openBrowserWithOptions(asActivity(),ApiEndpoints.SAFETY_ADVICE_URL,"",true,false,true);
                break;
            case R.id.cp_setting_update_layout:
                // A tap hides the dot at once and stores the offered version code under
                // "click_version", so handleMessage will not show the dot again for that version.
                // If no version has arrived yet, nothing is stored.
                if (null != mUpgradeDelegate) {
                    mUpgradeDelegate.checkUpdate(true);
                    mUpdatePoint.setVisibility(View.GONE);
                    if (mUpgradeDelegate.getVersion() != null) {
                        SharedPrefs.writeSharedData(this, "click_version", Integer.valueOf(mUpgradeDelegate.getVersion().getNewVersion()));
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only messages with what equal to 1 that carry a VersionEntity are handled, and all
        // others are ignored.
        if (msg.what == 1) {
            if (msg.obj instanceof VersionEntity) {
                VersionEntity entity = (VersionEntity) msg.obj;
                // The default of 0 applies when the row was never tapped, so any version newer
                // than the installed one shows the dot.
                int clickVersion = (Integer) SharedPrefs.readSharedData(SettingActivity.this, "click_version", Integer.valueOf(0));
                int newVersion = entity.getNewVersion();
                // The offered version must beat both the installed code and the last tapped
                // version. For example, installed 10, offered 12 and stored 0 gives VISIBLE. After
                // a tap stores 12, offered 12 gives GONE until 13 arrives.
                mUpdatePoint.setVisibility((newVersion > CPApplication.getVersionCode() && newVersion > clickVersion) ? View.VISIBLE : View.GONE);
            }
        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate is released after the base class has finished its own teardown.
        if (null != mUpgradeDelegate) {
            mUpgradeDelegate.onDestroy();
        }
    }
}
