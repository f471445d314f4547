/*
 * Shows a profile card dialog for one user in a live room and routes its buttons to gifting,
 * friend, group, blind-date invite, lover binding and moderation actions. show() builds the views
 * once, then on every call resets the rows for the viewer's role through updateRoleViews and
 * fetches the profile asynchronously. bindUserInfo then fills the card, but only if the reply
 * still matches targetUserId. userInfo and targetUserId are the state shared by onClick, the
 * request callbacks and the EnterGroundEvent handler. userInfo is cleared on each show, so taps
 * are ignored until the new profile arrives. Actions call LiveApiRequests, post EventBus events,
 * dispatch numbered messages to the host or open other screens.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.InviteJoinEntity;
import com.dorvatia.love.modul.liveroom.entity.UserInfoEntity;
import com.dorvatia.love.modul.liveroom.event.AddFriendEvent;
import com.dorvatia.love.modul.liveroom.event.CaptureEvent;
import com.dorvatia.love.modul.liveroom.event.EnterGroundEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;
import com.dorvatia.love.modul.liveroom.immessage.InviteEnterGroupMsg;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.dorvatia.love.modul.utils.StringUtils;
import com.dorvatia.love.widget.CardPopupWindow;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

/**
 * 直播间个人信息弹层
 */

public class UserCardDelegate extends DialogDelegate implements View.OnClickListener {
    /**
     * Root view inflated once by initViews and returned by createContentView; the other view
     * fields below are looked up inside it.
     */
    private View cardView;
    private TextView reportText;
    private TextView nicknameText;
    private TextView ageText;
    private TextView locationText;
    private TextView heightText;
    private TextView sendGiftText;
    private RelativeLayout sendGiftLayout;
    private View addFriendView;
    private TextView addFriendTitle;
    private TextView inviteGroupText;
    private TextView inviteBlindText;
    private TextView boundLoversText;
    private ImageView logoImage;
    private View loverLogoLayout;
    private ImageView loverLogoImage;
    /**
     * Shows matchSucNum followed by 对; it is visible only through handNumberLayout, under the
     * condition checked in bindUserInfo.
     */
    private TextView handNumberText;//万能说客
    private LinearLayout handNumberLayout;//活动，万能说客
    private TextView loversEnterText;
    private View inviteBlindDivider;
    private View boundLoversDivider;
    private View addFriendDivider;
    private View inviteGroupDivider;
    private View cupidBgView;

    /**
     * Profile of the card's current user. It is null from each show until loadUserInfo's reply is
     * stored, and onClick does nothing while it is null or its kugouId is not positive.
     */
    private UserInfoEntity userInfo;

    /**
     * Reports where the join-group dialog was opened from (5: the user card).
     */
    private final StatTracker statTracker = new StatTracker();

    /**
     * Wraps one EventReporter call, which sends the source number as a string value under the
     * join-group show event.
     */
    private static class StatTracker {
        void report(int source) {
            EventReporter.onEventWithValue("qb_joingroup_show", String.valueOf(source));
        }
    }

    /**
     * No views are built here; initViews runs lazily on the first show().
     */
    public UserCardDelegate(Activity activity, LiveRoomHost host) {
        super(activity, host);
    }

    /**
     * 打开UserCard弹框
     *
     * @param mode 为2时可显示绑定情侣按钮
     */
    public void show(int mode, long userId) {
        // The dialog and its views are built once and reused, so later calls only refresh content.
        // initViews runs before showDialog so that cardView, which createContentView returns, is
        // already inflated.
        if (dialog == null) {
            initViews();
            // Full width and a fixed height of 267 dp, converted to pixels for this activity.
            dialog = showDialog(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.dpToPx(activity, 267f), true, true);
        }
        // mode and targetUserId must be set before loadUserInfo runs: the request callback
        // compares its id against targetUserId, and updateBindButton reads mode when the reply is
        // bound.
        this.mode = mode;
        this.targetUserId = userId;
        // Sets rows and images from RoomState alone, before any profile data exists; bindUserInfo
        // later refines them once the reply arrives.
        updateRoleViews(userId);
        loadUserInfo(userId);
        dialog.show();

        // 上报观看个人信息卡片并展示事件
        EventReporter.reportEvent("qb_room_simplified_informationcard_show", String.valueOf(userId));
    }

    private View managerView;
    private CardPopupWindow managerPopup;

