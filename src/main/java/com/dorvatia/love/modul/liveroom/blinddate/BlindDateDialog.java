/*
 * Shows a centered pop-up for a live-room activity: a header with the user's avatar, rank, mic
 * count and award text sits above a list of activity rules, and an invite button acts according to
 * the viewer's role. On its first call, show builds the views and the dialog. Each call then fills
 * them through refreshView and asks the server through requestInfo, which redraws only when the
 * answer differs. onRankChanged lets outside code push new rank, mic-count and max-rank values
 * while the dialog is visible, and it redraws just the rank block. Every display method reads the
 * shared blindDateInfo field, so show must run before them.
 */
package com.dorvatia.love.modul.liveroom.blinddate;

import android.app.Activity;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.rule.adapter.RuleAdapter;
import com.dorvatia.love.modul.liveroom.delegate.DialogDelegate;
import com.dorvatia.love.modul.liveroom.delegate.cutin.GroundMembersDialog;
import com.dorvatia.love.modul.liveroom.entity.BlindDateInfoEntity;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.coupon.CouponManager;
import com.zaltatro.common.utils.DensityUtil;

/**
 * 活动弹层
 */
public class BlindDateDialog extends DialogDelegate {

    private View contentView;
    private View headerView;

    private ListView ruleListView;
    private TextView inviteDateText;
    private ConstraintLayout inviteLayout;
    private TextView priceText;
    private ImageView closeImage;

    private ImageView coverImage;
    private TextView rankText;
    private TextView macNumText;
    private TextView awardText;
    private TextView awardAddressText;

    private RuleAdapter ruleAdapter;

    private BlindDateInfoEntity blindDateInfo;
    /**
     * Shared rounding transform with a 35dp corner radius, applied after the center crop on each
     * avatar load in refreshView.
     */
    RoundedCorners cornerTransform = new RoundedCorners(DensityUtil.dip2px(35));

    public BlindDateDialog(Activity activity, LiveRoomHost liveRoomHost) {
        super(activity, liveRoomHost);
    }

    @Override
    protected View createContentView() {
        // Returns the view built in initViews, so it is null until the first show call has
        // inflated the layout.
        return contentView;
    }

