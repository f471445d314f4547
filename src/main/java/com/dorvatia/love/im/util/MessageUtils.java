/*
 * Converts between Tencent IM SDK messages and the app's IMMessage model and renders them as
 * display text. The create methods build outgoing text, image and voice messages stamped with the
 * current account and time in seconds. parseMessage maps the first element of an incoming
 * TIMMessage onto an IMMessage with an integer message type, and getDisplayText turns that type
 * back into a preview string. Text bodies travel as BaseIMContent JSON, written by the encode
 * helpers and read back by decodeContent. parseCommand separately pulls custom-element JSON out as
 * GroupIMCommand, the carrier type CommandDispatcher consumes.
 */
package com.dorvatia.love.im.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.BitmapUtils;
import com.dorvatia.love.common.utils.JsonUtils;
import com.dorvatia.love.im.StoragePaths;
import com.dorvatia.love.im.bean.BaseIMContent;
import com.dorvatia.love.im.bean.GroupIMCommand;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.modul.user.UserSession;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMGroupTipsElemGroupInfo;
import com.tencent.imsdk.TIMGroupTipsGroupInfoType;
import com.tencent.imsdk.TIMGroupTipsType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息工具辅助类，主要用于消息的转换、构建、解析、获取展示文本等
 */
public class MessageUtils {


    /**
     * 发送者的名称
     */
    public static String getSenderName(IMMessage msg) {
        // Prefers the nickname from the SDK profile queried for senderId; falls back to the stored
        // sender name when the id is empty or no profile is found, and gives an empty string when
        // there is no message or content.
        if (msg != null && msg.getBaseContent() != null) {

            BaseIMContent baseIMContent = msg.getBaseContent();
            String senderId = baseIMContent.getSenderId();
            if (!TextUtils.isEmpty(senderId)) {
                TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(senderId);
                if (null != profile) {
                    return profile.getNickName();
                }

            }
            return baseIMContent.getSenderName();
        }
        return "";
    }

    /**
     * 接收者的名称
     */
    public static String getPeerName(IMMessage msg) {

        // Reverse priority to getSenderName: a stored receiver name wins when both id and name are
        // set; otherwise the SDK profile nickname is tried, then the stored name as it is.
        if (null != msg && null != msg.getBaseContent()) {
            BaseIMContent baseIMContent = msg.getBaseContent();
            String receiverId = baseIMContent.getReceiverId();
            if (!TextUtils.isEmpty(receiverId) && !TextUtils.isEmpty(baseIMContent.getReceiverName())) {
                return baseIMContent.getReceiverName();
            } else {
                TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(receiverId);
                if (null != profile) {
                    return profile.getNickName();
                }
                return baseIMContent.getReceiverName();
            }
        }
        return "";
    }

    /**
     * 是否为群消息
     */
    public static boolean isGroupMessage(TIMMessage msg) {
        // False for a null message or one without a conversation.
        return null != msg && msg.getConversation() != null && msg.getConversation().getType() == TIMConversationType.Group;
    }


    /**
     * 根据文本构建文本消息
     *
     * @param sendName   发送者名称
     * @param senderIcon 发送者头像
     * @param gender     性别
     * @param text       文本内容
     */
    public static IMMessage createTextMessage(String sendName, String senderIcon, int gender, String text) {
        IMMessage imMessage = new IMMessage();
        TIMTextElem elem = new TIMTextElem();
        TIMMessage timMessage = new TIMMessage();
        // The same BaseIMContent JSON goes into the SDK text element and into extra, so a receiver
        // gets it back through decodeContent in parseMessage.
        String localContent = encodeTextContent(sendName, senderIcon, gender, text);
        elem.setText(localContent);
        timMessage.addElement(elem);
        // Sender is the account id as a string; parseMessage decides self by comparing with the
        // SDK login user instead.
        timMessage.setSender(String.valueOf(UserSession.getAccountId()));
        imMessage.setExtra(localContent);
        // Seconds, obtained by dividing the millisecond clock by 1000.
        imMessage.setTimestamp(System.currentTimeMillis() / 1000);
        imMessage.setSelf(true);
        imMessage.setFromUserId(String.valueOf(UserSession.getAccountId()));
        // 文本消息
        imMessage.setMsgType(512);
        imMessage.setTimMessage(timMessage);

        return imMessage;
    }