    /**
     * Lays out the card for the viewer's role and the viewed user, using only RoomState and the
     * session id. For example, with role 1 and another user who is neither RoomState's audience
     * nor guest uid, it shows the gift layout, the blind-date invite, the group invite, the
     * manager button and the friend row.
     */
    private void updateRoleViews(long userId) {
        // 自己不显示举报
        if (UserSession.getAccountId() == userId) {
            reportText.setVisibility(View.GONE);
        } else {
            reportText.setVisibility(View.VISIBLE);
        }

        // Clears decoration left from the previous user (cupid and lover backgrounds, sign, heart,
        // lover avatar and the optional rows), so each branch below starts from the same baseline.
        loversEnterText.setVisibility(View.GONE);
        cupidBgView.setVisibility(View.GONE);
        logoSignView.setVisibility(View.GONE);
        logoImage.setBackgroundResource(R.drawable.cp_user_card_logo_bg);
        heartView.setVisibility(View.GONE);
        loverLogoLayout.setVisibility(View.GONE);
        loverLogoImage.setBackgroundResource(R.drawable.cp_user_card_lover_logo_bg);
        inviteGroupText.setTextColor(getResources3().getColor(R.color.fa_c_101010));
        setFriendRowVisible(View.GONE);
        setInviteGroupVisible(View.GONE);
        setInviteBlindVisible(View.GONE);
        setBoundLoversVisible(View.GONE);
        setAddFriendText(false);//加好友

        // Default gift entry is the plain text; the richer layout appears only in the role-1,
        // other-user branch.
        sendGiftText.setVisibility(View.VISIBLE);
        sendGiftLayout.setVisibility(View.GONE);

        // Role 1 branch. On another user's card it shows the gift layout, group invite, manager
        // button and friend row. On the viewer's own card it shows only the gift text, plus the
        // cupid background and a sign picked by anchor gender.
        if (RoomState.resolveRole() == 1) {

            if (UserSession.getAccountId() != userId) { // 不点自己，显示礼物、加好友、邀请加群、管理

                // 礼物选择布局
                sendGiftLayout.setVisibility(View.VISIBLE);
                sendGiftText.setVisibility(View.GONE);

                // 邀请相亲
                if (userId != RoomState.getAudienceUid() && userId != RoomState.getGuestUid()) {
                    setInviteBlindVisible(View.VISIBLE);
                } else {
                    setInviteBlindVisible(View.GONE);
                }

                // 邀请加群
                setInviteGroupVisible(View.VISIBLE);//邀请加群
                managerView.setVisibility(View.VISIBLE);
                setFriendRowVisible(View.VISIBLE);

            } else {//点自己，仅显示礼物
                // 礼物
                sendGiftLayout.setVisibility(View.GONE);
                sendGiftText.setVisibility(View.VISIBLE);

                managerView.setVisibility(View.GONE);
                setInviteGroupVisible(View.GONE);// 隐藏：邀请加群

                //红娘背景处理
                cupidBgView.setBackgroundResource(R.drawable.cp_liveroom_user_card_cupid_bg);
                cupidBgView.setVisibility(View.VISIBLE);
                logoSignView.setVisibility(View.VISIBLE);
                // Anchor gender 1 selects the male sign; any other value selects the female one.
                if (RoomState.getAnchorGender() == 1) {
                    logoSignView.setBackgroundResource(R.drawable.cp_match_maker_male);
                } else {
                    logoSignView.setBackgroundResource(R.drawable.cp_match_maker_female);
                }
                logoImage.setBackgroundResource(R.drawable.cp_user_card_cupid_logo_bg);
            }

        } else {

            // Any other role: the manager button is hidden, and the group row returns only when
            // the viewed user is the anchor, with the same cupid decoration used on the role-1 own
            // card.
            managerView.setVisibility(View.GONE);
            setInviteGroupVisible(View.GONE);//邀请加群

            if (UserSession.getAccountId() != userId) { // 不点自己，显示加好友
                setFriendRowVisible(View.VISIBLE);


                if(userId == RoomState.getAnchorUid()) {
                    setInviteGroupVisible(View.VISIBLE);//邀请加群
                    cupidBgView.setBackgroundResource(R.drawable.cp_liveroom_user_card_cupid_bg);
                    cupidBgView.setVisibility(View.VISIBLE);
                    logoSignView.setVisibility(View.VISIBLE);
                    if (RoomState.getAnchorGender() == 1) {
                        logoSignView.setBackgroundResource(R.drawable.cp_match_maker_male);
                    } else {
                        logoSignView.setBackgroundResource(R.drawable.cp_match_maker_female);
                    }
                    logoImage.setBackgroundResource(R.drawable.cp_user_card_cupid_logo_bg);
                }
            }
        }

        // Drops the previous profile and blanks the name and both avatars, so stale data is not
        // shown and onClick ignores taps until the new userInfo is stored.
        userInfo = null;
        nicknameText.setText("");
        logoImage.setImageResource(R.drawable.cp_user_card_logo_bg);
        loverLogoImage.setImageResource(R.drawable.cp_user_card_logo_bg);
    }

