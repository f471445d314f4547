/*
 * Represents one chat message as the app sees it. It holds routing ids, type and status flags, the
 * parsed business payload as BaseIMContent, and the raw TIMMessage it was built from. Instances
 * are created empty, copied field by field, or built from a room-entry notice. Natural ordering
 * puts newer timestamps first, while equals and hashCode use only id, sender and conversation. Two
 * messages can therefore be equal yet compare as nonzero, or compare as 0 yet be unequal.
 */
package com.dorvatia.love.im.bean;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.liveroom.immessage.EnterRoomMsg;
import com.dorvatia.love.modul.utils.StringUtils;
import com.tencent.imsdk.TIMMessage;

import java.util.Objects;

public class IMMessage implements Comparable{
    private String id;
    /**
     * 该消息发送的userId
     */
    private String fromUserId;
    /**
     * 该消息所属的会话的ID
     */
    private String conversationId;
    private int msgType;
    private int chatType;
    /**
     * 消息的创建时间
     */
    private long timestamp;
    /**
     * status starts at 0 for new messages; the copy constructor carries over the source's value.
     */
    private int status = 0;
    private boolean self;
    private boolean read;
    private boolean group;
    private String localId;
    private Uri mediaUri;
    private Object extra;
    private BaseIMContent baseContent;
    private TIMMessage timMessage;
    private int priority;//优先级
    private int sortOrder;//消息列表排序依据

    @Override
    public int compareTo(@NonNull Object o) {
        // The raw Comparable parameter is cast, so a non-IMMessage argument throws
        // ClassCastException. A null argument throws NullPointerException when its timestamp is
        // read.
        return compareTimestamp((IMMessage) o);
    }

    public IMMessage() {

    }

    /**
     * Shallow copy: baseContent, extra, mediaUri and timMessage are shared with the source, so
     * changing the copy's BaseIMContent also changes the original's.
     */
    public IMMessage(IMMessage msg) {
        id = msg.id;
        fromUserId = msg.fromUserId;
        conversationId = msg.conversationId;
        msgType = msg.msgType;
        chatType = msg.chatType;
        timestamp = msg.timestamp;
        status = msg.status;
        self = msg.self;
        localId = msg.localId;
        mediaUri = msg.mediaUri;
        extra = msg.extra;
        timMessage = msg.timMessage;
        group = msg.group;
        read = msg.read;
        baseContent = msg.baseContent;
        priority = msg.priority;
        sortOrder = msg.sortOrder;
    }

    /**
     * 构造入房公告消息
     */
    public IMMessage(EnterRoomMsg msg) {
        // The notice id is stored as decimal text so that isSentBySelf can compare it with the dev
        // key as a string. id, conversationId and timestamp stay unset (null or 0).
        this.fromUserId = String.valueOf(msg.getKugouId());
        baseContent = new BaseIMContent();
        baseContent.setContent(StringUtils.nullToEmpty(msg.getNotice()));
        baseContent.setGender(msg.getGender());
        baseContent.setSenderAvatar(msg.getUserLogo());
        baseContent.setSenderName(msg.getNickName());
    }

    public TIMMessage getTimMessage() {
        return timMessage;
    }

    public void setTimMessage(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

    /**
     * 判断本人发的消息
     */
    public boolean isSentBySelf() {
        // equals is called on the dev key rather than on fromUserId, so a message with a null
        // sender returns false instead of throwing.
        return (IMManager.getInstance().getDevKey().equals(getFromUserId()));
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * 消息比较规则：时间戳较大的排在前面
     * msg不可为null
     */
    public int compareTimestamp(@NonNull IMMessage msg) {
        // The larger timestamp goes first, e.g. 200 against 100 gives -1. Equal timestamps return
        // 0.
        return this.timestamp > msg.timestamp ? -1 : (this.timestamp < msg.timestamp ? 1 : 0);
    }

    public BaseIMContent getBaseContent() {
        return baseContent;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getBizId() {
        // Returns -1 when no payload is attached, which tells it apart from a payload whose bizId
        // defaulted to 0.
        return baseContent != null ? baseContent.getBizId() : -1;
    }

    public void setBaseContent(BaseIMContent baseContent) {
        this.baseContent = baseContent;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IMMessage)){
            return false;
        }
        IMMessage msg = (IMMessage) obj;
        // Objects.equals treats two nulls as equal, so two messages whose id, sender and
        // conversation are all null are equal.
        return Objects.equals(this.getId(), msg.getId())
                && Objects.equals(this.getFromUserId(),msg.getFromUserId())
                && Objects.equals(this.getConversationId(), msg.getConversationId());
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal messages land in the same
        // bucket of a HashSet or HashMap.
        return Objects.hash(getId(),getFromUserId(),getConversationId());
    }

    @Override
    public String toString() {
        // timestamp, chatType, localId, mediaUri, timMessage, priority and sortOrder are left out
        // of the log text.
        return "IMMessage{" +
                "id='" + id + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", conversationId='" + conversationId + '\'' +
                ", msgType=" + msgType +
                ", status=" + status +
                ", self=" + self +
                ", read=" + read +
                ", group=" + group +
                ", extra=" + extra +
                ", baseIMContent=" + baseContent +
                '}';
    }
}
