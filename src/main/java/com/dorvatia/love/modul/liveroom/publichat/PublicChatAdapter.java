/*
 * Renders the rows of a live room's public chat in a recycler list. bindData reads each item's
 * layout id and hands the item to one bind method per row kind; the enter-group layout serves two
 * item classes, told apart with instanceof. Avatar rows load images with Glide through one shared
 * rounded-corner transform. Two rows add a tappable icon span. The enter-group icon's listener
 * either opens the group chat screen or sends a message to the LiveRoomHost. The add-friend icon
 * calls addFriend, which shows a toast for each server code and may post an AddFriendEvent on
 * EventBus.
 */
package com.dorvatia.love.modul.liveroom.publichat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.im.face.FaceManager;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.delegate.EnterGroupDialog;
import com.dorvatia.love.modul.liveroom.entity.UserEnterGroundMsg;
import com.dorvatia.love.modul.liveroom.event.AddFriendEvent;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.BaseChatItem;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.CoupleTipChatItem;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.EnterGroundChatItem;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.EnterRoomChatItem;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.PublicChatUserItem;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.SingStatusChatItem;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.SystemChatItem;
import com.dorvatia.love.modul.liveroom.publichat.span.ClickableImageSpan.OnSpanClickListener;
import com.dorvatia.love.modul.liveroom.publichat.span.ClickableLinkMovementMethod;
import com.dorvatia.love.modul.liveroom.publichat.span.ImageSpanFactory;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.StringUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.ui.recycler.ItemViewHolder;
import com.zaltatro.common.ui.recycler.SimpleRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

/**
 * Picks a bind method from each item's layout id. Each enter-group row gets its own click
 * listener.
 */
public class PublicChatAdapter extends SimpleRecyclerAdapter<BaseChatItem> {
    /**
     * Target of the enter-group message sent from EnterGroundClickListener; the listener checks it
     * for null before use.
     */
    private LiveRoomHost liveRoomHandler;
    /**
     * Built once and reused for every avatar request, so all avatar rows share the same corner
     * radius.
     */
    private final RoundedCorners cornerTransform;
    /**
     * Not used when binding. bindEnterGround creates a separate listener for each row.
     */
    private EnterGroundClickListener enterGroundClickListener = new EnterGroundClickListener();
    public PublicChatAdapter(Context context, LiveRoomHost liveRoomHandler) {
        super(context);
        this.liveRoomHandler = liveRoomHandler;
        // The 15.5 dp radius is converted to pixels for the device; at a density of 2.0 that is
        // about 31 px.
        cornerTransform = new RoundedCorners(DensityUtil.dpToPx(15.5));
    }


    /**
     * A null item binds nothing, so a recycled row keeps whatever the previous item put into it;
     * layout ids without a case are skipped the same way. Each cast assumes the item's class
     * matches its layout id, and a mismatch throws ClassCastException.
     */
    @Override
    protected void bindData(@NonNull ItemViewHolder holder, @Nullable BaseChatItem itemData, int position, int inflateId) {
        if (itemData != null) {
            switch (itemData.getLayoutId()) {
                case R.layout.layout_public_chat_user_chat_item:
                    bindUserChat(holder, (PublicChatUserItem) itemData, position);
                    break;

                case R.layout.cp_chat_msg_item:
                    bindPublicMsg(holder, (CoupleTipChatItem) itemData, position);
                    break;
                case R.layout.cp_chat_enter_room_item://进入房间
                    bindEnterRoom(holder, (EnterRoomChatItem) itemData, position);
                    break;
                case R.layout.cp_chat_system_msg:
                    bindSystemMsg(holder, (SystemChatItem) itemData, position);
                    break;
                // This layout is shared by enter-group and sing-status items, so the class picks
                // the bind method; any other class with this layout binds nothing.
                case R.layout.layout_enter_ground_chat_item:
                    if (itemData instanceof EnterGroundChatItem) {
                        bindEnterGround(holder, (EnterGroundChatItem) itemData, position);  //进群聊条状态
                    } else if (itemData instanceof SingStatusChatItem) {
                        bindSingStop(holder, (SingStatusChatItem) itemData, position);
                    }
                    break;
            }

        }
    }

    private void bindSystemMsg(ItemViewHolder holder, SystemChatItem itemData, int position) {
        final TextView tvSystemMsg = (TextView) holder.findView(R.id.chat_system_msg);
        tvSystemMsg.setText(StringUtils.nullToEmpty(itemData.text));
    }