    /**
     * 根据文本构建文本消息
     *
     * @param sendName   发送者名称
     * @param senderIcon 发送者头像
     * @param gender     性别
     * @param text       文本内容
     */
    public static IMMessage createTypedTextMessage(String sendName, String senderIcon, int gender, String text, boolean back) {
        IMMessage imMessage = new IMMessage();
        TIMTextElem elem = new TIMTextElem();
        TIMMessage timMessage = new TIMMessage();
        // Differs from createTextMessage only in the body encoding, which sets bizId 200002
        // instead of 0.
        String localContent = encodeSystemTextContent(sendName, senderIcon, gender, text);
        elem.setText(localContent);
        timMessage.addElement(elem);
        timMessage.setSender(String.valueOf(UserSession.getAccountId()));
        imMessage.setExtra(localContent);
        imMessage.setTimestamp(System.currentTimeMillis() / 1000);
        imMessage.setSelf(true);
        imMessage.setFromUserId(String.valueOf(UserSession.getAccountId()));
        // 文本消息
        imMessage.setMsgType(512);
        imMessage.setTimMessage(timMessage);

        return imMessage;
    }

    /**
     * 根据图片路径构建图片消息
     */
    public static IMMessage createImageMessage(String imageCacheFilePath, boolean boolIsOriginal) {

        IMMessage imMessage = new IMMessage();

        TIMMessage timMessage = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        // Index 0 goes to priority and index 1 to sortOrder, the same slots parseMessage fills
        // with a received thumbnail's width and height.
        int[] whpara = BitmapUtils.getImageSize(imageCacheFilePath);
        imMessage.setPriority(whpara[0]);
        imMessage.setSortOrder(whpara[1]);

        elem.setPath(imageCacheFilePath);
        timMessage.setSender(String.valueOf(UserSession.getAccountId()));
        long timestamp = System.currentTimeMillis() / 1000;
        // One timestamp value is shared by the TIMMessage and the IMMessage so both agree.
        timMessage.setTimestamp(timestamp);
        if (!boolIsOriginal) {
            elem.setLevel(0);
        }

        timMessage.addElement(elem);

        imMessage.setTimestamp(timestamp);
        imMessage.setSelf(true);
        // The local file path doubles as localId, as parseMessage does for messages whose element
        // already has a path.
        imMessage.setLocalId(imageCacheFilePath);
        imMessage.setExtra(AppResources.getString(R.string.im_msg_image));
        imMessage.setFromUserId(String.valueOf(UserSession.getAccountId()));
        // 图片消息
        imMessage.setMsgType(513);
        imMessage.setTimMessage(timMessage);
        // As parseMessage gives a received image: a base content holding the path.
        BaseIMContent content = new BaseIMContent();
        content.setContent(imageCacheFilePath);
        imMessage.setBaseContent(content);

        return imMessage;
    }

    /**
     * 根据语音文件生成消息
     */
    public static IMMessage createVoiceMessage(String voiceCacheFilePath, long duration) {

        IMMessage imMessage = new IMMessage();
        TIMMessage timMessage = new TIMMessage();
        TIMSoundElem sound = new TIMSoundElem();
        sound.setPath(voiceCacheFilePath);
        // Divided by 1000 with truncation, e.g. 2999 becomes 2.
        sound.setDuration(duration / 1000);
        long timestamp = System.currentTimeMillis() / 1000;
        timMessage.setSender(String.valueOf(UserSession.getAccountId()));
        timMessage.setTimestamp(timestamp);
        timMessage.addElement(sound);
        // Custom int 100 is the value parseMessage keeps for sound messages; any other value there
        // is rewritten to 101.
        timMessage.setCustomInt(100);
        imMessage.setTimestamp(timestamp);
        imMessage.setSelf(true);
        imMessage.setLocalId(voiceCacheFilePath);
        imMessage.setExtra(AppResources.getString(R.string.im_msg_voice));
        imMessage.setFromUserId(String.valueOf(UserSession.getAccountId()));
        // 语音消息
        imMessage.setMsgType(514);
        imMessage.setTimMessage(timMessage);
        // As parseMessage gives a received voice: a base content holding the path.
        BaseIMContent content = new BaseIMContent();
        content.setContent(voiceCacheFilePath);
        imMessage.setBaseContent(content);

        return imMessage;
    }