    /**
     * 更新绑定情侣按钮
     */
    private void updateBindButton(long userId) {
        if (mode == MODE_MANAGER) {
            if (RoomState.resolveRole() != 1 || UserSession.getAccountId() == userId) {
                return;
            }

            setInviteBlindVisible(View.GONE);
            setBoundLoversVisible(View.VISIBLE);

            if (hasLover()) {
                boundLoversText.setText("已绑定");
                boundLoversText.setTextColor(getResources3().getColor(R.color.fa_c_999999));
            } else {
                boundLoversText.setText("绑定情侣");
                boundLoversText.setTextColor(getResources3().getColor(R.color.fa_c_ff5544));
            }
        }
    }

    /**
     * True only once a profile is loaded and carries a lover; it stays false while loading, so
     * lover UI waits for bindUserInfo.
     */
    private boolean hasLover() {
        return userInfo != null && userInfo.lover != null;
    }

    /**
     * Lays the lover decoration over the role baseline when the profile has a lover, then always
     * runs updateBindButton. The unbind entry appears only when the card shows the current
     * account.
     */
    private void updateLoverView(long userId) {
        if (hasLover()) {
            cupidBgView.setBackgroundResource(R.drawable.cp_liveroom_user_card_lovers_bg);
            cupidBgView.setVisibility(View.VISIBLE);
            if (UserSession.getAccountId() == userId) {
                loversEnterText.setText("解绑情侣");
                loversEnterText.setVisibility(View.VISIBLE);
            }
            logoImage.setBackgroundResource(R.drawable.cp_user_card_lover_logo_bg);
            heartView.setVisibility(View.VISIBLE);
            loverLogoLayout.setVisibility(View.VISIBLE);
            if (userInfo != null && userInfo.lover != null) {
                // Loads the lover's avatar into loverLogoImage, with a default image picked from
                // this user's sex value.
                AppHelper.getLoginListener().displayImageSimple(userInfo.lover.userLogo, loverLogoImage, userInfo.sex == 1 ? R.drawable.cp_default_female_circle : R.drawable.cp_default_male_circle);
            }
        }
        updateBindButton(userId);
    }



    /**
     * Inflates the card layout without a parent and caches its views; show calls it once. Every
     * tappable view here is routed to this class's onClick, which switches on the view id; the
     * manager popup's two items are wired later, in showManagerPopup.
     */
    private void initViews() {
        cardView = LayoutInflater.from(activity).inflate(R.layout.cp_liveroom_user_card, null);
        cupidBgView = cardView.findViewById(R.id.cp_user_card_math_maker_bg);
        loversEnterText = (TextView) cardView.findViewById(R.id.cp_user_bind_lovers_enter_tv);
        reportText = (TextView) cardView.findViewById(R.id.cp_user_card_report);
        nicknameText = (TextView) cardView.findViewById(R.id.cp_user_card_nickname);
        ageText = (TextView) cardView.findViewById(R.id.cp_user_card_age);
        locationText = (TextView) cardView.findViewById(R.id.cp_user_card_location);
        heightText = (TextView) cardView.findViewById(R.id.cp_user_card_height);
        sendGiftText = (TextView) cardView.findViewById(R.id.cp_user_card_send_gift);
        sendGiftLayout = (RelativeLayout) cardView.findViewById(R.id.cp_user_card_send_gift_layout);
        addFriendView = cardView.findViewById(R.id.cp_user_card_add_friend);
        inviteGroupText = (TextView) cardView.findViewById(R.id.cp_user_card_invite_group);
        inviteBlindText = (TextView) cardView.findViewById(R.id.cp_user_card_invite_blind);
        boundLoversText = (TextView) cardView.findViewById(R.id.cp_user_card_bound_lovers);
        logoImage = (ImageView) cardView.findViewById(R.id.cp_user_card_logo);
        logoSignView = cardView.findViewById(R.id.cp_user_card_logo_sign);
        heartView = cardView.findViewById(R.id.cp_user_card_heart_iv);
        loverLogoLayout = cardView.findViewById(R.id.cp_user_card_lover_logo_layout);
        loverLogoImage = (ImageView) cardView.findViewById(R.id.cp_user_card_lover_logo_iv);

        inviteBlindDivider = cardView.findViewById(R.id.cp_user_card_divider_invite_blind);
        boundLoversDivider = cardView.findViewById(R.id.cp_user_card_divider_bound_lovers);
        addFriendDivider = cardView.findViewById(R.id.cp_user_card_divider_add_friend);
        inviteGroupDivider = cardView.findViewById(R.id.cp_user_card_divider_invite_group);

        managerView = cardView.findViewById(R.id.cp_user_card_manager);

        addFriendTitle = (TextView) cardView.findViewById(R.id.cp_user_card_add_friend_title);

        //万能说客活动
        handNumberText =(TextView) cardView.findViewById(R.id.cp_user_card_hand_number_tv);
        handNumberLayout =(LinearLayout) cardView.findViewById(R.id.cp_user_card_hand_number_ll);

        managerView.setOnClickListener(this);
        loversEnterText.setOnClickListener(this);
        reportText.setOnClickListener(this);
        sendGiftText.setOnClickListener(this);
        sendGiftLayout.setOnClickListener(this);
        addFriendView.setOnClickListener(this);
        inviteGroupText.setOnClickListener(this);
        inviteBlindText.setOnClickListener(this);
        boundLoversText.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        loverLogoImage.setOnClickListener(this);
    }

