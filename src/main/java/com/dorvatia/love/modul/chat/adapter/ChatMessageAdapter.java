/*
 * Renders a chat conversation in a RecyclerView, where each item is a normal message bubble, a
 * system tip or a time separator, picked by the item's layout id in bindData. Normal bubbles get
 * their side, margins, avatar and sender name in bindChatItem, and bindContent then fills in text,
 * image or voice content by message type. Images and voice clips are fetched to local files by
 * uuid through the IM SDK, and each message's local id is set once its file exists; playback and
 * image display read from that path. A long press on text opens a copy popup, which is kept in a
 * field so a later rebind can dismiss it.
 */
package com.dorvatia.love.modul.chat.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ImageLoadHelper;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.DisplayUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.im.StoragePaths;
import com.dorvatia.love.im.VoiceManager;
import com.dorvatia.love.im.bean.BaseIMContent;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.face.FaceManager;
import com.dorvatia.love.im.util.MessageUtils;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.ImageView.ImageActivity;
import com.dorvatia.love.modul.chat.bean.BaseChatItem;
import com.dorvatia.love.modul.chat.bean.SysTipsItem;
import com.dorvatia.love.modul.chat.bean.TimeSeparatorItem;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.widget.CardPopupWindow;
import com.zaltatro.common.ui.recycler.ItemViewHolder;
import com.zaltatro.common.ui.recycler.SimpleRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

public class ChatMessageAdapter extends SimpleRecyclerAdapter<BaseChatItem>{

    /**
     * Voice bubble width grows with clip length between these two bounds; see the width step in
     * bindContent.
     */
    private static final int MIN_VOICE_WIDTH = DensityUtil.dpToPx(60);
    private static final int MAX_VOICE_WIDTH = DensityUtil.dpToPx(230);
    public static final int RIGHT_MARGIN = DisplayUtils.dpToPx(10.0F);
    public static final int LEFT_MARGIN = DisplayUtils.dpToPx(10.0F);
    public static final int TOP_MARGIN = DisplayUtils.dpToPx(18.0F);

    public static final int AVATAR_SIZE = DisplayUtils.dpToPx(40.0F);
    /**
     * Holds only the most recent copy popup; each long press replaces it, and bindChatItem
     * dismisses it if it is still showing.
     */
    private CardPopupWindow copyTipsPopup = null;

    private int flags;  // 为 65536 时不显示对方昵称
    /**
     * Built once and reused for every avatar load rather than allocated per bind; imageTransform
     * below does the same for message images with a fixed 5 px radius.
     */
    private final RoundedCorners avatarTransform = new RoundedCorners(DensityUtil.dpToPx(25));
    private final RoundedCorners imageTransform = new RoundedCorners(5);

    public ChatMessageAdapter(Context context){
        super(context);
    }

    @Override
    protected void bindData(@NonNull ItemViewHolder holder, @Nullable BaseChatItem t, int position, int type) {
        if(t == null){
            // should not happen
            Log.e("BaseChatMessageAdapter", "got a null chat message. ignore it.");
            return;
        }
        // The item's layout id decides which binder runs; any other layout id binds nothing.
        int layoutId = t.getLayoutId();
        if(layoutId == R.layout.view_chat_item_normal) {
            bindChatItem(holder, t, position);
        } else if(layoutId == R.layout.view_sys_tips_chat_item){
            bindSysTipsItem(holder, (SysTipsItem) t, position);
        } else if(layoutId == R.layout.view_time_seperetor_item){
            bindTimeItem(holder, (TimeSeparatorItem) t, position);
        }
    }

    protected void bindTimeItem(ItemViewHolder holder, TimeSeparatorItem t, int position) {
        TextView chatMsgTimeTv = (TextView) holder.findView(R.id.chat_msg_time_item);
        chatMsgTimeTv.setText(t.timeText);
    }