    private static String encodeTextContent(final String senderName, final String senderIcon, final int gender, final String text) {
        BaseIMContent baseIMContent = new BaseIMContent();
        // uniqId joins the account id and the millisecond clock as text, e.g. account 42 at millis
        // 1234 gives "421234"; two encodes in the same millisecond give the same id.
        baseIMContent.setUniqId(String.valueOf(UserSession.getAccountId()) + System.currentTimeMillis());
        baseIMContent.setContent(text);
        baseIMContent.setSenderAvatar(senderIcon);
        baseIMContent.setSenderName(senderName);
        baseIMContent.setGender(gender);
        baseIMContent.setSenderId(String.valueOf(UserSession.getAccountId()));

        baseIMContent.setBizId(0);

        return JsonUtils.toJson(baseIMContent);
    }

    /**
     * Identical to encodeTextContent except for bizId 200002.
     */
    private static String encodeSystemTextContent(final String senderName, final String senderIcon, final int gender, final String text) {
        BaseIMContent baseIMContent = new BaseIMContent();
        baseIMContent.setUniqId(String.valueOf(UserSession.getAccountId()) + System.currentTimeMillis());
        baseIMContent.setContent(text);
        baseIMContent.setSenderAvatar(senderIcon);
        baseIMContent.setSenderName(senderName);
        baseIMContent.setGender(gender);
        baseIMContent.setSenderId(String.valueOf(UserSession.getAccountId()));

        baseIMContent.setBizId(200002);

        return JsonUtils.toJson(baseIMContent);
    }