    /**
     * Id of the user the card currently shows. It is set on every show and used to discard stale
     * replies, as the target of kick-out and mute, and for the avatar taps.
     */
    private long targetUserId;
    private View heartView;

    /**
     * Fetches the profile for userId in the room's chat. The captured userId is compared with
     * targetUserId, so a reply for an earlier show is discarded. Example: show(1, 10) then show(1,
     * 20); a late reply for 10 finds targetUserId 20 and returns without binding.
     */
    private void loadUserInfo(final long userId) {

        LiveApiRequests.queryUserInfo(new ResponseCallback<BaseResponseEntity<UserInfoEntity>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<UserInfoEntity>> response) {
                // Callbacks stop early when isUnavailable() reports true, before any view is
                // touched.
                if (isUnavailable()) {
                    return;
                }
                if (userId != targetUserId) {
                    return;
                }
                // Only a body with data replaces userInfo. Otherwise userInfo stays null from
                // show, the card keeps its blank state and an error is shown.
                if (response.body != null  && response.body.data != null) {
                    userInfo = response.body.data;
                    bindUserInfo(userId);
                } else {
                    LiveApiRequests.showRequestError(response, "获取信息失败");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<UserInfoEntity>> response) {
                if (isUnavailable()) {
                    return;
                }
                if (userId != targetUserId) {
                    return;
                }
                LiveApiRequests.showRequestError(response, "获取信息失败");
            }
        }, userId, RoomState.getChatId());
    }

    /**
     * Fills the card from userInfo in order: lover views and bind button, name, age badge,
     * location, height, activity count, friend label, group label, then avatar. It returns without
     * change for a negative kugouId; a kugouId of 0 still binds here, though onClick ignores taps
     * for it.
     */
    private void bindUserInfo(final long userId) {
        if (userInfo == null || userInfo.kugouId < 0) {
            return;
        }
        // 更新Lover相关View
        updateLoverView(userId);
        nicknameText.setText(String.valueOf(userInfo.nickName));

        // Sex 1 picks the male badge background and icon; any other value picks the female ones.
        // setBounds to the intrinsic size is required because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, uses the drawable's existing bounds.
        if (this.userInfo.sex == 1) {
            ageText.setBackgroundResource(R.drawable.cp_user_card_male_age_bg);
            Drawable maleLable = getResources3().getDrawable(R.drawable.cp_pub_label_img_male);
            maleLable.setBounds(0, 0, maleLable.getIntrinsicWidth(), maleLable.getIntrinsicHeight());
            ageText.setCompoundDrawables(maleLable, null, null, null);
        } else {
            ageText.setBackgroundResource(R.drawable.cp_user_card_female_age_bg);
            Drawable femaleLabel = getResources3().getDrawable(R.drawable.cp_pub_label_img_female);
            femaleLabel.setBounds(0, 0, femaleLabel.getIntrinsicWidth(), femaleLabel.getIntrinsicHeight());
            ageText.setCompoundDrawables(femaleLabel, null, null, null);
        }
        ageText.setText(String.valueOf(userInfo.age));

        // 地址
        if (!TextUtils.isEmpty(userInfo.cityName) || !TextUtils.isEmpty(userInfo.provinceName)) {
            locationText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(userInfo.cityName)) {
                locationText.setText(TextUtils.isEmpty(userInfo.provinceName) ? userInfo.cityName : userInfo.provinceName + "·" + userInfo.cityName);
            } else if (!TextUtils.isEmpty(userInfo.provinceName)) {
                locationText.setText(userInfo.provinceName);
            }
        } else {
            locationText.setVisibility(View.GONE);
        }

        // 身高
        if (userInfo.height > 0) {
            heightText.setText(userInfo.height + "cm");
            heightText.setVisibility(View.VISIBLE);
        } else {
            heightText.setVisibility(View.GONE);
        }

        //万能说客活动
        if (userInfo.kugouId == RoomState.getAnchorUid() && userInfo.isMatchmaker() && (userInfo.matchSucNum > 0)) {
            handNumberLayout.setVisibility(View.VISIBLE);
            handNumberText.setText(userInfo.matchSucNum + "对");
        } else {
            handNumberLayout.setVisibility(View.GONE);
        }

        // isFriend 1 switches the friend row to 去聊天 and tags it true; onClick reads that tag to
        // choose between chat and a friend request.
        setAddFriendText(userInfo.isFriend == 1); // 加好友

        // Role 1 on another user's card: the blind-date invite is hidden whenever a lover exists,
        // and the group row is labelled by isInGroup, where 1 shows 已加群 in grey.
        if(RoomState.resolveRole() == 1){
            if (UserSession.getAccountId() != userInfo.kugouId ) {// 不点自己

                if(  hasLover()) {
                    setInviteBlindVisible(View.GONE);//邀请相亲，只要绑定了情侣就隐藏
                }

                if (userInfo.isInGroup == 1 ) {
                    inviteGroupText.setText("已加群");//邀请加群
                    inviteGroupText.setTextColor(getResources3().getColor(R.color.fa_c_999999));
                } else {
                    inviteGroupText.setText("邀请加群");//邀请加群
                    inviteGroupText.setTextColor(getResources3().getColor(R.color.fa_c_101010));
                }
            }
        } else{
            // Other roles, on the anchor's card only: isInGroup 1 shows 进群; otherwise a join
            // prompt is shown whose pronoun follows anchor gender (1 gives 他). onEventMainThread
            // rewrites the same labels later.
            if(UserSession.getAccountId() != userInfo.kugouId && RoomState.getAnchorUid() == userInfo.kugouId){
                if(userInfo.isInGroup==1){
                    inviteGroupText.setTextColor(getResources3().getColor(R.color.fa_c_101010));
                    inviteGroupText.setText("进群");
                }
                else {
                    inviteGroupText.setText("加入" + (RoomState.getAnchorGender() == 1 ? "他" : "她") + "的\n相亲群");
                    inviteGroupText.setTextColor(getResources3().getColor(R.color.fa_c_ff5544));
                }
            }
        }



        setLogo(userInfo);
    }

    /**
     * Loads the avatar, using the default image that DefaultAvatarRes returns for the user's sex
     * as the placeholder.
     */
    private void setLogo(UserInfoEntity userInfo) {
        // logo
        AppHelper.getLoginListener().displayImageSimple(userInfo.userLogo, logoImage, DefaultAvatarRes.getDefaultAvatarBySex(userInfo.sex));
    }

    private View logoSignView;

    /**
     * Each row helper sets a row and its divider together, so the divider is shown or hidden along
     * with its row.
     */
    private void setFriendRowVisible(int visibility) {
        addFriendDivider.setVisibility(visibility);
        addFriendView.setVisibility(visibility);
    }

    private void setInviteGroupVisible(int visibility) {
        inviteGroupDivider.setVisibility(visibility);
        inviteGroupText.setVisibility(visibility);
    }

    /**
     * Also resets the label and makes the row clickable again, undoing the 已邀请 state that
     * inviteBlind sets after success; updateRoleViews passes through here on every show.
     */
    private void setInviteBlindVisible(int visibility) {
        inviteBlindDivider.setVisibility(visibility);
        inviteBlindText.setVisibility(visibility);
        inviteBlindText.setText("邀请相亲");
        inviteBlindText.setClickable(true);
    }

    private void setBoundLoversVisible(int visibility) {
        boundLoversDivider.setVisibility(visibility);
        boundLoversText.setVisibility(visibility);
    }

    /**
     * The tag stores the flag as a Boolean; onClick treats anything other than Boolean true as a
     * request to add a friend.
     */
    private void setAddFriendText(boolean flag) {
        if (flag) {
            addFriendTitle.setText("去聊天");
            addFriendTitle.setTag(flag);
        } else {
            addFriendTitle.setText(AppResources.getString(R.string.make_friend_text));
            addFriendTitle.setTag(flag);
        }
    }

    /**
     * Set from show's mode argument; only MODE_MANAGER changes behaviour, in updateBindButton.
     */
    private int mode = MODE_VIEWER;
    /**
     * Never changed here; it is passed to inviteGuest as visitType.
     */
    private int inviteType = 4;
    private final static int MODE_VIEWER = 1;
    private final static int MODE_MANAGER = 2;
    /**
     * The two values for inviteGuest's required argument, chosen in onClick.
     */
    private final static int inviteTypeDefault = 0;
    private final static int inviteTypeAlt = 1;

    /**
     * Returns the view built by initViews; it is still null before the first show.
     */
    @Override
    protected View createContentView() {
        return cardView;
    }

    /**
     * Every tap is ignored until a profile with a positive kugouId is loaded, and that includes
     * the manager popup items that share this listener. Most cases act on userInfo; the avatar
     * taps, kick-out and mute use targetUserId.
     */
    @Override
    public void onClick(View v) {
        if (userInfo == null || userInfo.kugouId <= 0) {
            return;
        }
        switch (v.getId()) {
            case R.id.cp_user_card_manager:
                showManagerPopup();
                break;

            // Dispatches message 1000062 only for role 1, on another user's card, when there is no
            // lover; the card closes in every case.
            case R.id.cp_user_card_bound_lovers://绑定情侣
                if (!hasLover() && RoomState.resolveRole() == 1) {
                    if (userInfo.kugouId != UserSession.getAccountId() && !hasLover()) {// 不是自己,并且没有绑定情侣
                        //此处弹出绑定情侣对话框
                        dispatchMessage(obtainMessage(1000062));
                    }
                }
                dismissDialog();
                break;
            // Dispatches message 1000063 with the lover object only on the viewer's own card when
            // a lover exists; the card closes either way.
            case R.id.cp_user_bind_lovers_enter_tv://解绑情侣
                if (hasLover() && UserSession.getAccountId() == userInfo.kugouId) {
                    if(userInfo.lover != null) {
                        dispatchMessage(obtainMessage(1000063, 0, 0, userInfo.lover));
                    }
                }
                dismissDialog();
                break;
            // Dismisses the card and posts CaptureEvent only when the activity is a
            // BaseUIActivity; otherwise the tap does nothing.
            case R.id.cp_user_card_report://举报
                if (activity instanceof BaseUIActivity) {
                    dismissDialog();
                    EventBus.getDefault().post(new CaptureEvent(userInfo));
                }
                break;
            case R.id.cp_user_card_send_gift://送礼
            case R.id.cp_user_card_send_gift_layout://送礼
                // Builds the gift target from the loaded profile and dispatches message 1000023
                // with arg1 set to 1.
                dispatchMessage(obtainMessage(1000023, 1, 0, new GiftTarget(userInfo.kugouId, userInfo.nickName, userInfo.userLogo, userInfo.sex)));
                dismissDialog();
                break;
            case R.id.cp_user_card_add_friend://去聊天 or 加好友
                Object friendTag = addFriendTitle.getTag();
                if (friendTag != null && friendTag instanceof Boolean && ((Boolean) friendTag)) {
                    startChat();
                } else {
                    addFriend();
                }
                break;
            // Role 1: the viewer's own card opens the group chat, and another user not yet in the
            // group gets an invite; a user already in it gets nothing. Other roles: a user in the
            // group opens the chat; otherwise message 1000044 carries the user type and a stat is
            // sent with source 5.
            case R.id.cp_user_card_invite_group: //邀请加群，根据房间类型

                if (RoomState.resolveRole() == 1) {
                    if (userInfo.kugouId == UserSession.getAccountId()) {//点自己(进入相亲群)
                        ActivityNavigator.openGroupChat(activity, RoomState.getOwnerId(), RoomState.getCursor(), RoomState.getCursor());
                    } else if (userInfo.isInGroup != 1) {
                        inviteToGroup();
                    }
                } else {
                    if (userInfo.isInGroup == 1) {
                        ActivityNavigator.openGroupChat(activity, RoomState.getOwnerId(), RoomState.getCursor(), RoomState.getCursor());
                    } else {
                        dispatchMessage(obtainMessage(1000044, 0, UserSession.getUserType()));
                        statTracker.report(5);
                    }
                }
                break;
            case R.id.cp_user_card_invite_blind: //邀请相亲
                // Sex 1 uses inviteTypeAlt only when RoomState.getSceneCount() is zero or less;
                // every other case sends inviteTypeDefault. Example: sex 1 with scene count 0
                // calls inviteBlind(4, 1).
                if (userInfo.sex == 1) {
                    if (RoomState.getSceneCount() > 0){
                        inviteBlind(inviteType,inviteTypeDefault);
                    } else {
                        inviteBlind(inviteType,inviteTypeAlt);
                    }
                }else{
                    inviteBlind(inviteType,inviteTypeDefault);
                }
                break;
            case R.id.cp_user_card_logo:
                // The boolean passed to openUserInfoFromLive is true only when the current account
                // is the anchor and is viewing someone else.
                if (RoomState.getAnchorUid() == UserSession.getAccountId() && targetUserId != UserSession.getAccountId()) {
                    ActivityNavigator.openUserInfoFromLive(activity, targetUserId, true);
                } else {
                    ActivityNavigator.openUserInfoFromLive(activity, targetUserId, false);
                }
                break;
            // Applies the same flag rule to the lover's profile, and only when the lover has a
            // positive id.
            case R.id.cp_user_card_lover_logo_iv:
                if (userInfo != null && userInfo.lover != null && userInfo.lover.kugouId > 0) {
                    if (RoomState.getAnchorUid() == UserSession.getAccountId() && targetUserId != UserSession.getAccountId()) {
                        ActivityNavigator.openUserInfoFromLive(activity, userInfo.lover.kugouId, true);
                    } else {
                        ActivityNavigator.openUserInfoFromLive(activity, userInfo.lover.kugouId, false);
                    }
                }
                break;
            // Both popup items first ask for confirmation and close the popup; the request runs
            // only on the dialog's positive button.
            case R.id.user_card_manager_silent:
                confirmMute();
                dismissManagerPopup();
                break;
            case R.id.user_card_manager_kick_out:
                confirmKickOut();
                dismissManagerPopup();
                break;
        }
    }

    /**
     * Accounts for which isMale() is false go to startFastLogin with 5; otherwise a one-to-one
     * chat opens, with kugouId passed as a string for both id arguments.
     */
    private void startChat() {
        if(!UserSession.isMale()){
            AppHelper.startFastLogin(getActivity3(), 5);
        } else if (userInfo != null) {
            ActivityNavigator.openC2CChat(getActivity3(), userInfo.nickName, userInfo.kugouId + "", userInfo.kugouId + "", userInfo.sex);
        }
    }

    /**
     * Captures the user id before the call, so results refer to that user even if the card
     * changes. Code 0 shows a toast and closes the card; 601 shows a toast and opens the wallet;
     * 603 shows a toast and posts AddFriendEvent(true, id); other codes show the generic error.
     * The click stat is reported right after the request is issued, not on success.
     */
    private void addFriend() {
        final long userId = userInfo.kugouId;
        LiveApiRequests.unbindRelateAccount(String.valueOf(userId), 1, new ResponseCallback<BaseResponseEntity<Void>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> response) {
                if (isUnavailable()) {
                    return;
                }
                if (response.body != null && response.body.code == 0) {
                    ToastUtils.showShort(TextUtils.isEmpty(response.body.msg) ? "申请添加好友成功" : response.body.msg);
                    dismissDialog();//加好友成功，关闭弹框
                } else if (response.body != null && response.body.code == 601) {
                    ToastUtils.showShort(TextUtils.isEmpty(response.body.msg) ? AppResources.getString(R.string.add_friend_live_room_balance_insufficient) : response.body.msg);
                    ActivityNavigator.openMyWallet(getActivity3());
                } else if (response.body != null && response.body.code == 603) {
                    ToastUtils.showShort(TextUtils.isEmpty(response.body.msg) ? "对方已经是好友" : response.body.msg);
                    EventBus.getDefault().post(new AddFriendEvent(true, userId));
                } else {
                    LiveApiRequests.showRequestError(response, "添加好友失败");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Void>> response) {
                if (isUnavailable()) {
                    return;
                }
                LiveApiRequests.showRequestError(response, "添加好友失败");
            }
        });
        //统计
        EventReporter.reportRealtimeTimedEvent("qb_makefriends_click", "4", String.valueOf(userId), null, null);
    }

    /**
     * The id and name are captured, so messages name the invited user. The label becomes 已邀请 and
     * stops being clickable only if the card still shows that user; setInviteBlindVisible restores
     * it on the next show.
     */
    private void inviteBlind(int visitType,int required) {
        final long userId = userInfo.kugouId;
        final String userName = userInfo.nickName;
        LiveApiRequests.inviteGuest(new ResponseCallback<BaseResponseEntity<InviteJoinEntity>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<InviteJoinEntity>> response) {
                if (isUnavailable()) {
                    return;
                }
                if (response.body != null && response.body.code == 0) {
                    ToastUtils.showShort(getActivity3(), "邀请成功");
                    if (userId == targetUserId) {
                        inviteBlindText.setText("已邀请");
                        inviteBlindText.setClickable(false);
                    }
                } else {
                    LiveApiRequests.showRequestError(response, "邀请" + userName + "失败");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<InviteJoinEntity>> response) {
                if (isUnavailable()) {
                    return;
                }
                LiveApiRequests.showRequestError(response, "邀请" + userName + "失败");
            }
        }, userId, RoomState.getChatId(), visitType, required);
    }

    /**
     * Sends two independent requests: the invite itself, keyed by anchor uid and user id, and a
     * group lookup by RoomState's cursor. The lookup is used only to report a stat when a
     * non-empty groupId comes back, and that stat reads userInfo as it stands at reply time.
     */
    private void inviteToGroup() {
        final long userId = userInfo.kugouId;
        LiveApiRequests.inviteToMasterRoom(new ResponseCallback<BaseResponseEntity<Void>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> response) {
                if (isUnavailable()) {
                    return;
                }
                if (response.body != null && response.body.code == 0) {
                    ToastUtils.showShort("邀请成功");
                } else {
                    LiveApiRequests.showRequestError(response, "邀请失败");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Void>> response) {
                if (isUnavailable()) {
                    return;
                }
                LiveApiRequests.showRequestError(response, "邀请失败");
            }
        }, RoomState.getAnchorUid(), userId);
        LiveApiRequests.queryGroupInfoByChatTag(new SafeApiCallback<InviteEnterGroupMsg.GroupInfoEntity>() {
            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<InviteEnterGroupMsg.GroupInfoEntity>> response) {

            }

            @Override
            public void handleData(InviteEnterGroupMsg.GroupInfoEntity groupInfoEntity) {
                if (isUnavailable()) {
                    return;
                }
                if(groupInfoEntity != null && userInfo != null && !TextUtils.isEmpty(groupInfoEntity.groupId)){
                    EventReporter.reportEventWithParams("qb_invite_bymatchmaker_click", String.valueOf(userInfo.kugouId), groupInfoEntity.groupId);
                }
            }
        }, RoomState.getCursor());

    }

    /**
     * The popup is built once, 90 by 90 dp, with a transparent background and outside touches
     * enabled, then anchored below managerView on each call. Its two items share this class's
     * click listener.
     */
    private void showManagerPopup() {
        if (managerPopup == null) {
            managerPopup = new CardPopupWindow();
            managerPopup.setWidth(DensityUtil.dpToPx(90));
            managerPopup.setHeight(DensityUtil.dpToPx(90));
            managerPopup.setBackgroundDrawable(new ColorDrawable(0));
            managerPopup.setOutsideTouchable(true);
            View contentView = LayoutInflater.from(activity).inflate(R.layout.user_card_manager_popup, null);
            managerPopup.setContentView(contentView);
            contentView.findViewById(R.id.user_card_manager_silent).setOnClickListener(this);
            contentView.findViewById(R.id.user_card_manager_kick_out).setOnClickListener(this);
        }
        managerPopup.showAsDropDown(managerView, 0, 0);
    }

    private void dismissManagerPopup() {
        if (managerPopup != null && managerPopup.isShowing()) {
            managerPopup.dismiss();
        }
    }

    /**
     * Only role 1 gets the confirmation dialog; for other roles the tap does nothing. The nickname
     * is captured when the dialog opens and reused in the success toast.
     */
    private void confirmKickOut() {
        final String nickName = userInfo.nickName;
        if (RoomState.resolveRole() == 1) {
            DialogUtils.showDialog(activity, "", "确认要将 " + StringUtils.nullToEmpty(nickName) + " 踢出房间吗？", "踢出", "取消", true, true, new DialogUtils.DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    kickOut(nickName);
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Kicks targetUserId from the current chat; the nickname only shapes the toast, and a null
     * name becomes empty text.
     */
    private void kickOut(final String nickName) {
        LiveApiRequests.kickOutUser(new ResponseCallback<BaseResponseEntity<Void>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> response) {
                if (isUnavailable()) {
                    return;
                }
                if (response != null && response.body != null && response.body.code == 0) {
                    ToastUtils.showShort("你已将 " + StringUtils.nullToEmpty(nickName) + " 踢出房间30分钟");
                } else {
                    LiveApiRequests.showRequestError(response, "踢出失败");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Void>> response) {
                if (isUnavailable()) {
                    return;
                }
                LiveApiRequests.showRequestError(response, "踢出失败");
            }
        }, targetUserId, RoomState.getChatId());
    }

    /**
     * Only role 1 gets the confirmation dialog, and the captured nickname is shown in both the
     * prompt and the later toast.
     */
    private void confirmMute() {
        final String nickName = userInfo.nickName;
        if (RoomState.resolveRole() == 1) {
            DialogUtils.showDialog(activity, "", "确认要将 " + nickName + " 禁言？", "禁言", "取消", true, true, new DialogUtils.DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    mute(nickName);
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Mutes targetUserId in the current chat, with the same success and error handling as kickOut.
     */
    private void mute(final String nickName) {
        LiveApiRequests.muteUser(new ResponseCallback<BaseResponseEntity<Void>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> response) {
                if (isUnavailable()) {
                    return;
                }
                if (response != null && response.body != null && response.body.code == 0) {
                    ToastUtils.showShort("你已将 " + StringUtils.nullToEmpty(nickName) + " 禁言30分钟");
                } else {
                    LiveApiRequests.showRequestError(response, "禁言失败");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Void>> response) {
                if (isUnavailable()) {
                    return;
                }
                LiveApiRequests.showRequestError(response, "禁言失败");
            }
        }, targetUserId, RoomState.getChatId());
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread for registered
     * subscribers. This handler sets isInGroup from RoomState.isForceVisible() and rewrites the
     * group label the same way bindUserInfo does for anchor cards in other roles, so a later tap
     * on the row follows the new state.
     */
    public void onEventMainThread(EnterGroundEvent event) {
        if (isUnavailable()) {
            return;
        }
        if(userInfo != null && inviteGroupText != null){
            if(RoomState.isForceVisible()) {
                //进群
                userInfo.isInGroup = 1;
                inviteGroupText.setTextColor(getResources3().getColor(R.color.fa_c_101010));
                inviteGroupText.setText("进群");
            }else{
               //退群
                userInfo.isInGroup = 0;
                inviteGroupText.setText("加入" + (RoomState.getAnchorGender() == 1 ? "他" : "她") + "的\n相亲群");
                inviteGroupText.setTextColor(getResources3().getColor(R.color.fa_c_ff5544));
            }

        }
    }
}