    public void show(BlindDateInfoEntity blindDateInfo) {
        this.blindDateInfo = blindDateInfo;

        // The views and the dialog are built only once, and later calls reuse them. The height is
        // the screen height less 170dp; for example, 2340px at density 3 gives 2340 - 510 =
        // 1830px.
        if(dialog == null){
            initViews();
            int screenHeight = DensityUtil.getScreenHeight(activity);
            int offset = DensityUtil.dip2px(170);
            dialog = showDialog(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - offset, Gravity.CENTER, true, true);
        }
        // This is set on every show, not only at creation, so a touch outside the dialog does not
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        // The passed-in entity is drawn at once, before requestInfo fetches fresh data, so content
        // appears without waiting on the network.
        refreshView();
        requestInfo();
        dialog.show();
        // The event value is "1" for activityType 1 and "2" for any other type, the same mapping
        // the close handler uses.
        EventReporter.reportEvent("qb_matchlink_popup_show",
                blindDateInfo.activityType == 1 ? "1" : "2");
    }

    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.cp_liveroom_lianliankan_msg_view, null);
        ruleListView = contentView.findViewById(R.id.cp_lianliankan_rule_lv);
        inviteDateText = contentView.findViewById(R.id.cp_invite_date_tv);
        inviteLayout = contentView.findViewById(R.id.cp_invite_date_ll);
        priceText = contentView.findViewById(R.id.cp_price_tv);
        closeImage = contentView.findViewById(R.id.cp_close_img);

        // The header is added here, before setAdapter, which is the order older ListView versions
        // require for header views.
        initHeaderView();
        ruleAdapter = new RuleAdapter();
        ruleListView.setAdapter(ruleAdapter);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.reportEvent("qb_matchlink_popup_close",
                        blindDateInfo.activityType == 1 ? "1" : "2");
                dismissDialog();
            }
        });
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reportKey = "2";
                // Role 1 dispatches message 1000033 with default_check set to
                // GroundMembersDialog.femaleValue and reports "1". Other roles get a toast when
                // the room mode is 2, or otherwise send message 1000042, and report "2". Every
                // branch then closes the dialog.
                if(RoomState.resolveRole() == 1){
                    Bundle bundle = new Bundle();
                    bundle.putInt("default_check", GroundMembersDialog.femaleValue);
                    dispatchMessage(BasePresenter.obtainMessage(1000033, bundle));
                    reportKey = "1";
                }else{
                    if(RoomState.getRoomMode() == 2){
                        ToastUtils.showShort("正在上麦，不用申请哦");
                    }else {
                        dispatchMessage(BasePresenter.obtainMessage(1000042));
                    }
                }
                EventReporter.reportEvent("qb_matchlink_popup_click", reportKey);
                dismissDialog();
            }
        });
    }

    private void initHeaderView() {
        // header view
        headerView = LayoutInflater.from(activity).inflate(R.layout.cp_liveroom_lianliankan_head_view, ruleListView, false);
        ruleListView.addHeaderView(headerView);

        coverImage = headerView.findViewById(R.id.cp_cover);
        rankText = headerView.findViewById(R.id.cp_current_rank);
        macNumText = headerView.findViewById(R.id.cp_mac_num);
        awardText = headerView.findViewById(R.id.cp_get_award);
        awardAddressText = headerView.findViewById(R.id.cp_award_adress);
    }

    private void refreshView() {
        // Nothing is drawn before an entity has been set.
        if(blindDateInfo == null){
            return;
        }
        ruleAdapter.setRules(blindDateInfo.activityRule);
        ruleAdapter.notifyDataSetChanged();

        // header
        String logoUrl = blindDateInfo.userLogo;
        // An empty logo from the entity falls back to the signed-in user's logo; the default
        // avatar placeholder shows while the image loads.
        if(TextUtils.isEmpty(logoUrl) && UserSession.getUserInfo()!= null){
            logoUrl = UserSession.getUserInfo().getUserLogo();
        }
        Glide.with(coverImage.getContext()).load(logoUrl)
                .apply(new RequestOptions().placeholder(DefaultAvatarRes.getDefaultAvatar())
                        .transforms(new CenterCrop(), cornerTransform))
                .into(coverImage);
        refreshRank();

        inviteDateText.setText(RoomState.resolveRole() == 1 ? AppResources.getString(R.string.cp_liveroom_blind_invite_date):"申请上麦");

        // The price is hidden for role 1 and for big users. Everyone else sees the coupon price
        // text when CouponManager reports a coupon, and the normal join price otherwise.
        if(RoomState.resolveRole() == 1|| UserSession.isBigUser() ){
            priceText.setVisibility(View.GONE);
        }else{
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(CouponManager.getInstance().hasCoupon() ?
                    AppResources.getString(R.string.cp_join_coupon_price) : AppResources.getString(R.string.cp_join_price));
        }
    }

    /**
     * Fills the rank, mic-count and award texts, then moves the mic-count line depending on
     * whether the rank line is shown. Role 1 uses cp_liveroom_blind_mac as the mic-count format,
     * and every other role uses cp_liveroom_blind_user_mac.
     */
    private void refreshRank() {
        String rank;
        String macNum;
        int macNumStringId = R.string.cp_liveroom_blind_mac;
        int role = RoomState.resolveRole();
        // 用户端展示的文案和主播端略不同
        if (role != 1) {
            macNumStringId = R.string.cp_liveroom_blind_user_mac;
        }
        boolean isMac = UserSession.getUserInfo() != null && UserSession.getUserInfo().getIsMatchmaker() == 1;
        // A matchmaker viewing a room whose anchor uid is not their own account sees a mic count
        // of 0, with rank and award hidden, whatever the entity holds.
        if (isMac && RoomState.getAnchorUid() != UserSession.getAccountId()) {
            rankText.setVisibility(View.GONE);
            macNum = String.format(AppResources.getString(macNumStringId), 0);
            macNumText.setText(macNum);
            awardText.setVisibility(View.GONE);
        } else {
            rank = String.format(AppResources.getString(R.string.cp_liveroom_blind_rank), blindDateInfo.rank);
            // Rank 0, or a rank above maxRank, shows the unranked text instead; for example, rank
            // 12 with maxRank 10 is shown as unranked.
            if (blindDateInfo.rank == 0 || blindDateInfo.maxRank < blindDateInfo.rank) {
                rank = AppResources.getString(R.string.cp_liveroom_blind_unrank);
            }
            macNum = String.format(AppResources.getString(macNumStringId), blindDateInfo.micCount);
            macNumText.setText(macNum);
            // The rank line is visible only when the signed-in account is the room's anchor uid.
            rankText.setVisibility(RoomState.getAnchorUid() == UserSession.getAccountId() ? View.VISIBLE : View.GONE);
            rankText.setText(rank);

            // 刷新奖励信息
            if(TextUtils.isEmpty(blindDateInfo.desc)){
                awardText.setVisibility(View.GONE);
            }else{
                awardText.setVisibility(View.VISIBLE);
                awardText.setText(blindDateInfo.desc);
                // The text colour follows hasAward: the pink colour when it is true, the minor
                // text colour otherwise.
                int color = blindDateInfo.hasAward()? AppResources.getColor(R.color.cp_F853A2) : AppResources.getColor(R.color.fa_min_text_color);
                awardText.setTextColor(color);
            }
        }

        // Layout params are created if absent, so the margin can always be set.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) macNumText.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
        }
        int topMargin;
        // 用户排名已隐藏的情况下，上屏文案需下移
        if (rankText.getVisibility() == View.GONE) {
            topMargin = 32;
        } else {
            topMargin = 8;
        }
        layoutParams.setMargins(0, DensityUtil.dip2px(topMargin), 0, 0);
        macNumText.setLayoutParams(layoutParams);
    }

    public void onRankChanged(int newRank,int newMacNum,int newMaxRank){
        // Ignored while the dialog is not showing. The rank block is redrawn only when a value
        // actually changed; for example, two calls with (3, 5, 10) redraw once.
        boolean isShowing = dialog != null && dialog.isShowing();
        if(isShowing){
            boolean updateInfo = updateInfo(newRank, newMacNum, newMaxRank);
            if(updateInfo) {
                refreshRank();
            }
        }
    }

    public boolean updateInfo(int newRank,int newMacNum,int newMaxRank){
        // Writes the three values into blindDateInfo in place and reports whether any of them
        // differed. It needs show to have set blindDateInfo first.
        boolean isUpdate = newRank != blindDateInfo.rank || newMacNum != blindDateInfo.micCount || newMaxRank != blindDateInfo.maxRank;
        if (!isUpdate) {
            return false;
        }
        blindDateInfo.rank = newRank;
        blindDateInfo.micCount = newMacNum;
        blindDateInfo.maxRank = newMaxRank;
        return true;
    }

    public void requestInfo() {
        // Queries activity info for the current chat id. Each callback returns at once when
        // isUnavailable reports true.
        LiveApiRequests.queryBlindDateInfo(RoomState.getChatId(), new ResponseCallbacks.ObjectCallback<BlindDateInfoEntity>() {
            @Override
            public void onEntity(BlindDateInfoEntity entity) {
                if(isUnavailable()){
                    return;
                }
                // The new entity replaces the shown one, and triggers a full refresh, only when
                // equals reports a difference; identical data does not reload the avatar and
                // rules.
                boolean isEquals = blindDateInfo.equals(entity);
                if(!isEquals){
                    blindDateInfo = entity;
                    refreshView();
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                // On a failure, the data already shown stays in place.
                if(isUnavailable()){
                    return;
                }
            }

            @Override
            public void onNetworkError() {
                if(isUnavailable()){
                    return;
                }
            }
        });
    }
}
