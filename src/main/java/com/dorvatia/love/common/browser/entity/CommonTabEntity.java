/*
 * Parcelable pair of a tab name and its page URL.
 */
package com.dorvatia.love.common.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通用的 tab 页面数据
 */
public class CommonTabEntity implements Parcelable {
  public String name;
  public String url;

  public CommonTabEntity(String name, String url) {
    this.name = name;
    this.url = url;
  }

  /**
   * Fields must be read in the same order writeToParcel writes them, name then url, or the two
   * strings swap.
   */
  protected CommonTabEntity(Parcel in) {
    name = in.readString();
    url = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(url);
  }

  /**
   * Android uses this creator to rebuild instances and arrays from a Parcel.
   */
  public static final Creator<CommonTabEntity> CREATOR = new Creator<CommonTabEntity>() {
    @Override
    public CommonTabEntity createFromParcel(Parcel in) {
      return new CommonTabEntity(in);
    }

    @Override
    public CommonTabEntity[] newArray(int size) {
      return new CommonTabEntity[size];
    }
  };
}