    /**
     * 解析出自定义的IM消息
     */
    @Nullable
    public static GroupIMCommand parseCommand(TIMMessage message) {
        // 解析消息对象
        GroupIMCommand msgObj = null;
        // Deleted messages, messages without elements and messages whose first element is null or
        // Invalid give null.
        if (null == message || message.status() == TIMMessageStatus.HasDeleted) {
            return null;
        }

        isGroupMessage(message);
        if (message.getElementCount() <= 0) {
            return null;
        }
        final TIMElem elem = message.getElement(0);
        if (elem == null) {
            Log.e("MessageUtil", "msg found null elem");
            return null;
        }
        final TIMElemType elemType = elem.getType();
        if (elemType == TIMElemType.Invalid) {
            Log.e("MessageUtil", "invalid");
            return null;
        }
        // Only a Custom first element yields a command; other element types fall through and
        // return null.
        if (elemType == TIMElemType.Custom) {
            final TIMCustomElem customElem = (TIMCustomElem) elem;
            try {
                // The custom bytes are decoded with the platform default charset and parsed as
                // JSON, then mapped to GroupIMCommand.
                JSONObject json = new JSONObject(new String(customElem.getData()));
                Log.d("MessageUtil", json.toString());
                msgObj = JsonUtils.fromJson(json.toString(), GroupIMCommand.class);
                // content is replaced by the inner content object's JSON text, which
                // CommandDispatcher later parses again; if that object is absent, the call throws
                // and the catch logs it.
                msgObj.setContent(json.optJSONObject("content").toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("MessageUtil", "解析command失败" + e.getMessage());
            }

            try {
                // Group id is the conversation peer; if decoding failed, msgObj is still null, the
                // call throws, the catch logs it and null is returned.
                msgObj.setGroupId(message.getConversation().getPeer());
            } catch (Exception e){
                e.printStackTrace();
                Log.d("MessageUtil", "setGroupId 失败" + e.getMessage());
            }

        }

        return msgObj;
    }

    @NonNull
    public static List<IMMessage> toMessageList(List<TIMMessage> imList) {

        // Messages parseMessage rejects are dropped, so the result can be shorter than imList but
        // keeps its order; a null imList throws.
        List<IMMessage> list = new ArrayList<>();
        IMMessage imMessage;
        for (TIMMessage imcb : imList) {
            imMessage = parseMessage(imcb);
            if (imMessage != null) {
                list.add(imMessage);
            }
        }
        return list;
    }

    /**
     * 获取消息的展示文本
     */
    public static String getDisplayText(IMMessage msg) {
        String text = "";

        if (null == msg) {
            return "";
        }
        BaseIMContent baseIMContent = msg.getBaseContent();


        // Text type 512 is split further by content type; the other codes are those parseMessage
        // and the create methods assign.
        final int msgType = msg.getMsgType();
        if (msgType == 512) {

            // getContentType gives -1 when there is no base content, which lands in default and
            // shows an empty string.
            switch (getContentType(msg)) {
                // 100001, 110001 and 110002 show the raw content without a failure prefix; 100012
                // builds a friend-deletion sentence.
                case 100001:
                    text = getSimpleText(msg);
                    break;

                case 100012://删除好友
                    text = getDeleteFriendText(msg);
                    break;

                case 110001:
                    text = getSimpleText(msg);
                    break;
                case 110002:
                    text = getSimpleText(msg);
                    break;

                default:
                    // Other text bodies show their content, prefixed when the send failed.
                    text = (null != baseIMContent ? baseIMContent.getContent() : "");
                    text = withFailPrefix(msg.getStatus(), text);

            }

        }
        //群消息管理单添加群成员
        else if (msgType == 259) {
            // Extra holds the nickname builder from parseMessage; an empty one leaves the text
            // empty.
            String nick = (msg.getExtra() != null ? String.valueOf(msg.getExtra()) : "");
            if (!TextUtils.isEmpty(nick)) {
                text = String.format(AppResources.getString(R.string.sys_tips_somebody_join_in_group), nick);
            }
        }
        //群成员退出或被踢出
        else if (msgType == 260
                || msgType == 261) {
            String nick = (msg.getExtra() != null ? String.valueOf(msg.getExtra()) : "");
            // Unlike a join, an empty nick still produces the quit tip.
            text = String.format(AppResources.getString(R.string.sys_tips_somebody_quit_group), nick);
        }
        //修改群资料
        else if (msgType == 262
                || msgType == 264
                || msgType == 263) {
            // Extra already holds the full sentence built in parseMessage; a null extra gives the
            // text "null".
            text = String.valueOf(msg.getExtra());
        } else if (msgType == 514) {
            text = (AppResources.getString(R.string.im_msg_voice));
            text = withFailPrefix(msg.getStatus(), text);
        } else if (msgType == 513) {
            text = (AppResources.getString(R.string.im_msg_image));
            text = withFailPrefix(msg.getStatus(), text);
        } else if (msgType == 515) {
            text = (AppResources.getString(R.string.im_msg_vedio));
            text = withFailPrefix(msg.getStatus(), text);
        } else if (msgType == 516) {
            text = (AppResources.getString(R.string.im_msg_file));
            text = withFailPrefix(msg.getStatus(), text);
        } else if (msgType == 516) {
            text = (AppResources.getString(R.string.im_msg_face));
            text = withFailPrefix(msg.getStatus(), text);
        } else {
            // Any code not listed above shows the unknown-type string.
            text = (AppResources.getString(R.string.im_msg_no_type));
        }//未识别消息

        return text;
    }

    /**
     * Raw content or an empty string, without a failure prefix.
     */
    private static String getSimpleText(IMMessage msg) {
        BaseIMContent baseIMContent = msg.getBaseContent();
        return null != baseIMContent ? baseIMContent.getContent() : "";
    }

    private static String getDeleteFriendText(IMMessage msg) {
        BaseIMContent baseIMContent = msg.getBaseContent();
        if (null != baseIMContent) {
            String senderId = baseIMContent.getSenderId();
            String receiverId = baseIMContent.getReceiverId();
            // Ids are compared as strings, so the account id is converted first.
            String currentuserId = String.valueOf(UserSession.getAccountId());
            String toNick = getPeerName(msg);

            // When the current account sent the message and a peer name resolves, the tip names
            // the peer.
            if (!TextUtils.isEmpty(senderId) && senderId.equals(currentuserId) && !TextUtils.isEmpty(toNick)) {
                return String.format(AppResources.getString(R.string.sys_tips_delete_friend), toNick);
            }
            // When the current account is the receiver and a sender name is stored, the tip names
            // the sender; otherwise the raw content is returned.
            if (!TextUtils.isEmpty(baseIMContent.getSenderName()) && !TextUtils.isEmpty(receiverId)) {
                if (currentuserId.equals(receiverId)) {
                    return String.format(AppResources.getString(R.string.sys_tips_deleted_friend), baseIMContent.getSenderName());
                }
            }
        }
        return null != baseIMContent ? baseIMContent.getContent() : "";
    }

    // 状态3为发送失败
    private static String withFailPrefix(int status, String sourceText) {
        // Status 3 is what parseMessage sets for SendFail; empty text stays unprefixed. Example:
        // "hi" with status 3 becomes "[发送失败]hi".
        if (!TextUtils.isEmpty(sourceText) && status == 3) {
            sourceText = "[发送失败]" + sourceText;
        }
        return sourceText;
    }

    private static int getContentType(IMMessage msg) {
        if (msg == null || msg.getBaseContent() == null) {
            return -1;
        }
        // Returns the bizId held on the message itself once base content exists.
        return msg.getBizId();
    }

    /**
     * Builds a read group text message straight from BaseIMContent JSON, without a TIMMessage. Id
     * and sender come from the content, and self is true when senderId equals the current account
     * id. Empty input or a null decode gives null.
     */
    public static IMMessage parseMessageJson(String message){
        if (TextUtils.isEmpty(message)){
            return null;
        }
        BaseIMContent content = JsonUtils.fromJson(message, BaseIMContent.class);
        if (content == null){
            return null;
        }
        IMMessage msg = new IMMessage();
        msg.setBaseContent(content);
        msg.setMsgType(512);
        msg.setId(content.getUniqId());
        msg.setGroup(true);
        msg.setFromUserId(content.getSenderId());
        msg.setRead(true);
        msg.setSelf(String.valueOf(UserSession.getAccountId()).equals(content.getSenderId()));
        return msg;
    }

    /**
     * 将TIMMessage转换为IMMessage对象
     */
    @Nullable
    public static IMMessage parseMessage(TIMMessage message) {
        // 解析消息对象
        boolean group;
        IMMessage msgObj = null;
        // Deleted messages give null, as in parseCommand.
        if (null == message || message.status() == TIMMessageStatus.HasDeleted) {
            return null;
        }

        group = isGroupMessage(message);
        final String sender = message.getSender();
        // 获取会话扩展实体

        final TIMConversation conversation = message.getConversation();

        // A conversation is required because the conversation id and message id come from it
        // below.
        if (conversation == null) {
            Log.e("MessageUtil", "invalid message conversation");
            return null;
        }

        // With no elements msgObj stays null and the message is rejected further down.
        if (message.getElementCount() > 0) {
            final TIMElem elem = message.getElement(0);
            if (elem == null) {
                Log.e("MessageUtil", "msg found null elem");
                return null;
            }

            final TIMElemType elemType = elem.getType();
            if (elemType == TIMElemType.Invalid) {
                Log.e("MessageUtil", "invalid");
                return null;
            }

            if (elemType == TIMElemType.GroupTips) {

                final TIMGroupTipsElem e = (TIMGroupTipsElem) elem;

                TIMGroupTipsType tipsType = e.getTipsType();

                StringBuilder sb = new StringBuilder();

                // Changed users' nicknames are joined with "、", e.g. profiles A and B give "A、B";
                // when no users changed, the operator id is used instead.
                Collection<TIMUserProfile> profiles = e.getChangedUserInfo().values();

                if (profiles.size() > 0) {
                    int i = 0;
                    for (TIMUserProfile profile : profiles) {
                        if (profile == null) continue;
                        sb.append(profile.getNickName());
                        if (i < profiles.size() - 1) {
                            sb.append("、");
                        }
                        i++;
                    }
                } else {
                    sb.append(e.getOpUser());
                }

                // Join maps to 259 and Quit or Kick to 260; the builder itself is stored as extra
                // and turned into text by getDisplayText.
                if (tipsType == TIMGroupTipsType.Join) {
                    msgObj = new IMMessage();
                    msgObj.setMsgType(259);
                    msgObj.setExtra(sb);
                } else if (tipsType == TIMGroupTipsType.Quit || tipsType == TIMGroupTipsType.Kick) {
                    msgObj = new IMMessage();
                    msgObj.setMsgType(260);
                    msgObj.setExtra(sb);
                } else if (tipsType == TIMGroupTipsType.ModifyGroupInfo) {
                    msgObj = new IMMessage();

                    // Only the first group-info change is described: the text starts with the
                    // group-owner string, then the formatted change, e.g. a rename appends the
                    // rename sentence with the new name.
                    List<TIMGroupTipsElemGroupInfo> groupInfoList = e.getGroupInfoList();
                    if (groupInfoList.size() > 0) {
                        TIMGroupTipsElemGroupInfo timGroupInfo = groupInfoList.get(0);
                        TIMGroupTipsGroupInfoType infoType = timGroupInfo.getType();
                        String newName = timGroupInfo.getContent();
                        StringBuilder opUserGroupInfoSb = new StringBuilder(AppResources.getString(R.string.text_group_owner));
                        if (infoType == TIMGroupTipsGroupInfoType.ModifyName) {
                            msgObj.setMsgType(262);
                            opUserGroupInfoSb.append(String.format(AppResources.getString(R.string.modify_group_name), newName));
                        } else if (infoType == TIMGroupTipsGroupInfoType.ModifyIntroduction || infoType == TIMGroupTipsGroupInfoType.ModifyNotification) {
                            msgObj.setMsgType(263);
                            opUserGroupInfoSb.append(String.format(AppResources.getString(R.string.modify_group_announcement), newName));
                        } else if (infoType == TIMGroupTipsGroupInfoType.ModifyFaceUrl) {
                            msgObj.setMsgType(264);
                            opUserGroupInfoSb.append(AppResources.getString(R.string.modify_group_faceurl));
                        }
                        msgObj.setExtra(opUserGroupInfoSb);
                    }
                }

            } else if (elemType == TIMElemType.Text) {
                msgObj = new IMMessage();
                TIMTextElem e = (TIMTextElem) elem;
                msgObj.setMsgType(512);
                // The text is read as BaseIMContent JSON, with the raw text used as content when
                // decoding throws.
                BaseIMContent baseTextContent = decodeContent(e.getText());
                msgObj.setBaseContent(baseTextContent);
            } else if (elemType == TIMElemType.Sound) {
                msgObj = new IMMessage();
                // Keeps 100 as set by createVoiceMessage and writes 101 for any other value,
                // directly on the TIMMessage.
                int intStautus = message.getCustomInt();
                message.setCustomInt(intStautus == 100 ? 100 : 101);
                final TIMSoundElem e = (TIMSoundElem) elem;

                msgObj.setMsgType(514);
                BaseIMContent baseIMContent = new BaseIMContent();
                baseIMContent.setContent(e.getPath());

                msgObj.setBaseContent(baseIMContent);
                // A path on the element means the file is already local; otherwise the expected
                // file is recordDownloadDir plus the element uuid.
                if (!TextUtils.isEmpty(e.getPath())) {
                    msgObj.setLocalId(e.getPath());
                } else {
                    final String voicePath = StoragePaths.recordDownloadDir + e.getUuid();
                    File voiceFile = new File(voicePath);
                    if (!voiceFile.exists()) {
                        // 拉取语音文件保存到本地，如果文件存在则直接跳过
                        final IMMessage target = msgObj;

                        // The download runs asynchronously: the returned message has no localId
                        // until onSuccess runs, and onError does nothing.
                        e.getSoundToFile(voicePath, new TIMCallBack() {
                            @Override
                            public void onSuccess() {
                                target.setLocalId(voicePath);
                            }

                            @Override
                            public void onError(int i, String s) {
                            }
                        });
                    } else {
                        msgObj.setLocalId(voicePath);
                    }
                }

                msgObj.setExtra("[语音]");

            } else if (elemType == TIMElemType.Image) {
                msgObj = new IMMessage();
                final TIMImageElem e = (TIMImageElem) elem;
                String path = e.getPath();
                // A path on the element gives dimensions read from the file; otherwise the Thumb
                // entry's width and height are used, and localId is set only if that thumbnail is
                // already cached under imageDir.
                if (!TextUtils.isEmpty(path)) {
                    msgObj.setLocalId(path);
                    int[] whpara = BitmapUtils.getImageSize(path);
                    msgObj.setPriority(whpara[0]);
                    msgObj.setSortOrder(whpara[1]);
                } else {
                    final List<TIMImage> list = e.getImageList();
                    for (int i = 0; i < list.size(); i++) {
                        TIMImage image = list.get(i);
                        if (image.getType() == TIMImageType.Thumb) {
                            String imagePath = StoragePaths.imageDir + image.getUuid();
                            msgObj.setPriority((int) image.getWidth());
                            msgObj.setSortOrder((int) image.getHeight());
                            if (new File(imagePath).exists()) {
                                msgObj.setLocalId(imagePath);
                            }
                        }
                    }
                }
                msgObj.setExtra("[图片]");
                msgObj.setMsgType(513);
                BaseIMContent baseIMContent = new BaseIMContent();
                baseIMContent.setContent(e.getPath());
                msgObj.setBaseContent(baseIMContent);
            } else {
                // Any other element type becomes a text message showing the unknown-type string
                // with the SDK sender id.
                msgObj = new IMMessage();
                msgObj.setMsgType(512);
                BaseIMContent baseIMContent = new BaseIMContent();
                baseIMContent.setContent(AppResources.getString(R.string.im_msg_no_type));
                baseIMContent.setSenderId(message.getSender());
                msgObj.setBaseContent(baseIMContent);
            }
        }

        if (msgObj == null) {
            Log.e("MessageUtil", "there is no according message type, so that msg obj is null.");
            return null;
        } else {
            // Common fields are filled only after a type-specific branch produced an object.
            msgObj.setGroup(group);
            if (conversation != null) {
                msgObj.setConversationId(conversation.getPeer());
                msgObj.setId(message.getMsgId());
            }
        }
        msgObj.setFromUserId(sender);
        msgObj.setTimMessage(message);
        msgObj.setRead(message.isRead());
        msgObj.setTimestamp(message.timestamp());
        // 判断发送者是否为自己
        final TIMManager imInstance = TIMManager.getInstance();
        // Self is decided against the SDK login user, whereas the create methods and
        // parseMessageJson use the account id.
        final boolean self = sender.equals(imInstance.getLoginUser());
        msgObj.setSelf(self);

        // 1发送中，2发送成功，3发送失败，其余为0
        int status = 0;
        // withFailPrefix depends on SendFail mapping to 3; any SDK state not listed keeps 0.
        switch (message.status()) {
            case Sending:
                status = 1;
                break;

            case SendSucc:
                status = 2;
                break;
            case SendFail:
                status = 3;
                break;
        }
        msgObj.setStatus(status);
        // 返回消息实体

        return msgObj;
    }


    /**
     * 解析文本消息内容，解析失败时将原文本作为内容
     */
    public static BaseIMContent decodeContent(String content) {

        // If fromJson throws, a new content wrapping the raw text is returned; otherwise its
        // result, even null, is passed through.
        BaseIMContent baseIMContent = null;
        try {
            baseIMContent = JsonUtils.fromJson(content, BaseIMContent.class);
        } catch (Exception ex) {

            Log.d("MessageUtil", "decodeOriginMsgContent() throws an exceptions: " + ex.toString());
            baseIMContent = new BaseIMContent();
            baseIMContent.setContent(content);
        }
        return baseIMContent;
    }
}
