/*
 * Shows the shared main popup layout with the pending-invite title and without its action button,
 * so the close image is its only control. The view is inflated once and kept in rootView; later
 * calls to getContentView return that same view.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;

/**
 * The invite code that waits for a login: it says that the invite is taken once the user logs in.
 */
public class PendingInviteDialog extends DialogPresenter {

    private View rootView;

    public PendingInviteDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View getContentView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.cp_main_popup_dialog, null);
            ((TextView) rootView.findViewById(R.id.cp_popup_title_tv)).setText(R.string.cp_pending_invite_title);
            // The layout's action button is hidden because this notice offers nothing to do but
            // close it.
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
}
