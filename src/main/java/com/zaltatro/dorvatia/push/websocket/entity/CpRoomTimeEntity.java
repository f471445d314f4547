/*
 * Keeps connection statistics for one user and server pair, keyed by a combined "user_server"
 * string. It tracks a count of attempts, a count of failures, and a rolling list of recent
 * connection durations with their cached mean. Each addTimes call counts one attempt, and a
 * negative time counts as a failure. equals and hashCode use only the combined key. compareTo
 * sorts entries with a small positive average and few failures first.
 */
package com.zaltatro.dorvatia.push.websocket.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaltatro.dorvatia.push.websocket.utils.Arith;

import java.util.ArrayList;
import java.util.List;

public class CpRoomTimeEntity implements Comparable<CpRoomTimeEntity> {

    public static final String ipSeparator = "_";

    private String userServerIP = "";
    private String serverIp = "";
    private String userIp = "";
    private int links;
    private int linksFail;
    private List<Long> times;
    //平均连接时长
    private long averageTimes = 0;


    public CpRoomTimeEntity(){}
    public CpRoomTimeEntity(String userServerIP){
        this.userServerIP = userServerIP;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getUserServerIP() {
        return userServerIP;
    }

    /**
     * Input without the separator is ignored and leaves all three fields unchanged. For "A_B",
     * userIp becomes "A" and serverIp becomes "B". For "A_", the split gives one element, so
     * userIp is set and the index error is caught and printed, leaving serverIp as it was.
     */
    public void setUserServerIP(String userServerIP) {
        if(TextUtils.isEmpty(userServerIP) || !userServerIP.contains(ipSeparator))
            return;
        this.userServerIP = userServerIP;
        try {
            this.userIp = userServerIP.split(ipSeparator)[0];
            this.serverIp = userServerIP.split(ipSeparator)[1];
        }catch (Exception e){e.printStackTrace();}
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public void setLinks(int links) {
        this.links = links;
    }

    public void setLinksFail(int linksFail) {
        this.linksFail = linksFail;
    }

    public void setTimes(List<Long> times) {
        this.times = times;
    }

    public void setAverageTimes(long averageTimes) {
        this.averageTimes = averageTimes;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getLinks() {
        return links;
    }

    /**
     * A stored average below 1 is recomputed here as the integer mean of times, so this only runs
     * when nothing positive has been stored yet.
     */
    public long getAverageTimes() {
        if(averageTimes < 1) {
            long times = 0;
            for (long t : this.times) {
                times += t;
            }
            averageTimes = times / this.times.size();
        }
        return averageTimes;
    }

    public void addLinkFail(){
        links ++;
        linksFail ++;
    }

    public int getLinksFail() {
        return linksFail;
    }

    public List<Long> getTimes() {
        return times;
    }

    /**
     * Every call counts one attempt; a negative time only raises linksFail and leaves the list and
     * the average unchanged.
     */
    public void addTimes(long time){
        links ++;
        if(time >= 0){
            if(times == null){
                times = new ArrayList<>();
            }
            // Trimming to 20 before the add keeps at most 21 entries: with 21 stored, one is
            // dropped and the new one brings it back to 21.
            while (times.size() > 20){
                times.remove(0);
            }
            times.add(time);
            long t = 0;
            for(long times : times){
                t += times;
            }
            // Integer mean of the kept durations; for 100, 200 and 301 it is 601 / 3 = 200, with
            // the remainder dropped.
            averageTimes = t / times.size();
        }else {
            linksFail ++;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CpRoomTimeEntity)) return false;
        CpRoomTimeEntity that = (CpRoomTimeEntity) o;
        return userServerIP.equals(that.userServerIP);
    }

    @Override
    public int hashCode() {
        return userServerIP.hashCode();
    }

    //如果值小于0,表示新的在前，值大于0表示old在前
    @Override
    public int compareTo(@NonNull CpRoomTimeEntity o) {
        if(o == null)
            return 1;
        // Reads the fields directly, so an average not yet cached counts as 0. An entry with a
        // positive average comes before one without. Among positive averages the smaller comes
        // first, so 150 against 300 returns -1.
        double a = this.averageTimes;
        double b = o.averageTimes;
        if(a <= 0 && b > 0){
            return 1;
        }
        if(b <= 0 && a > 0) {
            return -1;
        }
        if(a > 0 && b > 0){
            if(a > b){
                return 1;
            }
            if(a == b){
                // When the averages are equal, the entry with the lower value from Arith.div of
                // linksFail and links comes first.
                if(Arith.div(linksFail,links) > Arith.div(o.linksFail,o.links)){
                    return 1;
                }
                if(Arith.div(linksFail,links) < Arith.div(o.linksFail,o.links)){
                    return -1;
                }
                return 0;
            }
            return -1;
        }
        // When neither entry has an average, only that failure ratio decides the order.
        if(a == 0 && b == 0){
            if(Arith.div(linksFail,links) > Arith.div(o.linksFail,o.links)){
                return 1;
            }else if(Arith.div(linksFail,links) < Arith.div(o.linksFail,o.links)){
                return -1;
            }
            return 0;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "CpRoomTimeEntity{" +
                "userServerIP='" + userServerIP + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", userIp='" + userIp + '\'' +
                ", links=" + links +
                ", linksFail=" + linksFail +
                ", times=" + times +
                ", averageTimes=" + averageTimes +
                '}';
    }

    public static String getIpSeparator() {
        return ipSeparator;
    }
}
