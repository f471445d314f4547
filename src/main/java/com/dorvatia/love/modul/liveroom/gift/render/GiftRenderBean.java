/*
 * Records one gift send or receive with its gift id, request number, room and creation time. Type
 * and creation time are fixed at construction. GiftRenderMgr files each bean by type and request
 * number.
 */
package com.dorvatia.love.modul.liveroom.gift.render;

import android.os.SystemClock;

public class GiftRenderBean {


    private String mRoomId;
    /**
     * 礼物ID
     */
    private int mId;
    /**
     * 请求参数
     */
    private String mFxReqNo = "";
    /**
     * 请求时间
     */
    private final long mInitTime;
    /**
     * 请求错误码
     */
    private int mErrorCode = 0;

    /**
     * bean类型，0-sender 发出的消息，1-表示接收者收到的消息
     */
    private final int mType;

    public GiftRenderBean(int id, String fxReqNo, String roomId) {
        // The shorter constructor always makes a sender bean of type 0.
        this(0, id, fxReqNo, roomId);
    }

    public GiftRenderBean(int type, int id, String fxReqNo, String roomId) {
        mType = type;
        mId = id;
        mFxReqNo = fxReqNo;
        // elapsedRealtime counts milliseconds since boot and ignores wall-clock changes, so
        // differences between creation times stay consistent.
        mInitTime = SystemClock.elapsedRealtime();
        mRoomId = roomId;
    }

    public int getType() {
        return mType;
    }

    public String getFxReqNo() {
        return mFxReqNo;
    }

    @Override
    public String toString() {
        return "FxGiftRenderBean{" +
                "mId=" + mId +
                ", mFxReqNo='" + mFxReqNo + '\'' +
                ", mInitTime=" + mInitTime +
                ", mErrorCode=" + mErrorCode +
                ", mRoomId='" + mRoomId + '\'' +
                '}';
    }

}
