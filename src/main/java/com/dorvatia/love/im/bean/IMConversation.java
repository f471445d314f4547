package com.dorvatia.love.im.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.util.ConversationTypes;
import com.dorvatia.love.im.util.MessageUtils;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uses the raw Comparable. compareTo casts, so comparing with a non-IMConversation throws
 * ClassCastException.
 */
public class IMConversation implements Comparable{
    private long unreadCount;
    private int type;
    private String id;//区分会话的key
    private String iconUrl;
    private String title;
    private boolean group;//是否是群组
    private long lastMessageTime;//secondTimestamp
    private IMMessage lastMessage;
    private boolean top;//是否是置顶
    private String groupOwner = "";
    private int sortWeight;//排序权重
    private int memberCount;//group的成员数量
    private String lastMessageText;

    @Nullable
    private TIMConversation timConversation;//腾讯会话的数据结构

    @Override
    public int compareTo(Object o) {
        return compareWith((IMConversation) o);
    }

    public IMConversation() {

    }

    /**
     * This is a shallow copy: lastMessage and timConversation are shared with the source, not
     * cloned.
     */
    public IMConversation(IMConversation conv) {
        unreadCount = conv.unreadCount;
        type = conv.type;
        iconUrl = conv.iconUrl;
        id = conv.id;
        group = conv.group;
        lastMessage = conv.lastMessage;
        lastMessageTime = conv.lastMessageTime;
        title = conv.title;
        timConversation = conv.timConversation;
        top = conv.top;
        groupOwner = conv.groupOwner;
        sortWeight = conv.sortWeight;
        memberCount = conv.memberCount;
        lastMessageText = conv.lastMessageText;
    }

    /**
     * tencent conversations -> IM conversations
     */
    @NonNull
    public static List<IMConversation> fromConversations(List<TIMConversation> tConversations) {
        List<IMConversation> conversationList = new ArrayList<>();
        for (TIMConversation tConv : tConversations) {
            IMConversation conversation = fromTIMConversation(tConv);
            if (conversation != null) {
                conversationList.add(conversation);
            }
        }
        return conversationList;
    }


    @Nullable
    public static IMConversation fromTIMConversation(TIMConversation conversation) {
        IMConversation imConv = new IMConversation();
        String id = conversation.getPeer();
        imConv.setId(id);
        TIMMessage timMessage = conversation.getLastMsg();
        if (TextUtils.isEmpty(imConv.getId())) {
            Log.w("IMConversation", "TIM Conversation Peer is null.");
            return null;
        }
        if (timMessage == null) {
            Log.w("IMConversation", "lastMsg is null.");
            return null;
        }

        TIMConversationType type = conversation.getType();
        imConv.setLastMessageTime(timMessage.timestamp());
        IMMessage msg = MessageUtils.parseMessage(timMessage);
        imConv.setLastMessage(msg);

        // The unread count is written only when it is positive; otherwise it stays at 0 from the
        // new instance.
        if (conversation.getUnreadMessageNum() > 0) {
            //更新未读数量
            Log.d("IMConversation", "未读消息数量:" + conversation.getUnreadMessageNum() + "conversation:" + conversation.toString());
            imConv.setUnreadCount(conversation.getUnreadMessageNum());
        }

        // The dev-key check comes first. That conversation is pinned, titled as system messages
        // and given type 196608, whatever its SDK type.
        if (IMManager.getInstance().getDevKey().equals(id)) {
            imConv.setTitle(AppResources.getString(R.string.text_system_msg));
            imConv.setTop(true);
            imConv.setType(196608);
        } else if (type == TIMConversationType.Group) {
            imConv.setGroup(true);
            imConv.setTitle(conversation.getGroupName());
            imConv.setType(131072);
        } else if (type == TIMConversationType.System) {
            imConv.setType(196608);
        } else if (type == TIMConversationType.C2C) {
            // A type outside these branches leaves type at 0.
            imConv.setType(65536);
        }
        return imConv;
    }