    /**
     * Two if-chains run one after the other: the first builds a spannable for tip types 2, 1, 14,
     * 11 and 12, and the second sets text for types 3, 4, 5-7, 9, 10 and 15. Types 2, 1 and 14
     * return early when the needed name is empty, which leaves the view's earlier text in place.
     */
    protected void bindSysTipsItem(ItemViewHolder holder, SysTipsItem t, int position) {
        int tipType = t.getTipType();
        TextView chatTipsTv = (TextView) holder.findView(R.id.sys_tips_chat_item_tv);
        String fromPeerName = MessageUtils.getSenderName(t);
        String toPeerName = MessageUtils.getPeerName(t);
        SpannableString replaceString = null;
        if(tipType == 2) {
            if (TextUtils.isEmpty(fromPeerName)) {
                return;
            }
            replaceString = new SpannableString(String.valueOf(t.getExtra()));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
            // Colours the sender's name plus one following character, so the extra text is
            // expected to begin with that name.
            replaceString.setSpan(colorSpan, 0, fromPeerName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if(tipType == 1){
            if (TextUtils.isEmpty(toPeerName)) {
                return;
            }
            // The amount shown defaults to 20 and becomes 66 only when the content text contains
            // "66".
            int coupon = 20;
            if(t.getBaseContent() != null && !TextUtils.isEmpty(t.getBaseContent().getContent())){
                String content = String.valueOf(t.getBaseContent().getContent());
                if(!TextUtils.isEmpty(content) && content.contains("66")){
                    coupon = 66;
                }
            }
            replaceString = new SpannableString(String.format(AppResources.getString(R.string.sys_tips_made_friend_start_chat), coupon, toPeerName));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
            // Offsets 14 and 15 assume the formatted string resource puts the peer name at a fixed
            // position; editing that resource's wording means updating these numbers too. Type 14
            // and 11 below use the same pattern with their own offsets.
            replaceString.setSpan(colorSpan, 14, 15 + toPeerName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if(tipType == 14) {
            if (TextUtils.isEmpty(toPeerName)) {
                return;
            }
            replaceString = new SpannableString(String.format(
                    AppResources.getString(R.string.sys_tips_made_friend_coupon), toPeerName));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
            replaceString.setSpan(colorSpan, 13, 14 + toPeerName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if(tipType == 11){
            replaceString = new SpannableString(String.format(
                    AppResources.getString(R.string.sys_tips_delete_friend), toPeerName));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
            replaceString.setSpan(colorSpan, 5, 6 + toPeerName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if(tipType == 12){
            replaceString = new SpannableString(String.format(
                    AppResources.getString(R.string.sys_tips_deleted_friend), fromPeerName));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
            replaceString.setSpan(colorSpan, 0, fromPeerName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        if(replaceString != null){
            chatTipsTv.setText(replaceString);
        }

        if(tipType == 3){
            // For types 3 and 4 the extra field holds the nickname, and the colour span covers
            // just that nickname at the start of the formatted text.
            String nickName = String.valueOf(t.getExtra());
            if(!TextUtils.isEmpty(nickName)) {
                String someoneJoinInGroup = String.format(AppResources.getString(R.string.sys_tips_somebody_join_in_group), nickName);
                replaceString = new SpannableString(someoneJoinInGroup);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                replaceString.setSpan(colorSpan, 0, nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                chatTipsTv.setText(replaceString);
            }
        } else if(tipType == 4){
            String nickName = String.valueOf(t.getExtra());
            if(!TextUtils.isEmpty(nickName)) {
                String somebodyQuitGroup = String.format(AppResources.getString(R.string.sys_tips_somebody_quit_group), nickName);
                replaceString = new SpannableString(somebodyQuitGroup);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                replaceString.setSpan(colorSpan, 0, nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                chatTipsTv.setText(replaceString);
            }
        } else if(tipType == 6 || tipType == 5
                || tipType == 7){    // 群主
            String groupOwnerPrefix = AppResources.getString(R.string.text_group_owner);
            // The extra text is shown as is; only the leading characters, as many as the group
            // owner label has, are coloured, so the extra is expected to start with that label.
            replaceString = new SpannableString(String.valueOf(t.getExtra()));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
            replaceString.setSpan(colorSpan, 0, groupOwnerPrefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            chatTipsTv.setText(replaceString);

        } else if(tipType == 9){
            chatTipsTv.setText(AppResources.getString(R.string.im_msg_black_error_tip));

        } else if(tipType == 10){  // 被踢出群聊
            chatTipsTv.setText(AppResources.getString(R.string.im_msg_kick_group_tip));

        } else if(tipType == 15){
            String content = String.valueOf(t.getExtra());
            chatTipsTv.setText(content);

        }
    }

    /**
     * Views are recycled, so every visibility, background and layout rule is reset here on each
     * bind rather than trusted from an earlier one.
     */
    protected void bindChatItem(ItemViewHolder holder, final BaseChatItem t, int position) {
        final BaseIMContent content = t.getBaseContent();

        ImageView avatar = (ImageView) holder.findView(R.id.chat_item_avatar);
        RelativeLayout relativeLayout = (RelativeLayout) holder.findView(R.id.rl_msg_item);
        TextView textMessage = (TextView) holder.findView(R.id.chat_item_msg);

        ImageView imgMessage = (ImageView) holder.findView(R.id.img_chat_item_msg);
        LinearLayout llAudio = (LinearLayout) holder.findView(R.id.ll_audio_content);

        final TextView timeFlag = (TextView) holder.findView(R.id.tv_audio_time);
        final ImageView imgPlayAudio = (ImageView) holder.findView(R.id.img_audio_play);
        final View isReadStatus = holder.findView(R.id.voice_is_read_status);
        isReadStatus.setVisibility(View.GONE);
        TextView tvUserName = (TextView) holder.findView(R.id.chat_item_username);

        ImageView imgSendError = (ImageView) holder.findView(R.id.img_send_error);
        ProgressBar pbMsgSending = (ProgressBar) holder.findView(R.id.pb_message_sending);
        // Hidden first so that a recycled row never keeps a spinner; only the self branch turns it
        // back on.
        pbMsgSending.setVisibility(View.GONE);

        // New LayoutParams are built on each bind because addRule calls add up, and reusing the
        // old params would keep both the left and the right alignment from earlier binds.
        RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(AVATAR_SIZE, AVATAR_SIZE);

        String nickName = t.contentText;
        String avatarUrl = t.contentExtra;
        if (content != null) {
            // Non-empty contentExtra and contentText on the item override the sender avatar and
            // name carried in the content.
            avatarUrl = TextUtils.isEmpty(t.contentExtra) ? content.getSenderAvatar() : t.contentExtra;
            nickName = TextUtils.isEmpty(t.contentText) ? content.getSenderName() : t.contentText;
        }

        if (t.isSelf()) {
            UserInfo currentUser = UserSession.getCurrentUser();
            if (currentUser != null && TextUtils.isEmpty(avatarUrl)) {
                avatarUrl = currentUser.getUserLogo();
            }
            relativeLayout.setBackground(AppResources.getDrawable(R.drawable.bg_mine_msg));

            imgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pr.addRule(RelativeLayout.LEFT_OF, avatar.getId());
            pr.rightMargin = RIGHT_MARGIN;
            // 自己发的没名字，不设置top_margin
            pr.topMargin = 0;
            tvUserName.setVisibility(View.GONE);
            tvUserName.setText("");
            // For own messages, status 1 shows the sending spinner and status 3 shows the error
            // icon; every other status hides both.
            pbMsgSending.setVisibility(t.getStatus() == 1 ? View.VISIBLE : View.GONE);
            imgSendError.setVisibility(t.getStatus() == 3 ? View.VISIBLE : View.GONE);
        } else {
            relativeLayout.setBackground(AppResources.getDrawable(R.drawable.bg_others_msg));

            imgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            pr.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
            pr.leftMargin = LEFT_MARGIN;
            // 按 flags 决定是否显示对方昵称
            if (flags == 65536) {
                pr.topMargin = 0;
                tvUserName.setVisibility(View.GONE);
            } else {
                pr.topMargin = TOP_MARGIN;
                tvUserName.setVisibility(View.VISIBLE);
            }
            // The empty-string concatenation turns a null nickname into the text "null" rather
            // than passing null to setText.
            tvUserName.setText("" + nickName);
            imgSendError.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            // The placeholder follows the sender's gender when content exists and falls back to
            // the generic circle otherwise; the else branch below uses the same choice when there
            // is no URL.
            Glide.with(avatar.getContext()).load(avatarUrl).apply(new RequestOptions().placeholder(content != null ? DefaultAvatarRes.getDefaultAvatarBySex(content.getGender()) : R.drawable.cp_default_header_circle)
                .transforms(new CenterCrop(), avatarTransform)).into(avatar);

        } else {
            if (content != null) {
                int gender = content.getGender();
                avatar.setImageResource(DefaultAvatarRes.getDefaultAvatarBySex(gender));

            } else {
                avatar.setImageResource(R.drawable.cp_default_header_circle);

            }
        }

        relativeLayout.setLayoutParams(pr);
        avatar.setLayoutParams(imgLp);
        bindContent(t, relativeLayout, textMessage, imgMessage, llAudio, isReadStatus, imgPlayAudio, timeFlag);
        // Returning false leaves the long press unconsumed, so other long-press handling still
        // runs after the popup is shown.
        textMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTips(v, t);
                return false;
            }
        });
        // Dismisses a popup left open from an earlier long press whenever any row is rebound, for
        // example after scrolling.
        if(copyTipsPopup != null && copyTipsPopup.isShowing()){
            copyTipsPopup.dismiss();
        }
    }

    /**
     * Shows a small copy bubble above the pressed view and copies the item's content text to the
     * system clipboard when tapped.
     */
    public void showCopyTips(View view, final BaseChatItem t){
        copyTipsPopup = new CardPopupWindow();
        ColorDrawable cd = new ColorDrawable(0x0000000);
        copyTipsPopup.setBackgroundDrawable(cd);
        copyTipsPopup.setOutsideTouchable(true);
        copyTipsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        copyTipsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View contentView = mLayoutInflater
                .inflate(R.layout.cp_chat_copy_tips_layout, null);
        copyTipsPopup.setContentView(contentView);
        // 获取控件在屏幕上的位置坐标
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Places the popup 30 dp left of the view's horizontal centre and 35 dp (own messages) or
        // 40 dp (others) above its top. Example: a view at x=100 and 200 px wide gives x = 100 +
        // 100 - dpToPx(30).
        copyTipsPopup.showAtLocation(view, Gravity.NO_GRAVITY, x + view.getWidth() / 2 - DensityUtil.dpToPx(30), (y - DensityUtil.dpToPx(t.isSelf() ? 35 : 40)));

        View popupWindow_view = contentView.findViewById(R.id.cp_copy_tips_text);
        popupWindow_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData clip = ClipData.newPlainText("Label", t.getBaseContent().getContent());
                clipboard.setPrimaryClip(clip);
                ToastUtils.showShort("复制成功");
                copyTipsPopup.dismiss();
            }
        });
    }

    /**
     * The item is stored as a tag on the image view so that later async image callbacks can check
     * the view still shows this message. Type 512 is drawn as text, 513 as an image, 514 as a
     * voice clip, and any other type shows a fixed unsupported-message string.
     */
    private void bindContent(final BaseChatItem t, final RelativeLayout relativeLayout, TextView textMessage,
                             final ImageView imgMessage, LinearLayout llAudio, final View isReadStatus, final ImageView imgPlayAudio, final TextView timeFlag) {
        final BaseIMContent content = t.getBaseContent();
        imgMessage.setTag(R.id.img_chat_item_msg, t);
        switch (t.getMsgType()) {
            case 512: {
                if (content == null) {
                    return;
                }

                // Content with biz id 200001 is URL-decoded as UTF-8 before emoji rendering; if
                // decoding throws, the raw text is shown without emoji parsing.
                if (t.getBizId() == 200001) {
                    try {
                        String txt = URLDecoder.decode(content.getContent(), "UTF-8");
                        FaceManager.setTextWithEmoji(textMessage, txt);
                    } catch (Exception e) {
                        textMessage.setText(content.getContent());
                    }
                } else {
                    FaceManager.setTextWithEmoji(textMessage, content.getContent());
                }

                textMessage.setVisibility(View.VISIBLE);
                imgMessage.setVisibility(View.GONE);
                llAudio.setVisibility(View.GONE);
                break;
            }

            case 513: {
                // The bubble background is removed so that the image shows without a chat-bubble
                // frame.
                relativeLayout.setBackground(null);
                textMessage.setVisibility(View.GONE);
                imgMessage.setVisibility(View.VISIBLE);
                llAudio.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = imgMessage.getLayoutParams();
                lp = resizeImage(lp, t);
                imgMessage.setLayoutParams(lp);
                final List<TIMImage> images = ((TIMImageElem) t.getTimMessage().getElement(0)).getImageList();
                // With no local file yet, only the Thumb variant is downloaded and shown; once a
                // local id exists, that file is loaded directly.
                if (TextUtils.isEmpty(t.getLocalId())) {
                    for (int i = 0; i < images.size(); i++) {
                        TIMImage img = images.get(i);

                        if (img.getType() == TIMImageType.Thumb) {

                            loadImage(t, img, imgMessage);
                        }
                    }
                } else {
                    Glide.with(imgMessage.getContext()).load(t.getLocalId()).apply(new RequestOptions().placeholder(R.drawable.cp_loading_img_chat_error)
                        .transforms(new CenterCrop(), imageTransform)).into(imgMessage);
                }
                // On tap, the first Original-type image is stored in ImageActivity's static field
                // before navigation, and the local path goes along as an argument.
                imgMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击只传递大图
                        for (int i = 0; i < images.size(); i++) {
                            TIMImage tmp = images.get(i);
                            if (tmp.getType() == TIMImageType.Original) {
                                ImageActivity.originalImage = tmp;
                                break;
                            }
                        }
                        ActivityNavigator.openImage(imgMessage.getContext(), t.getLocalId(), t.isSelf());
                    }
                });
                break;
            }

            case 514: {
                textMessage.setVisibility(View.GONE);
                imgMessage.setVisibility(View.GONE);
                llAudio.setVisibility(View.VISIBLE);
                TIMMessage msg = t.getTimMessage();
                if (msg != null) {
                    int status = msg.getCustomInt();
                    // The unread dot shows only for others' messages whose custom int is 101;
                    // playback later sets it to 100, which hides the dot on the next bind.
                    if(!t.isSelf() && status == 101){
                        isReadStatus.setVisibility(View.VISIBLE);
                    } else {
                        isReadStatus.setVisibility(View.GONE);
                    }
                    TIMSoundElem ltc = (TIMSoundElem) t.getTimMessage().getElement(0);
                    long seconds = ltc.getDuration();
                    // Durations under one second are shown and sized as one second.
                    if(seconds < 1) seconds = 1;
                    if (TextUtils.isEmpty(t.getLocalId())) {
                        // A failed download only logs, so the local id stays empty and a tap shows
                        // the still-downloading toast.
                        downloadVoice(t, ltc);
                    }

                    ViewGroup.LayoutParams vlp = llAudio.getLayoutParams();
                    // Width is 60 dp plus 3 dp per second, capped at 230 dp. Example: 10 s gives
                    // 60 + 30 = 90 dp; 57 s would give 231 dp and is capped at 230 dp.
                    vlp.width = MIN_VOICE_WIDTH + DensityUtil.dpToPx(seconds * 3);
                    if (vlp.width > MAX_VOICE_WIDTH)
                        vlp.width = MAX_VOICE_WIDTH;
                    llAudio.setLayoutParams(vlp);
                    timeFlag.setText(seconds + "''");
                    llAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap while any clip is playing only stops playback, even if the
                            // playing clip belongs to another message; a second tap is then needed
                            // to start this one.
                            if (VoiceManager.getInstance().isPlaying()) {
                                VoiceManager.getInstance().stopPlaying();
                            } else {
                                if (TextUtils.isEmpty(t.getLocalId())) {
                                    ToastUtils.showLong("语音文件还未下载完成");
                                    return;
                                }

                                t.getTimMessage().setCustomInt(100);
                                imgPlayAudio.setImageResource(R.drawable.cp_anim_play_voice_message);
                                final AnimationDrawable drawable = (AnimationDrawable) imgPlayAudio.getDrawable();
                                drawable.start();
                                isReadStatus.setVisibility(View.GONE);
                                VoiceManager.getInstance().startPlaying(t.getLocalId(), new VoiceManager.PlayCompleteListener() {
                                    @Override
                                    public void onComplete() {
                                        // 切换到 UI 线程更新播放图标
                                        imgPlayAudio.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                drawable.stop();
                                                imgPlayAudio.setImageResource(R.drawable.cp_voice_msg_playing_3);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            }

            default: {
                textMessage.setVisibility(View.VISIBLE);
                textMessage.setText(AppResources.getString(R.string.im_msg_no_type));
                imgMessage.setVisibility(View.GONE);
                llAudio.setVisibility(View.GONE);
                break;
            }

        }
    }

    /**
     * Scales the image view so its longer side is 360 px and keeps the aspect ratio, treating
     * priority as width and sortOrder as height. Example: priority 720, sortOrder 480 gives width
     * 360 and height 480*360/720 = 240. If either value is 0 the params are returned unchanged.
     * Integer division rounds the short side down.
     */
    private ViewGroup.LayoutParams resizeImage(ViewGroup.LayoutParams lp, BaseChatItem t) {
        int length = 360;
        if (t.getPriority() != 0 && t.getSortOrder() != 0) {
            // w>h, w(360), h(?) h=360*h/w; w<h, h(360), w(?) w=360*w/h
            if (t.getPriority() > t.getSortOrder()) {
                lp.width = length;
                lp.height = t.getSortOrder() * length / t.getPriority();

            } else {
                lp.width = t.getPriority() * length / t.getSortOrder();
                lp.height = length;
            }
        }
        return lp;
    }

    private void downloadVoice(final IMMessage message, TIMSoundElem ltc) {
        // The file name is the sound's uuid, so the same clip is downloaded only once and later
        // binds reuse the existing file.
        final String path = StoragePaths.recordDownloadDir + ltc.getUuid();
        if (!(new File(path).exists())) {
            ltc.getSoundToFile(path, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    Log.e("BaseChatMessageAdapter", "getSoundToFile failed code = " + i + ", info = " + s);
                }

                @Override
                public void onSuccess() {
                    message.setLocalId(path);
                }
            });

        } else {
            message.setLocalId(path);
        }
    }

    /**
     * Downloads the image to a uuid-named file if absent, records the path as the message's local
     * id, and then loads it into the view with Glide.
     */
    private void loadImage(final IMMessage message, final TIMImage img, final ImageView imageView) {
        final String path = StoragePaths.imageDir + img.getUuid();
        if (!(new File(path).exists())) {
            img.getImage(path, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    Log.e("BaseChatMessageAdapter", "MessageListAdapter img getImage" + i + ":" + s);
                }

                @Override
                public void onSuccess() {
                    // The download finishes later, so this exits when the host activity is already
                    // gone before Glide is used with the context.
                    if(ImageLoadHelper.isActivityDestroyed(context)){
                        return;
                    }
                    message.setLocalId(path);
                    // The local id is saved first so that later binds use the file, but the image
                    // is drawn only if the view's tag still points to this message, which stops a
                    // reused row from showing another message's picture.
                    if (imageView.getTag(R.id.img_chat_item_msg) != message) {
                        return;
                    }
                    Glide.with(context).load(message.getLocalId()).apply(new RequestOptions().placeholder(DefaultAvatarRes.getDefaultAvatarBySex(message.getBaseContent().getGender()))
                            .transforms(new CenterCrop(), imageTransform)).into(imageView);
                }
            });

        } else {
            if(ImageLoadHelper.isActivityDestroyed(context)){
                return;
            }
            message.setLocalId(path);
            Glide.with(context).load(message.getLocalId()).apply(new RequestOptions().placeholder(DefaultAvatarRes.getDefaultAvatarBySex(message.getBaseContent().getGender()))
                    .transforms(new CenterCrop(), imageTransform)).into(imageView);
        }

    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Returns the IM message of the last item in the list, or null when the list is empty or that
     * item is null.
     */
    public TIMMessage getLastMessage(){
        if(getItems() != null && getItems().size() > 0){
            BaseChatItem item = (BaseChatItem) getItems().get(getItems().size() - 1);
            if(item != null){
                return item.getTimMessage();
            }
        }
        return null;
    }
}
