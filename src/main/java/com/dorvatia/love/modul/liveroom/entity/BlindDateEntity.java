/*
 * Status, rank, mic count and refresh interval for a blind-date round.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class BlindDateEntity implements Entity {
    public int status; //0:相亲挂榜开局，1:相亲正在进行中，2：相亲中场休息 3：相亲结束

    public int rank;  // -1代表没上榜
    public int micCount;
    public int refreshIntervalTime;  //刷新的时间间隔
}
