/*
 * Runs a one-to-one chat screen. The peer's user id and sex come from the launching intent. The
 * presenter then loads the peer's status and friend relation, and the screen answers by showing an
 * online badge, a dating banner or an add-friend banner above the message list. A popup on the
 * right title button offers delete-friend, block or unblock, and report. Those actions go through
 * FriendActionDialog, and their outcomes come back as event-bus events. Popup items and banners
 * read their state from the presenter's flags, so each event handler updates those flags before it
 * refreshes the popup.
 */
package com.dorvatia.love.modul.chat.c2c;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.BaseChatActivity;
import com.dorvatia.love.modul.chat.bean.RoomStatus;
import com.dorvatia.love.modul.chat.c2c.view.C2cChatView;
import com.dorvatia.love.modul.chat.emoji.BottomChatViewManager;
import com.dorvatia.love.modul.chat.message.ChatRefreshEvent;
import com.dorvatia.love.modul.chat.presenter.BaseChatPresenter;
import com.dorvatia.love.modul.liveroom.event.AddFriendEvent;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendInfoEntity;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.FriendRelationEvent;
import com.dorvatia.love.modul.user.login.FriendActionDialog;
import com.dorvatia.love.widget.ReportDialog;
import com.dorvatia.love.widget.ReportResultDialog;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.utils.DensityUtil;
import com.tencent.imsdk.TIMMessage;

import java.util.Arrays;
import java.util.List;

/**
 * Every presenter cast in this class assumes a C2CChatPresenter, which createPresenter supplies.
 */
public class C2CChatActivity extends BaseChatActivity implements C2cChatView<FriendInfoEntity> {
    /**
     * Created on the first right-button tap and reused after that; it stays null until then, which
     * is why the event handlers null-check it before refreshing.
     */
    private MoreOptionsPopup moreOptionsPopup;
    /**
     * Built in initViews; runs the popup's delete, block and unblock requests and is released in
     * onDestroy.
     */
    public FriendActionDialog friendManager;
    /**
     * Taken from the intent, defaulting to 0, and passed only to the report dialog.
     */
    private int userSex;
    /**
     * Last online status from showSession; when it is 2 the sub top bar holds the dating banner,
     * so the AddFriendEvent handler leaves the bar visible.
     */
    private int imStatus;

    @Override
    protected BaseChatPresenter createPresenter() {
        // bindInputListeners is protected and returns the concrete presenter type that every cast
        // here relies on.
        return bindInputListeners();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests the peer's profile as a one-element list with no callback; the presenter's user
        // id is read here, so initExtras has to have set it.
        IMManager.getInstance().queryUserProfiles(Arrays.asList(((C2CChatPresenter) presenter).getUserId()), null);
    }

    protected C2CChatPresenter bindInputListeners() {
        return new C2CChatPresenter(this);
    }

    @Override
    protected void onViewsReady() {
        // Loads the peer status, whose reply then triggers the relation query, and preloads the
        // first coupons that addFriend sends.
        super.onViewsReady();
        ((C2CChatPresenter) presenter).loadUserInfo();
        ((C2CChatPresenter) presenter).clearIm();
    }

