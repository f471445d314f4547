/*
 * Presents a dialog with one remote picture and a close icon. show records the current time in
 * seconds in shared preferences, under a key built from the account id. It then builds the view if
 * needed, reloads the picture and opens the dialog. Dismissing the dialog posts a
 * NewUserCheckEvent on the default EventBus.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;
import com.dorvatia.love.modul.mainframe.holder.NewUserCheckEvent;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

/**
 * The activity picture of the main frame. Showing it stores the time (seconds, per account) that
 * keeps it away for two hours; once it closes, the popups go on with the new-user check.
 */
public class ActivityPopupHelper extends DialogPresenter {

    private View rootView;
    private ImageView imageView;

    public ActivityPopupHelper(Activity activity) {
        super(activity);
    }

    @Override
    protected View getContentView() {
        // The view is inflated once and reused. The action button of the layout it shares with
        // FirstInviteDialog is hidden, because this popup shows only the picture.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.cp_main_popup_dialog, null);
            imageView = (ImageView) rootView.findViewById(R.id.cp_popup_img);
            imageView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cp_popup_action_btn).setVisibility(View.GONE);
            rootView.findViewById(R.id.cp_close_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
        }
        return rootView;
    }

    public void show() {
        if (isUnavailable()) {
            return;
        }
        // The key is per account: account 42 writes "42_activity_last_show_time". The value is
        // whole seconds cast to int.
        SharedPrefs.writeSharedData(getContext(), UserSession.getAccountId() + "_activity_last_show_time",
            (int) (System.currentTimeMillis() / 1000));
        // The view must exist before refresh, which does nothing while imageView is null.
        getContentView();
        refresh();
        // The dialog is three quarters of the screen width (1080 px gives 810 px), and its height
        // wraps the content.
        showDialog(getContext().getResources().getDisplayMetrics().widthPixels * 3 / 4,
            WindowManager.LayoutParams.WRAP_CONTENT, true, true, Gravity.CENTER, R.style.fa_Dorvatia_Custom_Dialog).show();
    }

    /** Loads the activity picture again. */
    public void refresh() {
        if (imageView != null) {
            AppHelper.getLoginListener().displayImageSimple(ApiEndpoints.SPARE_TEXT_A, imageView, R.drawable.cp_popup_placeholder);
        }
    }

    @Override
    protected void onDialogDismissed() {
        EventBus.getDefault().post(new NewUserCheckEvent());
    }
}
