/*
 * Serves as one row of the received and sent likes lists. The server's profile fields are read
 * into it. The conversation's last message and unread count are set later on the device, and they
 * are marked transient, so Java serialization skips them. As a LayoutItem it names the row's
 * layout and its clickable views for the recycler. The friend and mutual-like flags are exposed
 * only as booleans.
 */
package com.dorvatia.love.modul.great.bean;

import com.dorvatia.love.R;
import com.dorvatia.love.im.bean.IMMessage;
import com.zaltatro.common.ui.recycler.LayoutItem;

/**
 * A user in the received or sent likes: the server's profile fields, and the conversation's last
 * message and unread count, which are filled in on the device.
 */
public class GreatListItemBean implements LayoutItem {

    private String kugouId;
    private String nickName;
    private String userLogo;
    private int sex;
    private int age;
    private String location;
    /** 1: friends. */
    private int friendStatus;
    /** 1: both users like each other. */
    private int mutualLike;
    /**
     * This field stays null until the presenter copies in the conversation's last message.
     */
    private transient IMMessage baseContent;
    /**
     * This field stays 0 until it is set from the conversation, and it is cleared by
     * setReadState(1).
     */
    private transient long unreadCount;

    public String getKugouId() {
        return kugouId;
    }

    public void setKugouId(String kugouId) {
        this.kugouId = kugouId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Any friendStatus other than 1 counts as not friends, including a missing field, which reads
     * as 0.
     */
    public boolean isFriend() {
        return friendStatus == 1;
    }

    public boolean isMutualLike() {
        return mutualLike == 1;
    }

    public IMMessage getBaseContent() {
        return baseContent;
    }

    public void setBaseContent(IMMessage baseContent) {
        this.baseContent = baseContent;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** 1 marks the row read: its unread count goes to 0. */
    public void setReadState(int state) {
        // Any other state leaves the count unchanged; only setUnreadCount can raise it.
        if (state == 1) {
            unreadCount = 0;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_great_list_item;
    }

    @Override
    public int[] clickableViewIds() {
        // A new array is built on each call, listing the avatar, the message area and the chat
        // button.
        return new int[]{R.id.great_list_item_avatar, R.id.great_list_item_msg_wrapper, R.id.great_list_item_chat_btn};
    }

    @Override
    public String toString() {
        return "GreatListItemBean{" + kugouId + ", " + nickName + "}";
    }
}