    /**
     * 显示更多选项
     */
    private void showMoreOptions() {
        // One popup instance is kept, but its size, background and outside-touch settings are
        // applied again on every show.
        if (moreOptionsPopup == null) {
            moreOptionsPopup = new MoreOptionsPopup(this);
        }
        moreOptionsPopup.setWidth(DensityUtil.dpToPx(90));
        moreOptionsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set along with outside-touchable so that touches
        // outside the popup can dismiss it.
        moreOptionsPopup.setBackgroundDrawable(new ColorDrawable(0));
        moreOptionsPopup.setOutsideTouchable(true);
        // Anchors the popup below the title bar's right button.
        moreOptionsPopup.showAsDropDown(findView(R.id.base_activity_right_btn));
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        // With no intent the user id stays null, and queryRelation then returns early without a
        // request.
        if (getIntent() != null) {
            String userId = getIntent().getStringExtra("user_id");
            userSex = getIntent().getIntExtra("user_sex", 0);
            ((C2CChatPresenter) presenter).setUserId(userId);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        friendManager = new FriendActionDialog(this);
        // 20dp spacing in pixels, used for the message-list item offsets.
        final int padding = DensityUtil.dpToPx(20);
        rightButton.setImageResource(R.drawable.ic_more_black);
        messageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // Item 0 gets a top offset so the visible banner does not cover it, and every item
                // gets the bottom padding. For example, with padding 60px and a visible 120px bar,
                // item 0 gets top 180 and other items top 0; all items get bottom 60.
                outRect.set(0, ((pos == 0 && subTopBarContainer.getVisibility() == View.VISIBLE)
                        ? padding + subTopBarContainer.getHeight()
                        : (pos == 0)
                        ? padding : 0), 0, padding);
            }
        });
        // Static flag, so it stays enabled for every later BottomChatViewManager user, not just this screen.
        BottomChatViewManager.quickRepliesEnabled = true;
    }

    @Override
    protected int getConversationType() {
        return 65536;
    }

    @Override
    protected void onRightButtonClick() {
        showMoreOptions();
    }


    @Override
    public void showLoading3() {

    }

    @Override
    public void hideLoading2() {

    }

    @Override
    public void onFriendDeleted() {

    }

    @Override
    public void onDeleteFriendFailed() {

    }

    @Override
    public void showHint(String message) {

    }

    /**
     * 界面展示当前用户状态
     */
    @Override
    public void showSession(RoomStatus imUserStatus) {
        // A null status only logs, leaving the badges as they were.
        if (imUserStatus == null) {
            Log.d("BaseChatActivity", "updateIMUserStatusUI() called with: imUserStatus = [" + imUserStatus + "]");
            return;
        }
        imStatus = imUserStatus.getOnlineStatus();
        // 0 shows the offline badge, 1 and 3 the online badges, and 2 the dating banner; any other
        // value changes nothing.
        switch (imStatus){
            case 0:
                pickPhoto();
                break;
            case 1:
            case 3:
                showOnlineStatus(imStatus);
                break;
            case 2:
                isImLoggedIn();
                break;
        }
    }

    /**
     * Shows the dating layout and puts the dating announcement in the sub top bar; its join button
     * is routed to this activity's onClick.
     */
    protected void isImLoggedIn() {
        datingLayout.setVisibility(View.VISIBLE);
        // Any failure while loading or casting the animation is caught, so the banner below is
        // still shown.
        try {
            AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.cp_common_blind_date_anim);
            if (drawable != null && datingAnim != null) {
                datingAnim.setBackground(drawable);
                drawable.start();
            }
        } catch (Exception e) {
        }
        // Clearing the bar first stops repeated calls from stacking announcements; the item
        // decoration also reads this container's height.
        subTopBarContainer.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.view_c2c_dating_announcement, subTopBarContainer, true);
        subTopBarContainer.findViewById(R.id.join_dating).setOnClickListener(this);
        subTopBarContainer.setVisibility(View.VISIBLE);
    }

    protected void showOnlineStatus(int getOnlineStatus) {
        onlineStatusLayout.setVisibility(View.VISIBLE);
        // Values other than 1 and 3 leave the earlier text and background unchanged.
        if (getOnlineStatus == 1) {
            onlineStatusText.setText("在线");
            onlineStatusText.setBackground(getResources().getDrawable(R.drawable.bg_online_coner_8dp));
        } else if (getOnlineStatus == 3) {
            onlineStatusText.setText("刚刚在线");
            onlineStatusText.setBackground(getResources().getDrawable(R.drawable.bg_just_online_coner_8dp));
        }
    }
    /**
     * Shows the offline badge for status 0.
     */
    protected void pickPhoto() {
        onlineStatusLayout.setVisibility(View.VISIBLE);
        onlineStatusText.setText(getString(R.string.text_offline));
        onlineStatusText.setBackground(getResources().getDrawable(R.drawable.bg_online_status_offline));
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the ids specific to this screen are
        // checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.join_dating:
                // Room id comes from the last status reply and is 0 when there is none, so
                // entering the room is refused with a toast.
                long roomId = ((C2CChatPresenter) presenter).getRoomId();
                if (roomId == 0) {
                    ToastUtils.showShort(R.string.enter_roomt_failed);
                } else {
                    // Opens the live room and closes this chat.
                    ActivityNavigator.openLiveRoom(this, roomId, 2, 0L);
                    finish();
                }
                break;
            // Sends a friend request with 4 as the fee argument and an empty remark and source;
            // the presenter reports errors back through onAddFriendError.
            case R.id.add_friend_button:
                ((C2CChatPresenter) presenter).addFriend(4, "", "");
                break;
            default:
                break;
        }

    }

    /**
     * 好友状态
     */
    @Override
    public void updateFriendState(boolean isFriend) {
        // While dating, the sub top bar belongs to the dating banner, so the friend state must not
        // replace it.
        if (((C2CChatPresenter) presenter).isDating()) {
            return;
        }

        // Non-friends get the add-friend announcement, and its button is found only after it is
        // inflated into the container.
        if (!isFriend) {
            subTopBarContainer.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            inflater.inflate(R.layout.view_c2c_make_friend_announcement, subTopBarContainer, true);
            View mAddFriendButton = findView(R.id.add_friend_button);
            mAddFriendButton.setOnClickListener(this);
            subTopBarContainer.setVisibility(View.VISIBLE);
        } else {
            // Hiding the bar for friends also drops the extra top offset on the first message.
            subTopBarContainer.setVisibility(View.GONE);
        }
        // Keeps the popup's delete and block items in step with the presenter flags.
        if (moreOptionsPopup != null) {
            moreOptionsPopup.refreshItems();
        }
    }

    /**
     * Any chat refresh event triggers a fresh relation query.
     */
    public void onEventMainThread(ChatRefreshEvent event) {
        if (event != null) {
            ((C2CChatPresenter) presenter).queryRelation();
        }
    }

    /**
     * 好友申请错误
     */
    @Override
    public void onAddFriendError(String errorMessage, int errorCode) {
        // The presenter's balance check (code 601) sends the user to the wallet; any other code
        // just shows the message.
        if (((C2CChatPresenter) presenter).isInsufficientBalance(errorCode)) {
            ToastUtils.showShort(R.string.add_friend_balance_insufficient);
            ActivityNavigator.openMyWallet(this);
        } else {
            ToastUtils.showShort(errorMessage);
        }
    }

    public void onEventMainThread(AddFriendEvent event) {
        // Acts only while resumed, only for an add event about this peer, and only when not
        // already a friend, so repeat events after the first are ignored.
        if (isResumed() && event != null && event.isAdd
                && String.valueOf(event.kugouId).equals(((C2CChatPresenter) presenter).getUserId())
                && presenter != null && !((C2CChatPresenter) presenter).isFriend()) {
            // In the dating state the bar holds the dating banner, so it stays visible.
            if (imStatus != 2) {
                subTopBarContainer.setVisibility(View.GONE);
            }
            ((C2CChatPresenter) presenter).setFriend(event.isAdd);
            if (moreOptionsPopup != null) {
                moreOptionsPopup.refreshItems();
            }
        }
    }

    @Override
    protected void resetImListener() {
        // The read-mark call is skipped while the peer is blocked.
        if (!((C2CChatPresenter) presenter).isBlack()) {
            IMManager.getInstance().markAsRead((TIMMessage) null);
        }
    }

    public void onEventMainThread(FriendRelationEvent event) {
        if (event != null) {
            // 257 clears friendship, shows the add banner and hides the delete item. 258 applies
            // the new block state to the popup text and the presenter. Other types are ignored.
            switch (event.friendType) {
                case 257:
                    //删除好友
                    ((C2CChatPresenter) presenter).setFriend(false);
                    updateFriendState(false);
                    if (moreOptionsPopup != null) {
                        moreOptionsPopup.setDeleteVisible(false);
                    }
                    break;
                case 258:
                    //拉黑
                    if (moreOptionsPopup != null) {
                        moreOptionsPopup.setBlackText(event.changeResult);
                    }
                    ((C2CChatPresenter) presenter).setBlack(event.changeResult);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the friend-action helper along with the activity.
        if (friendManager != null) friendManager.onDestroy();
    }


    @Override
    public void showSessionList(List<FriendInfoEntity> list) {
    }

    @Override
    public void appendSession(List<FriendInfoEntity> list) {
    }


    /**
     * Inner class so it can reach the activity's presenter, friendManager, title and user sex.
     */
    private final class MoreOptionsPopup extends PopupWindow implements View.OnClickListener {
        private View contentView;
        private Context context;
        private TextView blackView;
        private TextView deleteFriendView;

        public MoreOptionsPopup(Context context) {
            super(context);
            this.context = context;
            initView();
        }

        private void initView() {
            setFocusable(true);
            setOutsideTouchable(true);
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_more_options_dialog, null);
            View mExitButton = contentView.findViewById(R.id.group_details_more_options_exit);
            // The exit item is hidden in the one-to-one chat.
            mExitButton.setVisibility(View.GONE);
            View scheduleView = contentView.findViewById(R.id.group_details_more_options_alarm);
            scheduleView.setOnClickListener(this);
            deleteFriendView = (TextView) contentView.findViewById(R.id.tv_delete_friend);
            blackView = (TextView) contentView.findViewById(R.id.tv_black);
            blackView.setVisibility(View.VISIBLE);
            deleteFriendView.setOnClickListener(this);
            blackView.setOnClickListener(this);
            // Must run after blackView and deleteFriendView are assigned, since refreshItems
            // writes to both.
            refreshItems();
            setContentView(contentView);
        }

        public void refreshItems() {
            setDeleteVisible(((C2CChatPresenter) presenter).isFriend());
            setBlackText(((C2CChatPresenter) presenter).isBlack());
        }

        public void setBlackText(boolean result) {
            // true shows the unblock label and false shows the block label.
            blackView.setText(result ? AppResources.getString(R.string.im_cancle_black)
                    : AppResources.getString(R.string.im_black));
        }

        public void setDeleteVisible(boolean isFriend) {
            deleteFriendView.setVisibility(isFriend ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_delete_friend:
                    // getUserId must parse as a long, or Long.parseLong throws
                    // NumberFormatException.
                    friendManager.deleteFriend(Long.parseLong(((C2CChatPresenter) presenter).getUserId()));
                    break;
                case R.id.tv_black:
                    if (friendManager == null) return;
                    // Picks unblock or block from the presenter's current flag; in this class that
                    // flag changes only when a type-258 FriendRelationEvent arrives.
                    if (((C2CChatPresenter) presenter).isBlack()) {
                        friendManager.unblockFriend(Long.parseLong(((C2CChatPresenter) presenter).getUserId()));
                    } else {
                        friendManager.blockFriend(Long.parseLong(((C2CChatPresenter) presenter).getUserId()));
                    }
                    break;
                case R.id.group_details_more_options_alarm:
                    if (UserSession.isLoggedIn()) {
                        // The title text is used as the nickname, or an empty string when the
                        // title is empty.
                        final String nickname = TextUtils.isEmpty(titleText.getText()) ? ""
                                : titleText.getText().toString();
                        if (presenter != null) {
                            new ReportDialog().show(asActivity(), ((C2CChatPresenter) presenter).isSelf(),
                                    Long.parseLong(((C2CChatPresenter) presenter).getUserId()), userSex, nickname);
                        } else {
                            new ReportResultDialog(C2CChatActivity.this)
                                    .show(C2CChatActivity.this,
                                            "确认举报" + nickname,
                                            "请输入举报原因", "举报成功");
                        }
                    } else {
                        // A logged-out user is sent to the login prompt instead of the report
                        // dialog.
                        AppHelper.showLogin(C2CChatActivity.this);
                    }
                    break;
            }
            // Every branch ends by dismissing the popup, except tv_black when friendManager is
            // null, which returns early.
            moreOptionsPopup.dismiss();
        }
    }
}
