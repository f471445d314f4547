/*
 * A group member record filled by Gson through its SerializedName keys and shown as a list row. An
 * identity of 1 marks the owner. compareTo orders the owner ahead of everyone else and treats all
 * other members as equal.
 */
package com.dorvatia.love.modul.chat.bean;

import com.dorvatia.love.R;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.ui.recycler.LayoutItem;

public class GroupMemberBean implements LayoutItem, Comparable{

    /**
     * Used by GroupMemberListAdapter as the section title for this member's position.
     */
    @SerializedName("groupTitle")
    private String groupTitle;
    public String getGroupTitle() {
        return groupTitle;
    }
    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public GroupMemberBean() {

    }


    @Override
    public int getLayoutId() {
        return R.layout.view_group_member;
    }

    @Override
    public int[] clickableViewIds() {
        return new int[]{R.id.group_member_item_avatar};
    }

    @SerializedName("kugouId")
    private String kugouId;
    @SerializedName("nickName")
    private String nickName;
    /**
     * The JSON key userLogo fills avatarUrl.
     */
    @SerializedName("userLogo")
    private String avatarUrl;
    /**
     * 1 and 2 select male or female styling in the adapters; the value also picks the placeholder
     * avatar.
     */
    @SerializedName("sex")
    private int sex;
    @SerializedName("age")
    private int age;
    @SerializedName("location")
    private String location;
    @SerializedName("descp")
    private String description;

    public String getKugouId() {
        return kugouId;
    }

    public void setKugouId(String kugouId) {
        this.kugouId = kugouId;
    }

    /**
     * Only the value 1 makes isOwner true.
     */
    @SerializedName("identity")
    private int identity;
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public boolean isOwner(){
        return identity==1;
    }

    /**
     * Puts the owner first: returns 0 when both or neither are the owner, -1 when only this is the
     * owner and 1 otherwise.
     * A null argument returns 1.
     */
    public int compareByOwner(GroupMemberBean bean){
        if(bean==null){
            return 1;
        }
        if(isOwner()==bean.isOwner()){
            return 0;
        }
        return isOwner()?-1:1;
    }

    /**
     * The argument is cast without a check, so a non-GroupMemberBean throws ClassCastException,
     * while null returns 1. Collections.sort is stable, so sorting with this moves the owner to
     * the front and keeps the other members in their original order.
     */
    @Override
    public int compareTo(Object another) {
        return compareByOwner ((GroupMemberBean) another);
    }
}
