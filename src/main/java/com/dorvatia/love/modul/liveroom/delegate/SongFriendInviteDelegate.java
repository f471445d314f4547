/*
 * Shows the live-room song-request dialog for two flows. One is an invite that the room anchor
 * sends to a guest (mode 1001). The other is a guest's application to sing, which the anchor
 * answers (mode 1002). Six IM listeners are registered in the constructor and removed in
 * onDestroy; each checks the room chat id and the current account, then shows a toast or
 * dispatches a presenter message. The apply listener also records applyRole, which showDialog and
 * the accept and refuse requests read later, so mode, songName and applyRole must be set before
 * showDialog. Both buttons dismiss the dialog and send the matching server request, and a dialog
 * left unanswered closes itself after 60 seconds.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.bean.IMCommand;
import com.dorvatia.love.im.callback.CommandDispatcher;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.immessage.AcceptApplySongMsg;
import com.dorvatia.love.modul.liveroom.immessage.AcceptInviteSongMsg;
import com.dorvatia.love.modul.liveroom.immessage.ApplySongMsg;
import com.dorvatia.love.modul.liveroom.immessage.InviteSongMsg;
import com.dorvatia.love.modul.liveroom.immessage.RefuseApplySongMsg;
import com.dorvatia.love.modul.liveroom.immessage.RefuseInviteSongMsg;
import com.dorvatia.love.modul.liveroom.songfriend.search.SongFriendSearchEntity;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;

public class SongFriendInviteDelegate extends DialogDelegate implements View.OnClickListener{

    private ImageView logoView;
    private ImageView signView;
    private TextView guestView;
    private TextView tipsView;
    private TextView songNameView;
    private TextView cancelView;
    private TextView agreeView;
    /**
     * 1001 selects the invite layout and 1002 the apply layout; the default 0 matches neither, so
     * showDialog only shows the shared dialog and both buttons just dismiss it.
     */
    private int mode = 0;
    private String songName = "";
    private int applyRole = 0; //0未知角色， 1男嘉宾，2女嘉宾
    /**
     * Bound to the main looper, so the auto-dismiss runnable touches the dialog on the UI thread
     * whatever thread calls showDialog.
     */
    private Handler handler;

    public SongFriendInviteDelegate(Activity activity, LiveRoomHost liveRoomListener) {
        super(activity, liveRoomListener);
        // The listener fields are built by their initializers before this constructor body runs,
        // so none of the registered listeners is null here; each id is paired with the same
        // listener again in onDestroy.
        IMManager.getInstance().addMessageListener(6001,inviteListener);
        IMManager.getInstance().addMessageListener(6003,applyListener);
        IMManager.getInstance().addMessageListener(6002,acceptInviteListener);
        IMManager.getInstance().addMessageListener(6004,acceptApplyListener);
        IMManager.getInstance().addMessageListener(6007,refuseInviteListener);
        IMManager.getInstance().addMessageListener(6008,refuseApplyListener);
         handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected View createContentView() {
        // Inflates once; later calls reuse the same rootView and child views, so the text set by
        // showDialog overwrites the previous values rather than resetting them.
        if (rootView == null){
            initViews();
        }
        return rootView;
    }

    private void initViews(){
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cp_song_friend_invite_dialog, null);
        logoView = (ImageView) rootView.findViewById(R.id.cp_invite_dialog_logo);
        signView = (ImageView) rootView.findViewById(R.id.cp_invite_sign);
        guestView = (TextView) rootView.findViewById(R.id.cp_invite_male_guest);
        tipsView = (TextView) rootView.findViewById(R.id.cp_invite_male_tips);
        songNameView = (TextView) rootView.findViewById(R.id.cp_invite_song_name);
        cancelView = (TextView) rootView.findViewById(R.id.cp_invite_dialog_cancel);
        agreeView = (TextView) rootView.findViewById(R.id.cp_invite_dialog_agree);

        cancelView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
    }

    /**
     * 显示模式，邀请或申请，邀请的入参为1001
     * ，申请的入参为1002
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void showDialog(){
        // The dialog is built on first use through the inherited overload, with a 275 dp width,
        // wrap-content height and centred gravity; later calls only refresh the content and show
        // it again.
        if (dialog == null){
            showDialog(SystemUtils.dpToPx(getContext(),275.0F), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, true, false);
        }
        if (mode == 1001){
            // The avatar and its frame are updated only when the anchor has an avatar, and the
            // name only when it has a name; otherwise the values from an earlier showing remain.
            if (!TextUtils.isEmpty(RoomState.getAnchorAvatar())){
                logoView.setBackground(getResources3().getDrawable(R.drawable.cp_user_card_cupid_logo_bg));
                AppHelper.getLoginListener().displayImageSimple(RoomState.getAnchorAvatar(),logoView, R.drawable.cp_default_female_circle);
            }
            if (!TextUtils.isEmpty(RoomState.getAnchorName())){
                // Anchor gender 1 selects the first title prefix and the male badge below, and any
                // other value selects the female ones.
                String name = RoomState.getAnchorGender() == 1? "月老·" : "红娘·";
                guestView.setText(name + RoomState.getAnchorName());
            }
            signView.setVisibility(View.VISIBLE);
            signView.setBackground(RoomState.getAnchorGender() == 1 ? getResources3().getDrawable(R.drawable.cp_match_maker_male) : getResources3().getDrawable(R.drawable.cp_match_maker_female));
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText("邀请你为对方唱首歌");
            songNameView.setText("提示：一展歌喉可以提高好感度哦");
            cancelView.setText("再想想");
            agreeView.setText("接受并选歌");

        }else if(mode == 1002){
            logoView.setBackground(getResources3().getDrawable(R.drawable.cp_user_card_logo_bg));
            // applyRole comes from the last apply push: 1 shows the guest actor and 2 the viewer
            // actor. With 0, or when the actor is null, the avatar and name keep their earlier
            // values.
            if (applyRole == 1){
                if (RoomState.getGuestActor() != null){
                    AppHelper.getLoginListener().displayImageSimple(RoomState.getGuestActor().userLogo,logoView, R.drawable.cp_default_male_circle);
                    guestView.setText("男嘉宾·" + RoomState.getGuestActor().name);
                }

            }else if(applyRole == 2){
                if (RoomState.getViewerActor() != null){
                    AppHelper.getLoginListener().displayImageSimple(RoomState.getViewerActor().userLogo,logoView, R.drawable.cp_default_female_circle);
                    guestView.setText("女嘉宾·" + RoomState.getViewerActor().name);
                }
            }
            signView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            String singleLineText = "申请为对方唱一首" + "《" + songName  + "》";
           // The one-line text is measured first; for example, a long song name whose full line is
           // wider than 255 dp gets a line break before the opening bracket.
           if (isTextOverflowing(songNameView,singleLineText)){
               //超出宽度时换行显示
               songNameView.setText("申请为对方唱一首\n《" + songName  + "》");
           }else {
               songNameView.setText("申请为对方唱一首" + "《" + songName  + "》");
           }

            cancelView.setText("拒绝");
            agreeView.setText("同意");
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Clears any countdown left from an earlier showing, so each call starts a fresh 60 000 ms
        // timer instead of letting an old one close the new dialog early.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delegate may have been torn down during the minute, so the runnable returns
                // before touching the dialog.
                if (isUnavailable())return;
                if (isDialogShowing()){
                    dismissDialog();
                }
            }
        },60 * 1000);
    }

    /**
     * Width of text drawn with the view's own paint, compared to 255 dp. That is 20 dp narrower
     * than the 275 dp dialog.
     */
    public boolean isTextOverflowing(TextView textView, String text) {

        // getTextBounds measures the whole string as a single line with the view's current paint,
        // so the result reflects the text size the layout has set.
        Rect bounds = new Rect();
        textView.getPaint().getTextBounds(text, 0, text.length(), bounds);

        return bounds.width() > SystemUtils.dpToPx(getContext(),255.0F);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cp_invite_dialog_agree){
            // The dialog is closed before the request is sent, so it is not reopened when the
            // request fails; the user sees only a toast.
            dismissDialog();
            if (mode == 1001){
              acceptInvite();
            }else if (mode == 1002){
              acceptApply();
            }

        }else if (id == R.id.cp_invite_dialog_cancel){
            dismissDialog();

            if (mode == 1001){
                refuseInvite();
            }else if (mode == 1002){
                refuseApply();
            }
        }
    }

    /**
     //接受邀请
     */
    public void acceptInvite() {

        //确认接受
        LiveApiRequests.applyRoom(UserSession.getAccountId(), RoomState.getChatId(), new ResponseCallbacks.ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
                dispatchMessage(BasePresenter.obtainMessage(1000075));
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                ToastUtils.showShort(TextUtils.isEmpty(errorMessage) ? "操作失败，请重试" : errorMessage);
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showShort("当前没有网络");
            }
        });
    }

    public void acceptApply(){
        //同意申请
        LiveApiRequests.agreeRoomApply(UserSession.getAccountId(),RoomState.getChatId(),
                applyRole == 1 ? RoomState.getAudienceUid() : RoomState.getGuestUid(),new ResponseCallbacks.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        ToastUtils.showShort(TextUtils.isEmpty(errorMessage) ? "操作失败，请重试" : errorMessage);
                    }

                    @Override
                    public void onNetworkError() {
                        ToastUtils.showShort("当前没有网络");
                    }
                });
    }

    public void refuseInvite(){
        // Nothing happens on success. Errors are reported with the same toasts as the other
        // requests.
        LiveApiRequests.cancelRoomApply(UserSession.getAccountId(), RoomState.getChatId(), new ResponseCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                ToastUtils.showShort(TextUtils.isEmpty(errorMessage) ? "操作失败，请重试" : errorMessage);
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showShort("当前没有网络");
            }
        });
    }

    public void refuseApply(){
        // The applicant's uid is chosen by the same applyRole rule as in acceptApply, so a stale
        // role sends the refusal to the guest uid.
        LiveApiRequests.refuseRoomApply(UserSession.getAccountId(), RoomState.getChatId(),
                applyRole == 1 ? RoomState.getAudienceUid() : RoomState.getGuestUid(), new ResponseCallbacks.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        ToastUtils.showShort(TextUtils.isEmpty(errorMessage) ? "操作失败，请重试" : errorMessage);
                    }

                    @Override
                    public void onNetworkError() {
                        ToastUtils.showShort("当前没有网络");
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending auto-dismiss so it cannot fire after teardown.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        IMManager.getInstance().removeMessageListener(6001,inviteListener);
        IMManager.getInstance().removeMessageListener(6003,applyListener);
        IMManager.getInstance().removeMessageListener(6002,acceptInviteListener);
        IMManager.getInstance().removeMessageListener(6004,acceptApplyListener);
        IMManager.getInstance().removeMessageListener(6007,refuseInviteListener);
        IMManager.getInstance().removeMessageListener(6008,refuseApplyListener);
    }

    //邀请点歌
    private final CommandDispatcher<IMCommand<InviteSongMsg>, InviteSongMsg> inviteListener = new TypedCommandDispatcher<InviteSongMsg>(InviteSongMsg.class) {
        @Override
        public void onContent(InviteSongMsg inviteSongMsg) {
            //推送
            if (RoomState.getChatId() == inviteSongMsg.roomId && UserSession.getAccountId() == inviteSongMsg.inviteeKugouId){
               dispatchMessage(BasePresenter.obtainMessage(1000079));
            }
        }
    };

    //申请点歌
    private final CommandDispatcher<IMCommand<ApplySongMsg>, ApplySongMsg> applyListener = new TypedCommandDispatcher<ApplySongMsg>(ApplySongMsg.class) {
        @Override
        public void onContent(ApplySongMsg applySongMsg) {
            // Only the anchor of this room reacts. If the applicant id matches neither uid,
            // applyRole keeps its previous value but the message is still dispatched.
            if (RoomState.getChatId() == applySongMsg.roomId && UserSession.getAccountId() == RoomState.getAnchorUid()){
                if (applySongMsg.applyKugouId == RoomState.getAudienceUid()){
                    applyRole = 1;
                }else if (applySongMsg.applyKugouId == RoomState.getGuestUid()){
                    applyRole = 2;
                }
                // The song name travels with message 1000080.
                dispatchMessage(BasePresenter.obtainMessage(1000080,applySongMsg.songName));
            }
        }
    };

    // 接受邀请点歌
    private final CommandDispatcher<IMCommand<AcceptInviteSongMsg>, AcceptInviteSongMsg> acceptInviteListener = new TypedCommandDispatcher<AcceptInviteSongMsg>(AcceptInviteSongMsg.class) {
        @Override
        public void onContent(AcceptInviteSongMsg acceptInviteSongMsg) {
            if (RoomState.getChatId() == acceptInviteSongMsg.roomId && UserSession.getAccountId() == RoomState.getAnchorUid()){
                //给主播推送
                ToastUtils.showShort("嘉宾已接受唱歌邀请");
            }
        }
    };

    //同意申请
    private final CommandDispatcher<IMCommand<AcceptApplySongMsg>, AcceptApplySongMsg> acceptApplyListener = new TypedCommandDispatcher<AcceptApplySongMsg>(AcceptApplySongMsg.class) {
        @Override
        public void onContent(AcceptApplySongMsg acceptApplySongMsg) {
            if (RoomState.getChatId() == acceptApplySongMsg.roomId && UserSession.getAccountId() == acceptApplySongMsg.applyKugouId){
                //给申请的观众推送
                if (RoomState.getRoomMode() == 2){
                    ToastUtils.showShort("主持人已通过你的演唱申请");
                    // The song fields from the push are copied into a search entity and passed on
                    // with message 1000078.
                    SongFriendSearchEntity entity = new SongFriendSearchEntity();
                    entity.songHash = acceptApplySongMsg.songHash;
                    entity.name = acceptApplySongMsg.songName;
                    entity.singer = acceptApplySongMsg.singer;
                    entity.songId = acceptApplySongMsg.songId;
                    dispatchMessage(BasePresenter.obtainMessage(1000078,entity));
                }
            }
        }
    };

    //拒绝邀请点歌
    private final CommandDispatcher<IMCommand<RefuseInviteSongMsg>, RefuseInviteSongMsg> refuseInviteListener = new TypedCommandDispatcher<RefuseInviteSongMsg>(RefuseInviteSongMsg.class) {
        @Override
        public void onContent(RefuseInviteSongMsg refuseInviteSongMsg) {
            if (RoomState.getChatId() == refuseInviteSongMsg.roomId && UserSession.getAccountId() == RoomState.getAnchorUid()){
                // An invitee id that matches neither uid shows no toast.
                if (refuseInviteSongMsg.inviteeKugouId == RoomState.getAudienceUid()){
                    ToastUtils.showShort("男嘉宾拒绝唱歌邀请");
                }else if (refuseInviteSongMsg.inviteeKugouId == RoomState.getGuestUid()){
                    ToastUtils.showShort("女嘉宾拒绝唱歌邀请");
                }
            }
        }
    };

    //拒绝申请点歌
    private final CommandDispatcher<IMCommand<RefuseApplySongMsg>, RefuseApplySongMsg> refuseApplyListener = new TypedCommandDispatcher<RefuseApplySongMsg>(RefuseApplySongMsg.class) {
        @Override
        public void onContent(RefuseApplySongMsg refuseApplySongMsg) {
            // Only the applicant in this room sees the refusal toast.
            if (RoomState.getChatId() == refuseApplySongMsg.roomId && UserSession.getAccountId() == refuseApplySongMsg.applyKugouId){
                ToastUtils.showShort("主持人拒绝了你的唱歌申请");
            }
        }
    };
}