    /**
     * Sets only id and type, which are exactly the fields equals and hashCode compare.
     */
    public static IMConversation createConversation(String id, int type) {
        IMConversation convResult = new IMConversation();
        convResult.id = id;
        convResult.type = type;
        return convResult;
    }

    public int getType() {
        return type;
    }


    public void setType(int type) {
        this.type = type;
    }

    public TIMConversation getTIMConversation() {
        return timConversation;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(IMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    /**
     * Maps the stored type back through ConversationTypes to fetch the SDK conversation, so type
     * must hold a value ConversationTypes can map.
     */
    public void refreshConversation() {
        timConversation = TIMManager.getInstance().getConversation(ConversationTypes.toConversationType(getType()), getId());
        updateFromConversation(timConversation);
    }

    /**
     * A null argument leaves every field unchanged. Unlike fromTIMConversation, the unread count
     * is copied even when it is 0, and title takes the group name for every type before the
     * branches below.
     */
    public void updateFromConversation(TIMConversation tConv) {
        if (tConv != null) {
            unreadCount = tConv.getUnreadMessageNum();

            title = tConv.getGroupName();

            if (tConv.getLastMsg() != null) {
                lastMessage = MessageUtils.parseMessage(tConv.getLastMsg());
                lastMessageTime = tConv.getLastMsg().timestamp();
            }

            // id is replaced by the peer before the dev-key check, and id.equals throws if the
            // peer is null.
            id = tConv.getPeer();

            TIMConversationType type = tConv.getType();
            if (id.equals(IMManager.getInstance().getDevKey())) {
                setTitle(AppResources.getString(R.string.text_system_msg));
                setTop(true);
                setType(196608);
            } else if (type == TIMConversationType.Group) {
                setGroup(true);
                setTitle(tConv.getGroupName());
                setType(131072);
            } else if (type == TIMConversationType.System) {
                setType(196608);
            } else if (type == TIMConversationType.C2C) {
                setType(65536);
            }
        }
    }

    /**
     * Identity is type plus id only. Unread count, title and message fields are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IMConversation)) {
            return false;
        }
        IMConversation conversation = (IMConversation) obj;
        String thisId = getId();
        String otherId = conversation.getId();
        return getType() == conversation.getType()
                && (thisId == otherId || (thisId != null && thisId.equals(otherId)));
    }

    @Override
    public int hashCode() {
        // Null and empty ids both hash to 0, so objects that are equal still hash equally.
        return Arrays.hashCode(new int[]{getType(), !TextUtils.isEmpty(getId()) ? getId().hashCode() : 0});
    }

    @Override
    public String toString() {
        return "IMConversation{" +
                "unRead=" + unreadCount +
                ", type=" + type +
                ", id='" + id + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", title='" + title + '\'' +
                ", isGroup=" + group + '\'' +
                ", lastMessageTimeSeconds=" + lastMessageTime + '\'' +
                ", isTop=" + top + '\'' +
                ", groupOwner='" + groupOwner + '\'' +
                ", tIMConversation=" + timConversation +
                '}';
    }

    /**
     * Pinned conversations sort first, then the newer lastMessageTime. For example, times 200 and
     * 100 give -1, so this one goes first. A null argument sorts after this one. Equal times
     * return 0.
     */
    public int compareWith(IMConversation o) {
        if (o == null) {
            return 1;
        } else if (this.isTop() && !o.isTop()) {
            return -1;
        } else if (!this.isTop() && o.isTop()) {
            return 1;
        } else {
            return lastMessageTime > o.lastMessageTime ? -1 : (lastMessageTime < o.lastMessageTime ? 1 : 0);
        }
    }

    /**
     * 会话是否代表当前用户自己
     */
    public boolean isSelfConversation() {
        return IMManager.getInstance().getDevKey().equals(this.getId());
    }
}
