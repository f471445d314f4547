/*
 * Opens and closes the live room's bottom dialogs: one members dialog for the guest list (type
 * 100) or invite list (type 200), and a separate more-members dialog under the tag ending in 300.
 * Each show call first looks the tag up in the fragment manager, so repeated calls do not stack
 * copies, and a DismissMembersDialogEvent closes only the members dialog.
 */
package com.dorvatia.love.modul.liveroom.delegate.cutin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.event.DismissMembersDialogEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.user.UserSession;

/**
 * 控制直播间成员、邀请及群成员对话框的弹出与关闭
 */
public class GroundDialogDelegate extends BaseRoomPresenter {
    private GroundMembersDialog membersDialog;
    private FragmentActivity activity;
    private MoreMembersDialogFragment matchDialog;
    public GroundDialogDelegate(FragmentActivity activity, LiveRoomHost delegate) {
        super(activity, delegate);
        this.activity = activity;
    }

    public void showInviteDialog(final int page){
        showDialog(200, page);
    }
    public void showMembersDialog(final int page){
        showDialog(100, page);
    }
    public void showMatchDialog(){
        if(matchDialog == null) {
            // Created once with the chat id and account id current at that moment; later calls
            // reuse it with those same ids.
            matchDialog = MoreMembersDialogFragment.newInstance(RoomState.getChatId(),UserSession.getAccountId());
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentDelegate300");
        if (!matchDialog.isAdded() && fragment == null) {
            matchDialog.show(activity.getSupportFragmentManager(), "DialogFragmentDelegate300");
            // Runs the show transaction at once so the tag lookup and isAdded see it, keeping a
            // quick second call from adding the dialog again.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    public void showDialog(final int type, final int page) {
        if (membersDialog == null) {
            // Built once with the first call's type; later calls for the other type reuse this
            // instance, and only the lookup tag (for example DialogFragmentDelegate200) changes.
            membersDialog = GroundMembersDialog.newInstance(RoomState.getChatId(), UserSession.getAccountId(), type, delegate);
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentDelegate" + type);
        if (!membersDialog.isAdded() && fragment == null) {
            membersDialog.showDialog(activity.getSupportFragmentManager(), "DialogFragmentDelegate" + type, page);
            activity.getSupportFragmentManager().executePendingTransactions();
        }

    }

    public void dismissDialog(){
        if (membersDialog != null){
            // dismiss commits a transaction that is refused after state is saved, so the
            // state-loss variant is used then.
            if (membersDialog.isStateSaved()){
                membersDialog.dismissAllowingStateLoss();
            }else{
                membersDialog.dismiss();
            }
        }
    }

    public void onEventMainThread(DismissMembersDialogEvent e){
        dismissDialog();
    }
}
