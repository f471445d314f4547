/*
 * Fills the shared popup layout with the first-invite title and action text, building the view
 * once. Any click, on the action button or the close icon, dismisses the dialog; the action button
 * first opens the activity page in the browser.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;

/**
 * The first-invite activity: invite friends and get a reward. Its button opens the activity page.
 */
public class FirstInviteDialog extends DialogPresenter implements View.OnClickListener {

    private View rootView;

    public FirstInviteDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View getContentView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.cp_main_popup_dialog, null);
            ((TextView) rootView.findViewById(R.id.cp_popup_title_tv)).setText(R.string.cp_first_invite_title);
            TextView action = (TextView) rootView.findViewById(R.id.cp_popup_action_btn);
            action.setText(R.string.cp_first_invite_action);
            action.setOnClickListener(this);
            rootView.findViewById(R.id.cp_close_img).setOnClickListener(this);
        }
        return rootView;
    }

    public void show() {
        if (isUnavailable()) {
            return;
        }
        // Same size as ActivityPopupHelper's dialog: three quarters of the screen width, with the
        // height wrapping the content.
        showDialog(getContext().getResources().getDisplayMetrics().widthPixels * 3 / 4,
            WindowManager.LayoutParams.WRAP_CONTENT, true, false, Gravity.CENTER, R.style.fa_Dorvatia_Custom_Dialog).show();
    }

    public boolean isShowing() {
        return isDialogShowing();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cp_popup_action_btn) {
            // The account id is sent as the k query value, so account 42 opens the invite URL with
            // "?k=42".
            String url = ApiEndpoints.INVITE_AWARD_ACTIVITY_URL + "?k=" + UserSession.getAccountId();
            AppHelper.openBrowserWithOptions(getContext(), url, "", true, false, true);
        }
        // Reached for both click targets, so the dialog closes whether the page was opened or the
        // close icon was tapped.
        dismissDialog();
    }
}
