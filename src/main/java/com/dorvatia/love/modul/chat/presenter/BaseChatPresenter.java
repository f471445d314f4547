/*
 * Turns IM SDK messages into chat list items for a ChatMessageView and hands outgoing work to the
 * IMManager singleton. loadMessages fetches history and passes it through assembleChatMessages2,
 * which inserts time separators and maps system and business message types to SysTipsItem tip
 * codes before the view appends or replaces its list. The last assembled message is kept between
 * calls, so separator decisions carry over from one batch to the next. The hint helpers edit a
 * caller's list in place, and the remaining methods stamp, build or route outgoing messages
 * through IMManager.
 */
package com.dorvatia.love.modul.chat.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.common.utils.FileUtils;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.bean.BaseIMContent;
import com.dorvatia.love.im.bean.IMConversation;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.ProgressListener;
import com.dorvatia.love.im.callback.TypedListener;
import com.dorvatia.love.im.util.MessageUtils;
import com.dorvatia.love.modul.chat.bean.BaseChatItem;
import com.dorvatia.love.modul.chat.bean.SysTipsItem;
import com.dorvatia.love.modul.chat.bean.TimeSeparatorItem;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.dorvatia.love.modul.chat.message.ChatRefreshEvent;
import com.dorvatia.love.modul.chat.view.ChatMessageView;
import com.dorvatia.love.modul.liveroom.event.AddFriendEvent;
import com.dorvatia.love.modul.photo.entity.PhotoEntity;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.FriendRelationEvent;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseChatPresenter<V extends ChatMessageView> {
    /**
     * 会话ID
     */
    protected String sessionId;
    /**
     * 会话目标
     */
    protected String peerId;
    /**
     * 活动View
     */
    protected V view;
    /**
     * Bound to the main looper; clearPendingCallbacks empties its queue.
     */
    private Handler handler;
    /**
     * Holds the last message that assembleChatMessages2 turned into an item. It persists across
     * calls and decides whether the next message needs a time separator. It stays null until the
     * first non-null message is assembled.
     */
    private IMMessage lastMessage = null;

    /**
     * The handler is tied to the main looper whatever thread runs the constructor, so anything
     * posted to it runs on the UI thread.
     */
    public BaseChatPresenter(V view) {
        this.view = view;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 发送文本消息
     *
     * @param chatType
     * @param content
     * @return
     */
    public BaseChatPresenter sendText(int chatType, String content) {
        // Only replaces IMManager's current conversation with one created from the content and
        // chat type. It returns this so calls can be chained.
        IMManager.getInstance().
                setCurrentConversation(IMConversation.createConversation(content, chatType));
        return this;
    }

    /**
     * 加载历史消息
     *
     * @param refMsg
     */
    public void loadMessages(final BaseChatItem refMsg) {
        Log.e("BaseChatPresenter", "loadMessages");
        // refMsg picks the mode: null appends the assembled batch, and any other reference
        // replaces the shown list. A null result list shows null, and an error reports errCode as
        // both arguments of onRangeChanged.
        IMManager.getInstance().loadMessages(refMsg, new TypedListener<List<IMMessage>>() {
            @Override
            public void onContent(List<IMMessage> list) {
                Log.d("BaseChatPresenter",
                        "onSuccess() called with: " + "data = [" + list + "]");
                if (list == null) {
                    view.showMessages(null);
                    return;
                }
                if (refMsg == null) {
                    view.appendMessages(assembleChatMessages2(list));
                } else {
                    // 装配消息
                    view.showMessages(assembleChatMessages2(list));
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.d("BaseChatPresenter", "onError() called with: "
                        + "errCode = [" + errCode + "], errMsg = [" + errMsg + "]");
                view.onRangeChanged(errCode, errCode);
            }
        });
    }

    /**
     * 组装消息 做列表适配
     *
     * @param imMessages
     * @return
     */
    public List<BaseChatItem> assembleChatMessages2(List<IMMessage> imMessages) {
        // Builds a fresh list on each call. Null or empty input returns it empty without touching
        // lastMessage.
        List<BaseChatItem> baseChatItems = new ArrayList<>();
        if (imMessages == null || imMessages.size() == 0) {
            Log.d("BaseChatPresenter",
                    "assembleChatMessages() called with: " + "empty msgs = [" + imMessages + "]");
            return baseChatItems;
        }

        // Messages are visited in list order. The gap is this timestamp minus the previous one, so
        // a decrease never adds a separator.
        for (int i = 0; i < imMessages.size(); i++) {
            IMMessage tempMessage = imMessages.get(i);

            // Null entries are skipped and leave lastMessage unchanged.
            if (tempMessage != null) {

                // The very first message this presenter assembles always gets a separator.
                if (lastMessage == null) {
                    // 添加时间分割
                    TimeSeparatorItem timeSeparatorItem = new TimeSeparatorItem(tempMessage);
                    // Timestamps are in seconds, so they are scaled to milliseconds for Date.
                    timeSeparatorItem.timeText =
                            DateFormatUtils.formatChatTime(new Date(tempMessage
                                    .getTimestamp() * 1000L));
                    baseChatItems.add(timeSeparatorItem);
                } else {
                    long timeSpace = tempMessage.getTimestamp() - lastMessage.getTimestamp();
                    // Example: previous 1000 and current 1301 give 301, which is over 300 and adds
                    // a separator. Current 1300 gives exactly 300 and adds none.
                    if (timeSpace > 5 * 60) {
                        // 添加时间分割
                        TimeSeparatorItem timeSeparatorItem = new TimeSeparatorItem(tempMessage);
                        timeSeparatorItem.timeText =
                                DateFormatUtils.formatChatTime(new Date(tempMessage
                                        .getTimestamp() * 1000L));
                        baseChatItems.add(timeSeparatorItem);
                    }
                }

                BaseChatItem item = null;
                // Messages sent by this user skip all type mapping and profile lookup and become a
                // plain BaseChatItem.
                if (tempMessage.isSentBySelf()) {    // 我发的消息
                    item = new BaseChatItem(tempMessage);
                } else {
                    // 系统消息类型
                    int bizId = tempMessage.getMsgType();
                    // Message types 259, 260, 262, 263 and 264 map to tip types 3, 4, 6, 5 and 7;
                    // note that 262 and 263 do not map in ascending order.
                    if (bizId == 259) {
                        item = new SysTipsItem(tempMessage);
                        ((SysTipsItem) item).setTipType(3);
                    } else if (bizId == 260) {
                        item = new SysTipsItem(tempMessage);
                        ((SysTipsItem) item).setTipType(4);
                    } else if (bizId == 262) {
                        item = new SysTipsItem(tempMessage);
                        ((SysTipsItem) item).setTipType(6);
                    } else if (bizId == 263) {
                        item = new SysTipsItem(tempMessage);
                        ((SysTipsItem) item).setTipType(5);
                    } else if (bizId == 264) {
                        item = new SysTipsItem(tempMessage);
                        ((SysTipsItem) item).setTipType(7);
                    } else {
                        // 这里对ChatItem进行二次封装
                        int msgType = getMessageType(tempMessage);
                        if (msgType == 100001) {
                            item = createFriendMessage(tempMessage);
                            // Posted only when the batch holds exactly one message, so larger
                            // history loads never post it.
                            if (imMessages.size() == 1) {
                                EventBus.getDefault().post(new ChatRefreshEvent());
                            }
                        } else if (msgType == 110001 || msgType == 110002) {
                            item = createNoticeMessage(tempMessage);
                            if (imMessages.size() == 1) {
                                long needPostuserId = 0;
                                // Parse failures are swallowed. A bad receiver ID leaves 0, and a
                                // bad sender ID leaves the account's own ID. The sticky event is
                                // posted either way.
                                try {
                                    // 取对方ID：接收方是自己时改用发送方ID
                                    String receiverId = tempMessage.getBaseContent().getReceiverId();
                                    needPostuserId = Long.parseLong(receiverId);
                                    if (UserSession.getAccountId() == needPostuserId) {
                                        needPostuserId = Long.parseLong(
                                                tempMessage.getBaseContent().getSenderId());
                                    }
                                } catch (Exception e) {
                                }
                                // Sticky, so a subscriber that registers later still receives the
                                // latest AddFriendEvent.
                                EventBus.getDefault().postSticky(
                                        new AddFriendEvent(true, needPostuserId));
                            }
                        } else if (msgType == 100012) {
                            item = createRelationMessage(tempMessage);
                            if (imMessages.size() == 1) {
                                long needPostuserId = 0;
                                // The conversation ID is parsed as the posted user ID when it is
                                // non-empty; otherwise 0 is posted.
                                String conversationId = tempMessage.getConversationId();
                                if (!TextUtils.isEmpty(conversationId)) {
                                    needPostuserId = Long.parseLong(conversationId);
                                }
                                EventBus.getDefault().post(new FriendRelationEvent(
                                        257, true, needPostuserId));
                            }
                        } else if (msgType != 0
                                && (msgType < 100002 || msgType > 100011)
                                && msgType != 200001
                                && msgType != 200002) {
                            item = new BaseChatItem(tempMessage);
                            // 通过UserId判断是自己发送还是其他人发送的消息
                            TIMUserProfile profile = null;
                            // isSelf picks the profile source: the local self profile, or the
                            // profile looked up by item.getFromUserId().
                            if (tempMessage.isSelf()) {
                                profile = TIMFriendshipManager.getInstance().querySelfProfile();
                            } else {
                                profile =
                                        TIMFriendshipManager
                                                .getInstance()
                                                .queryUserProfile(item
                                                        .getFromUserId());
                            }
                            // A null profile leaves avatar, nickname and gender unset.
                            if (profile != null) {
                                // contentExtra carries the avatar URL and contentText the
                                // nickname.
                                item.contentExtra = profile.getFaceUrl();
                                item.contentText = profile.getNickName();
                                item.getBaseContent().setGender(profile.getGender());
                            }
                        } else {
                            item = new BaseChatItem(tempMessage);
                            // 通过UserId判断是自己发送还是其他人发送的消息
                            TIMUserProfile profile = null;
                            if (tempMessage.isSelf()) {
                                profile = TIMFriendshipManager.getInstance().querySelfProfile();
                            } else {
                                profile =
                                        TIMFriendshipManager
                                                .getInstance()
                                                .queryUserProfile(item
                                                        .getFromUserId());
                            }
                            if (profile != null) {
                                item.contentExtra = profile.getFaceUrl();
                                item.contentText = profile.getNickName();
                                item.getBaseContent().setGender(profile.getGender());
                            }
                        }
                    }
                }

                // lastMessage advances only after an item is added, so the next gap is measured
                // from this message.
                if (item != null) {
                    baseChatItems.add(item);
                    lastMessage = tempMessage;

                }
            }
        }

        return baseChatItems;
    }

    /**
     * 创建一条类型为9的提示消息
     */
    public SysTipsItem createHintMessage() {
        // A tip type 9 item built without a backing message.
        SysTipsItem sysTipsItem = new SysTipsItem();
        sysTipsItem.setTipType(9);
        return sysTipsItem;
    }

    /**
     * 从列表末尾起移除第一条类型为9的提示消息
     */
    public boolean removeHintMessage(List<IMMessage> list) {
        int oldSize = list.size();
        // Needs a mutable list. At most one tip is removed, and the list is left unchanged when
        // false is returned.
        for (int i = oldSize - 1; i >= 0; i--) {
            IMMessage next = list.get(i);
            if (next instanceof SysTipsItem) {
                if (((SysTipsItem) next).getTipType() == 9) {
                    list.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 移除类型为10的提示消息并在末尾重新添加一条
     *
     * @param list
     * @return 被移除消息的位置，未找到时为0
     */
    public int refreshHintMessage(List<IMMessage> list) {
        int newSize = list.size();
        int headHintIndex = 0;
        // Example: [A, tip10, B] removes index 1, becomes [A, B, new tip10] and returns 1. A
        // return of 0 also means a tip was found at index 0. A new tip is appended even when none
        // was removed.
        for (int i = newSize - 1; i >= 0; i--) {
            IMMessage next = list.get(i);
            if (next instanceof SysTipsItem) {
                if (((SysTipsItem) next).getTipType() == 10) {
                    headHintIndex = i;
                    list.remove(i);
                    break;
                }
            }
        }
        SysTipsItem sysTipsItem = new SysTipsItem();
        sysTipsItem.setTipType(10);
        list.add(sysTipsItem);
        return headHintIndex;
    }

    /**
     * This account as sender gives tip 14 when the content contains 好友券, and 1 otherwise. This
     * account as receiver gives 2 with the content as extra. Missing base content, an empty
     * sender, or a pair without this account leaves the tip type unset here.
     */
    private SysTipsItem createFriendMessage(IMMessage tempMessage) {
        SysTipsItem sysTipsItem = new SysTipsItem(tempMessage);
        BaseIMContent baseContent = tempMessage.getBaseContent();
        if (baseContent != null) {
            String senderId = baseContent.getSenderId();
            String receiverId = baseContent.getReceiverId();
            // IDs are compared as strings, so they must match the account ID's decimal form
            // exactly.
            String currentId = String.valueOf(UserSession.getAccountId());
            if (!TextUtils.isEmpty(senderId)) {
                if (senderId.equals(currentId)) {
                    if (baseContent.getContent().contains("好友券")) {
                        sysTipsItem.setTipType(14);
                    } else {
                        sysTipsItem.setTipType(1);
                    }
                } else if (receiverId.equals(currentId)) {
                    // 对方主动添加你为好友
                    sysTipsItem.setTipType(2);
                    sysTipsItem.setExtra(baseContent.getContent());
                }
            }
        }
        return sysTipsItem;
    }

    /**
     * Tip 15 carries the raw content as extra. Without base content, only the message wrapper is
     * kept.
     */
    private SysTipsItem createNoticeMessage(IMMessage tempMessage) {
        SysTipsItem sysTipsItem = new SysTipsItem(tempMessage);
        BaseIMContent baseContent = tempMessage.getBaseContent();
        if (baseContent != null) {
            sysTipsItem.setTipType(15);
            sysTipsItem.setExtra(baseContent.getContent());
        }
        return sysTipsItem;
    }

    /**
     * Uses the same sender/receiver check as createFriendMessage, but with tip 11 for a sender
     * that is this account and tip 12, with the content as extra, for a receiver that is this
     * account.
     */
    private SysTipsItem createRelationMessage(IMMessage tempMessage) {
        SysTipsItem sysTipsItem = new SysTipsItem(tempMessage);
        BaseIMContent baseContent = tempMessage.getBaseContent();
        if (baseContent != null) {
            String senderId = baseContent.getSenderId();
            String receiverId = baseContent.getReceiverId();
            String currentId = String.valueOf(UserSession.getAccountId());
            if (!TextUtils.isEmpty(senderId)) {
                if (senderId.equals(currentId)) {
                    sysTipsItem.setTipType(11);
                } else if (receiverId.equals(currentId)) {
                    // 对方主动关注你
                    sysTipsItem.setTipType(12);
                    sysTipsItem.setExtra(baseContent.getContent());
                }
            }
        }
        return sysTipsItem;
    }

    /**
     * 解析消息附加字段ChatType
     *
     * @param tempMessage
     * @return
     */
    private int getMessageType(IMMessage tempMessage) {
        // Returns bizId only when base content exists, else 0.
        return (tempMessage != null && tempMessage.getBaseContent() != null) ?
                tempMessage.getBizId() : 0;
    }

    /**
     * 发送到指定的Peer
     *
     * @param peerId
     * @param progressListener
     */
    public void sendToPeer(String peerId, ProgressListener progressListener) {
        // Delegates to sendMessageSilently with the flag fixed to true.
        IMManager.getInstance().sendMessageSilently(peerId, progressListener, true);
    }

    public void sendToPeerConditional(String senderId,
                                      ProgressListener progressListener, boolean isFriend) {
        // Delegates to sendFlaggedMessage with isFriend passed as its flag.
        IMManager.getInstance().sendFlaggedMessage(senderId, progressListener, isFriend);
    }

    public void sendMessage(IMMessage message, ProgressListener progressListener) {
        IMManager.getInstance().sendMessage(message, progressListener, true);
    }

    /**
     * 发送消息 发送消息前刷新消息的时间戳
     * @param message 消息类型
     * @param progressListener 监听器
     */
    public void sendMessageWithTimestamp(IMMessage message, ProgressListener progressListener) {
        // Seconds since the epoch, the same unit assembleChatMessages2 compares.
        long timestamp = System.currentTimeMillis() / 1000;
        message.setTimestamp(timestamp);
        // The wrapper and the underlying TIM message get the same value so their timestamps agree;
        // getTimMessage must not return null.
        message.getTimMessage().setTimestamp(timestamp);
        IMManager.getInstance().sendMessage(message, progressListener, true);
    }

    /**
     * 发送相关实体图片列表
     *
     * @param entities
     * @param progressListener
     */
    public void sendPhotos(List<PhotoEntity> entities,
                           ProgressListener progressListener) {
        // A null list is ignored. Each photo becomes its own image message, sent in list order
        // with the shared listener.
        if (entities == null) {
            return;
        }
        IMMessage msg;
        for (PhotoEntity entity : entities) {
            msg = MessageUtils.createImageMessage(entity.getUri(), false);
            sendMessage(msg, progressListener);
        }
    }

    /**
     * 发送系统文件路径相关文件
     *
     * @param filename
     * @param progressListener
     */
    public void sendLocalFile(String filename, ProgressListener progressListener) {
        // A missing file returns silently, so the listener gets no callback.
        if (!FileUtils.fileExists(filename)) {
            return;
        }
        // Built with createImageMessage, so the file is sent as an image message.
        IMMessage msg = MessageUtils.createImageMessage(filename, false);
        IMManager.getInstance().sendMessage(msg, progressListener, true);
    }

    /* getter/setter */

    /**
     * 设置会话ID
     *
     * @param sessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void clearPendingCallbacks() {
        // A null token removes every queued callback and message.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
