package com.dorvatia.love.common.verifycode.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of the captcha page: the ticket and the random string it was issued with.
 */
public class ThirdVerifyInfo implements Parcelable {

    public String ticket;
    public String randstr;

    public ThirdVerifyInfo() {
    }

    protected ThirdVerifyInfo(Parcel in) {
        ticket = in.readString();
        randstr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticket);
        dest.writeString(randstr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThirdVerifyInfo> CREATOR = new Creator<ThirdVerifyInfo>() {
        @Override
        public ThirdVerifyInfo createFromParcel(Parcel in) {
            return new ThirdVerifyInfo(in);
        }

        @Override
        public ThirdVerifyInfo[] newArray(int size) {
            return new ThirdVerifyInfo[size];
        }
    };
}
