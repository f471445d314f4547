/*
 * Shows a centered, 275dp-wide confirmation dialog and reports the choice through EventBus. When
 * the dialog closes, a VisibilityEvent carries whether the confirm button was used. A checkbox in
 * the dialog stores, per account, a flag for whether the free-join tip may be shown.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.liveroom.event.VisibilityEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.user.UserSession;

import de.greenrobot.event.EventBus;

public class MaleFreeInviteDelegate extends DialogDelegate implements View.OnClickListener{
    private CheckBox freeJoinCheckBox;
    private Button cancelButton;
    private Button sureButton;
    /**
     * Reset to false on each show and set to true only by the confirm button, so any other way of
     * closing reports false.
     */
    private boolean inviteConfirmed = false;

    public MaleFreeInviteDelegate(Activity activity, LiveRoomHost mHostDelegate) {
        super(activity, mHostDelegate);
    }

    @Override
    protected View createContentView() {
        // The layout is inflated once and reused across shows.
        if (rootView == null){
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cp_male_free_invite_layout, null);
        freeJoinCheckBox = (CheckBox) rootView.findViewById(R.id.cp_male_free_checkbox);
        cancelButton = (Button) rootView.findViewById(R.id.cp_cancel_btn);
        sureButton = (Button) rootView.findViewById(R.id.cp_sure_btn);
        // Checking the box stores false and unchecking stores true, under a key prefixed with the
        // account id. Without a positive account id, nothing is stored.
        freeJoinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    if (freeJoinCheckBox.isChecked() && UserSession.getAccountId() > 0){
                        SharedPrefs.writeSharedDataDefault(UserSession.getAccountId() + "_male_free_join_tips_is_CAN_show",false);
                    }
                } else {
                    if (UserSession.getAccountId() > 0){
                        SharedPrefs.writeSharedDataDefault(UserSession.getAccountId() + "_male_free_join_tips_is_CAN_show",true);
                    }
                }
            }
        });
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    public void show(){
        if (dialog == null){
            showDialog(SystemUtils.dpToPx(getContext(), 275), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER,true,false);
        }
        inviteConfirmed = false;
        dialog.setCanceledOnTouchOutside(false);
        // The listener is reattached on every show and reads inviteConfirmed when the dialog
        // closes. The button handlers must therefore set the flag before calling dismissDialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new VisibilityEvent(inviteConfirmed));
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cp_cancel_btn:
                inviteConfirmed = false;
                dismissDialog();
                break;
            case R.id.cp_sure_btn:
                inviteConfirmed = true;
                dismissDialog();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
