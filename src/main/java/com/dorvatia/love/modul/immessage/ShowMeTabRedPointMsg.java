/*
 * Carries a gift red-dot count and its tip text, filled from JSON through the two serialized names
 * and passed between Android components as a Parcelable, where the parcel constructor reads the
 * fields back in the order writeToParcel writes them.
 */
package com.dorvatia.love.modul.immessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.google.gson.annotations.SerializedName;

/**
 * @类描述：送秀场礼物红点数目+提示信息
 */
public class ShowMeTabRedPointMsg implements Parcelable, Entity {
    @SerializedName("giftNum")
    public int giftNum = 0;//红点数字
    @SerializedName("desc")
    public String desc = "提示信息";//提示信息

    public ShowMeTabRedPointMsg() {
    }

    /**
     * Must read giftNum and then desc, the same order writeToParcel uses; if either side changes
     * order, the parcel is misread.
     */
    public ShowMeTabRedPointMsg(Parcel source) {
        giftNum = source.readInt();
        desc = source.readString();
    }

    @Override
    public String toString() {
        return "ShowMeTabRedPointMsg{" +
                "giftNum=" + giftNum +
                ", desc='" + desc + '\'' +
                '}';
    }

    //Parcelable begin------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(giftNum);
        dest.writeString(desc);
    }

    /**
     * Android unparcels through a public static field named exactly CREATOR, which here calls the
     * parcel constructor.
     */
    public static final Creator<ShowMeTabRedPointMsg> CREATOR = new Creator<ShowMeTabRedPointMsg>() {
        @Override
        public ShowMeTabRedPointMsg createFromParcel(Parcel source) {
            return new ShowMeTabRedPointMsg(source);
        }

        @Override
        public ShowMeTabRedPointMsg[] newArray(int size) {
            return new ShowMeTabRedPointMsg[size];
        }
    };
    //Parcelable end--------------------------------------------------------------------------------
}