    /**
     * Colors the male and female names inside itemData.text with #FFD197, using positions worked
     * out from tipText split on '%'. text and tipText must be non-null, because they are used
     * outside the try blocks.
     */
    public void bindPublicMsg(ItemViewHolder holder, CoupleTipChatItem itemData, int position) {
        final TextView tvPublicMsg = (TextView) holder.findView(R.id.cp_chat_public_msg);
        SpannableString tipSpan = new SpannableString(itemData.text);
        String[] tipParts = itemData.tipText.split("%");
        int maleStart = -1;
        int maleEnd = -1;
        int femaleStart = -1;
        int femaleEnd = -1;
        // Fewer than three parts or a null name throws here; the catch leaves every offset at -1,
        // so no color is applied.
        try {
            // Offsets assume text is tipParts[0] + maleName + tipParts[2] + femaleName + the rest,
            // with tipParts[1] not counted. For example, tipText "Hi %1%, meet %2%!" splits into
            // "Hi ", "1", ", meet ", "2", "!". With names AAA and BBB, the text "Hi AAA, meet
            // BBB!" gives male 3 to 6 and female 13 to 16.
            maleStart = tipParts[0].length();
            maleEnd = tipParts[0].length() + itemData.maleName.length();
            femaleStart = tipParts[0].length() + itemData.maleName.length() + tipParts[2].length();
            femaleEnd = tipParts[0].length() + itemData.maleName.length() + tipParts[2].length() + itemData.femaleName.length();

        } catch (Exception e) {

        }
        // Spans are applied only when the four offsets strictly increase; an empty name or an
        // empty tipParts[2] fails this test, and the text is shown uncolored.
        if (maleStart > -1 && maleEnd > maleStart && femaleStart > maleEnd && femaleEnd > femaleStart) {
            // setSpan throws when an offset runs past the text's length; the catch swallows it, so
            // if only the female span fails, the male name stays colored.
            try {
                tipSpan.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FFD197")),
                        maleStart, maleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipSpan.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FFD197")),
                        femaleStart, femaleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {

            }
        }
        tvPublicMsg.setText(tipSpan);
    }

    private void bindEnterRoom(ItemViewHolder holder, EnterRoomChatItem itemData, int position) {
        ImageView ivIcon = (ImageView) holder.findView(R.id.chat_enter_room_icon);
        TextView tvIsNew = (TextView) holder.findView(R.id.chat_enter_room_is_new);
        TextView tvNickName = (TextView) holder.findView(R.id.chat_enter_room_nickname);
        TextView tvTip = (TextView) holder.findView(R.id.chat_enter_room_tips);
        // The new-user badge shows only for firstLogin 1. enterPlatform 1 gives a red background
        // and 2 a blue one; any other value keeps the background the recycled view already had.
        if (itemData.firstLogin == 1) {
            tvIsNew.setVisibility(View.VISIBLE);
            if (itemData.enterPlatform == 1) {
                tvIsNew.setBackgroundResource(R.drawable.cp_bg_red_ff5544_circle);
            } else if (itemData.enterPlatform == 2) {
                tvIsNew.setBackgroundResource(R.drawable.cp_bg_blue_circle);
            }
        } else {
            tvIsNew.setVisibility(View.GONE);
        }
        tvNickName.setText(StringUtils.nullToEmpty(itemData.nickName));
        tvTip.setText(StringUtils.nullToEmpty(itemData.notice));
        // The third argument is the default avatar for the item's gender.
        AppHelper.getLoginListener().displayImage(itemData.avatarUrl,ivIcon, DefaultAvatarRes.getDefaultAvatarBySex(itemData.gender));
    }

    /**
     * 绑定单条文本信息
     */
    private void bindUserChat(ItemViewHolder holder, PublicChatUserItem itemData, final int position) {
        // 头像
        ImageView ivAvatar = (ImageView) holder.findView(R.id.public_chat_user_chat_item_avatar);

        // The default avatar is chosen by gender. cornerTransform is applied after CenterCrop.
        Glide.with(ivAvatar.getContext()).load(itemData.avatarUrl)
                .apply(new RequestOptions().placeholder(DefaultAvatarRes.getDefaultAvatarBySex(itemData.gender))
                .transforms(new CenterCrop(), cornerTransform))
                .into(ivAvatar);

        //性别
        ImageView ivUserSex = (ImageView) holder.findView(R.id.public_chat_user_chat_item_user_sex);
        // Gender 1 shows the male icon, 2 the female icon, and any other value hides the icon;
        // every branch sets visibility, so a recycled row never keeps the old state.
        if (itemData.gender == 1) { // 设置性别
            ivUserSex.setVisibility(View.VISIBLE);
            ivUserSex.setImageResource(R.drawable.yd_icon_male);
        } else if (itemData.gender == 2) {
            ivUserSex.setVisibility(View.VISIBLE);
            ivUserSex.setImageResource(R.drawable.yd_icon_female);
        } else {
            ivUserSex.setVisibility(View.GONE);
        }

        TextView tvName = (TextView) holder.findView(R.id.public_chat_user_chat_item_username);
        // The name view is filled from the item's signature field and the message view from its
        // location field, the latter through FaceManager.setTextWithEmoji.
        tvName.setText(itemData.signature); // 昵称

        TextView tvMsg = (TextView) holder.findView(R.id.public_chat_user_chat_item_message);
        FaceManager.setTextWithEmoji(tvMsg, itemData.location); // 消息
    }

    /**
     * 绑定进群提示信息
     */
    private void bindEnterGround(ItemViewHolder holder, EnterGroundChatItem itemData, int position) {
        {
            // 头像
            ImageView ivAvatar = (ImageView) holder.findView(R.id.public_chat_user_chat_item_avatar);

            // Same avatar load as bindUserChat, with the placeholder chosen from sex instead of
            // gender.
            Glide.with(ivAvatar.getContext()).load(itemData.avatarUrl)
                    .apply(new RequestOptions().placeholder(DefaultAvatarRes.getDefaultAvatarBySex(itemData.sex))
                    .transforms(new CenterCrop(), cornerTransform))
                    .into(ivAvatar);


            //性别
            ImageView ivUserSex = (ImageView) holder.findView(R.id.public_chat_user_chat_item_user_sex);
            // Same three-way icon rule as bindUserChat, keyed on sex.
            if (itemData.sex == 1) { // 设置性别
                ivUserSex.setVisibility(View.VISIBLE);
                ivUserSex.setImageResource(R.drawable.yd_icon_male);
            } else if (itemData.sex == 2) {
                ivUserSex.setVisibility(View.VISIBLE);
                ivUserSex.setImageResource(R.drawable.yd_icon_female);
            } else {
                ivUserSex.setVisibility(View.GONE);
            }

            TextView tvName = (TextView) holder.findView(R.id.public_chat_user_chat_item_username);
            tvName.setText(itemData.nickName); // 昵称

            TextView tvMessage = (TextView) holder.findView(R.id.public_chat_user_chat_item_message);
            // Installs the shared movement method that passes taps on the text to its clickable
            // spans, which the icon span below relies on.
            tvMessage.setMovementMethod(ClickableLinkMovementMethod.sharedInstance());
            TextPaint textPaint = tvMessage.getPaint();
            Context context = tvMessage.getContext();

            SpannableStringBuilder sbuilder = new SpannableStringBuilder();
            // Message text comes first; the icon and a trailing space are appended after it.
            sbuilder.append(itemData.content);
            {
                // Each row gets its own listener that holds this row's item.
                EnterGroundClickListener rowClickListener = new EnterGroundClickListener();
                // Set before the span is built; onSpanClick reads it and ignores the tap while it
                // is null.
                rowClickListener.message = itemData;
                // the room role 1 and the sender themself get no enter-group icon
                if (!(RoomState.resolveRole() == 1 || itemData.userId == UserSession.getAccountId()))
                    sbuilder.append(ImageSpanFactory.fromResource(context, R.drawable.cp_enter_ground_chat,
                            textPaint, rowClickListener)).append(" ");
            }
            tvMessage.setText(sbuilder);
        }
    }

    /**
     * Binds a sing-status row into the enter-group layout: avatar, name from displayName, and msg
     * followed by two spaces. An add-friend icon is added only when sourceTag is "stop_sing";
     * sourceTag must be non-null, since equals is called on it.
     */
    private void bindSingStop(ItemViewHolder holder, SingStatusChatItem itemData, final int position) {
        // 头像
        ImageView ivAvatar = (ImageView) holder.findView(R.id.public_chat_user_chat_item_avatar);

        Glide.with(ivAvatar.getContext()).load(itemData.avatarUrl)
                .apply(new RequestOptions().placeholder(DefaultAvatarRes.getDefaultAvatarBySex(itemData.gender))
                .transforms(new CenterCrop(), cornerTransform))
                .into(ivAvatar);


        //性别
        ImageView ivUserSex = (ImageView) holder.findView(R.id.public_chat_user_chat_item_user_sex);
        // Always hidden here, because this layout is shared with enter-group rows that may show
        // it.
        ivUserSex.setVisibility(View.GONE);
        TextView tvName = (TextView) holder.findView(R.id.public_chat_user_chat_item_username);
        tvName.setText(itemData.displayName); // 昵称
        {
            TextView tvMessage = (TextView) holder.findView(R.id.public_chat_user_chat_item_message);
            tvMessage.setMovementMethod(ClickableLinkMovementMethod.sharedInstance());
            TextPaint textPaint = tvMessage.getPaint();
            Context context = tvMessage.getContext();

            SpannableStringBuilder sbuilder = new SpannableStringBuilder();

            sbuilder.append(itemData.msg + "  ");
            //这可以是加好友
            if (itemData.sourceTag.equals("stop_sing")) {
                sbuilder.append(ImageSpanFactory.fromResource(context, R.drawable.cp_add_friend_icon,
                        textPaint, new OnSpanClickListener() {
                            @Override
                            public void onSpanClick(View widget) {
                                // Tapping the icon on one's own row only shows a toast; any other
                                // user id goes to addFriend.
                                if (UserSession.getAccountId() == itemData.userId) {
                                    ToastUtils.showShort("不能添加自己为好友");
                                } else {
                                    addFriend(itemData.userId);
                                }
                            }

                        })).append(" ");
            }
            tvMessage.setText(sbuilder);
        }
    }

    /**
     * Sends the friend request through LiveApiRequests.unbindRelateAccount with the id as a string
     * and 1, then maps the server code to a toast and a follow-up action in the callback.
     */
    private void addFriend(long userId) {
        LiveApiRequests.unbindRelateAccount(String.valueOf(userId), 1, new ResponseCallback<BaseResponseEntity<Void>>() {

            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> response) {
                // Code 0 and code 603 both toast the server msg or a default text and post
                // AddFriendEvent(true, userId), so listeners treat an existing friend like a new
                // one.
                if (response.body != null && response.body.code == 0) {
                    ToastUtils.showShort(TextUtils.isEmpty(response.body.msg) ? AppResources.getString(R.string.add_friend_click_tip) : response.body.msg);
                    EventBus.getDefault().post(new AddFriendEvent(true, userId));
                } else if (response.body != null && response.body.code == 601) {
                    // Code 601 posts no event; it opens the wallet screen after the toast.
                    ToastUtils.showShort(TextUtils.isEmpty(response.body.msg) ? AppResources.getString(R.string.add_friend_live_room_balance_insufficient) : response.body.msg);
                    ActivityNavigator.openMyWallet(context);
                } else if (response.body != null && response.body.code == 603) {
                    ToastUtils.showShort(TextUtils.isEmpty(response.body.msg) ? "对方已经是好友" : response.body.msg);
                    EventBus.getDefault().post(new AddFriendEvent(true, userId));
                } else {
                    // Any other code, or a null body, falls through to the generic error display.
                    LiveApiRequests.showRequestError(response, "申请添加好友失败");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Void>> response) {
                LiveApiRequests.showRequestError(response, "添加好友失败");
            }
        });
        // Outside the callback, so the click is reported right after the request call, whatever
        // the outcome.
        EventReporter.reportRealtimeTimedEvent("qb_makefriends_click","1",String.valueOf(userId),null,null);
    }

    /**
     * Click target for the enter-group icon; bindEnterGround gives each row a fresh instance with
     * message set to that row's item.
     */
    private class EnterGroundClickListener implements OnSpanClickListener {
        public EnterGroundChatItem message;

        @Override
        public void onSpanClick(View widget) {
            // A null message or a user id of 0 or below ignores the tap.
            if (message != null && message.userId > 0) {
                UserEnterGroundMsg userEnterGroundMsg = new UserEnterGroundMsg();
                userEnterGroundMsg.invite = 0;
                userEnterGroundMsg.memberSize = message.memberSize;
                userEnterGroundMsg.groupManager = message.groupManager;
                userEnterGroundMsg.groupName = message.groupName;
                userEnterGroundMsg.kugouId = message.userId;
                userEnterGroundMsg.nickName = message.nickName;
                // Force-visible mode or role 1 opens the group chat directly. Every other role
                // sends message 1000048 with the built UserEnterGroundMsg to the host and sets
                // enter source 4.
                if (RoomState.isForceVisible() || RoomState.resolveRole() == 1) {
                    // When the view's context isn't an Activity, nothing opens; the owner id and
                    // RoomState.getCursor() fill the last three arguments, with the cursor passed
                    // twice.
                    if (widget.getContext() instanceof Activity) {
                        ActivityNavigator.openGroupChat((Activity) widget.getContext(), RoomState
                                .getOwnerId(), RoomState.getCursor(), RoomState.getCursor());
                    }
                } else {
                    if (liveRoomHandler != null) {
                        liveRoomHandler.handleMessage(BasePresenter.obtainMessage(1000048, userEnterGroundMsg));
                        EnterGroupDialog.setEnterSource(4);
                    }
                }

            }
        }

    }

}
