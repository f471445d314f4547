/*
 * Shows the holiday-activity popup centred at three quarters of the screen width. setLinkUrl has
 * to come before show, because show rebuilds the view and hides the action button when no link is
 * set. The action button opens the link in the browser and then closes the dialog; the close image
 * only closes it. onDialogDismissed posts a CheckInviteFriendEvent on the default EventBus.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;
import com.dorvatia.love.modul.user.event.CheckInviteFriendEvent;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

/**
 * The holiday activity of the main frame, with its free coupons. Its button opens the activity's
 * page; once it closes, the popups go on with the first-invite check.
 */
public class SpringActivityDialog extends DialogPresenter implements View.OnClickListener {

    private View rootView;
    private String linkUrl;

    public SpringActivityDialog(Activity activity) {
        super(activity);
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    protected View getContentView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.cp_main_popup_dialog, null);
            ((TextView) rootView.findViewById(R.id.cp_popup_title_tv)).setText(R.string.cp_spring_activity_title);
            TextView action = (TextView) rootView.findViewById(R.id.cp_popup_action_btn);
            action.setText(R.string.cp_spring_activity_action);
            action.setOnClickListener(this);
            rootView.findViewById(R.id.cp_close_img).setOnClickListener(this);
        }
        return rootView;
    }

    public void show() {
        if (isUnavailable()) {
            return;
        }
        // Clearing rootView makes getContentView inflate a fresh view on each show, so the
        // button's visibility follows the link set at that moment.
        rootView = null;
        getContentView().findViewById(R.id.cp_popup_action_btn)
            .setVisibility(TextUtils.isEmpty(linkUrl) ? View.GONE : View.VISIBLE);
        // Multiplying before dividing keeps integer math exact enough: on a 1080-pixel-wide
        // screen, 1080 * 3 / 4 gives a dialog 810 pixels wide.
        showDialog(getContext().getResources().getDisplayMetrics().widthPixels * 3 / 4,
            WindowManager.LayoutParams.WRAP_CONTENT, true, false, Gravity.CENTER, R.style.fa_Dorvatia_Custom_Dialog).show();
    }

    @Override
    public void onClick(View v) {
        // The link is checked again on click because it may have changed since show set the
        // button's visibility.
        if (v.getId() == R.id.cp_popup_action_btn && !TextUtils.isEmpty(linkUrl)) {
            AppHelper.openBrowserWithOptions(getContext(), linkUrl, "", true, false, true);
        }
        dismissDialog();
    }

    @Override
    protected void onDialogDismissed() {
        EventBus.getDefault().post(new CheckInviteFriendEvent());
    }
}
