/*
 * Gson-mapped friend record that also serves as a recycler row. JSON keys map one-to-one onto
 * read-only fields, getLayoutId picks the friend-row layout, and clickableViewIds names the tap
 * targets. Subclasses reuse it as a base for other row kinds in the same list.
 */
package com.dorvatia.love.modul.mainframe.ui.message.bean;

import com.dorvatia.love.R;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.ui.recycler.LayoutItem;

public class FriendInfoEntity    implements LayoutItem {
    @SerializedName("kugouId")
    private long kugouId;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("userLogo")
    private String userLogo;
    @SerializedName("sex")
    private int sex;
    @SerializedName("age")
    private int age;
    @SerializedName("location")
    private String location;
    @SerializedName("descp")
    private String descp;
    @SerializedName("lastOnlineTime")
    private String lastOnlineTime;
    /**
     * Raw status code; isOnline treats only the value 2 as online, so 0, 1 or any other number
     * reads as offline.
     */
    @SerializedName("onlineStatus")
    private int onlineStatus;
    @SerializedName("livingRoomId")
    private long livingRoomId;

    @Override
    public int[] clickableViewIds() {
        // Both the whole row and the avatar are reported, so a click on either can be told apart
        // by view id.
        return new int[]{R.id.inner_friend_item_root_view, R.id.inner_friend_item_avatar};
    }

    public long getLivingRoomId() {
        return livingRoomId;
    }

    public boolean isOnline() {
        return onlineStatus == 2;
    }

    public long getKugouId() {
        return kugouId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserLogo() {
        return userLogo;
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

    public String getDescp() {
        return descp;
    }

    public String getLastOnlineTime() {
        return lastOnlineTime;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_inner_friend_item;
    }
}
