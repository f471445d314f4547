/*
 * Gson-mapped group record used both as a recycler row and as a Serializable payload. Plain
 * getters and setters mirror the JSON keys. Identity rests only on groupId, which equals and
 * hashCode both use. amIGroupOwner compares the stored masterId with the logged-in account, and
 * rows render with the group layout and report the root view as clickable.
 */
package com.dorvatia.love.modul.mainframe.ui.message.bean;

import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.user.UserSession;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.ui.recycler.LayoutItem;

import java.io.Serializable;

public class GroupInfoItemEntity implements LayoutItem, Serializable {
    /**
     * Kept as a string, so the ownership check compares text rather than numbers.
     */
    @SerializedName("masterId")
    private String masterId;
    @SerializedName("groupId")
    private String groupId;
    @SerializedName("groupName")
    private String groupName;
    @SerializedName("chatTag")
    private String chatTag;
    @SerializedName("location")
    private String location;
    @SerializedName("memberSize")
    private int memberSize;
    @SerializedName("boySize")
    private int boySize;
    @SerializedName("girlSize")
    private int girlSize;
    @SerializedName("introduction")
    private String introduction;
    @SerializedName("locationCode")
    private String locationCode;
    @SerializedName("userLogo")
    private String userLogo;


    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getChatTag() {
        return chatTag;
    }

    public void setChatTag(String chatTag) {
        this.chatTag = chatTag;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public int getMemberSize() {
        return memberSize;
    }

    public void setMemberSize(int memberSize) {
        this.memberSize = memberSize;
    }

    public int getBoySize() {
        return boySize;
    }

    public void setBoySize(int boySize) {
        this.boySize = boySize;
    }

    public int getGirlSize() {
        return girlSize;
    }

    public void setGirlSize(int girlSize) {
        this.girlSize = girlSize;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }


    @Override
    public int[] clickableViewIds() {
        return new int[]{R.id.inner_friend_item_root_view};
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_inner_group_item;
    }

    /**
     * Turns the account id into its decimal text and compares strings: with account id 12345, only
     * a masterId of "12345" matches, and a null or empty masterId always yields false.
     */
    public boolean amIGroupOwner() {
        return !TextUtils.isEmpty(masterId) && masterId.equals(String.valueOf(UserSession.getAccountId()));
    }

    @Override
    public String toString() {
        // Prints only the id, name and chat tag, leaving out the counts, location and logo.
        return "GroupInfoItemEntity{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", chatTag='" + chatTag + '\'' +
                '}';
    }


    /**
     * Two entries are equal when the other's groupId is non-empty and equal to this one's; because
     * the identity check comes first, an entry with a null or empty groupId equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupInfoItemEntity)) return false;

        GroupInfoItemEntity that = (GroupInfoItemEntity) o;

        return !TextUtils.isEmpty(that.groupId) && that.groupId.equals(groupId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal entries share the same non-empty groupId and so the same
        // hash, while all entries without an id hash to 0.
        return TextUtils.isEmpty(groupId) ? 0 : groupId.hashCode();
    }
}
