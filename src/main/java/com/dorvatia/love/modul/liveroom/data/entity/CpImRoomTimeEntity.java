/*
 * Records connection statistics for one user-IP and server-IP pair, keyed by a combined
 * "user_server" string. Callers report each attempt through addTimes, with the elapsed time, or
 * through addLinkFail. These update the attempt and failure counters, a rolling window of recent
 * timings, and the stored average. compareTo reads those counters and the average so that sorting
 * puts pairs with a positive average first, lower averages earlier, and ties ordered by failure
 * ratio. equals and hashCode depend on the combined key alone.
 */
package com.dorvatia.love.modul.liveroom.data.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorvatia.love.common.utils.MathUtils;
import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 房间IP状态
 */
public class CpImRoomTimeEntity implements Entity, Comparable<CpImRoomTimeEntity> {
    public static String getIpSeparator() {
        return ipSeparator;
    }

    /**
     * 用户IP和服务器IP:用户IP_服务器IP
     */
    private String userServerIP = "";
    /**
     * 服务器IP
     */
    private String serverIp = "";
    /**
     * 用户IP
     */
    private String userIp = "";
    /**
     * 连接总次数，成功的和失败的
     */
    private int links;
    /**
     * 失败的连接次数
     */
    private int linksFail;
    /**
     * 最近的连接耗时
     */
    private List<Long> times = new ArrayList<>();
    /**
     * 平均耗时
     */
    private long averageTimes = 0;

    /**
     * String.split treats this as a regular expression, but "_" has no special meaning there, so
     * the key is split on the literal character.
     */
    public static final String ipSeparator = "_";

    public CpImRoomTimeEntity() {

    }

    /**
     * Stores the key as given without splitting it, so userIp and serverIp stay empty strings;
     * setUserServerIP is the path that fills them.
     */
    public CpImRoomTimeEntity(String userServerIP) {
        this.userServerIP = userServerIP;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getUserServerIP() {
        return userServerIP;
    }

    public void setUserServerIP(String userServerIP) {
        // Null, empty or separator-less input returns early and leaves every field, including the
        // key, unchanged.
        if (TextUtils.isEmpty(userServerIP) || !userServerIP.contains(ipSeparator)) {
            return;
        }
        this.userServerIP = userServerIP;
        // For "u_s", userIp becomes "u" and serverIp becomes "s"; for "a_b_c" only the first two
        // parts are used; for "u_", split drops the trailing empty part, so index 1 throws and is
        // caught after userIp is already set to "u" while serverIp keeps its old value.
        try {
            userIp = userServerIP.split(ipSeparator)[0];
            serverIp = userServerIP.split(ipSeparator)[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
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
     * Recomputes the average from the current times list and writes it back to averageTimes, the
     * field compareTo reads directly.
     */
    public long getAverageTimes() {
        long timeSum = 0;
        for (Long time : times) {
            timeSum += time;
        }
        averageTimes = (long) MathUtils.divide(timeSum, times.size());
        return averageTimes;
    }

    /**
     * Counts an attempt and a failure without touching times, so the stored average does not move.
     */
    public void addLinkFail() {
        links++;
        linksFail++;
    }

    public int getLinksFail() {
        return linksFail;
    }

    public List<Long> getTimes() {
        return times;
    }

    public void addTimes(long time) {
        links++;
        long timeSum = 0;
        // 超出范围的耗时按失败计
        if (time < 0 || time >= 6500) {
            // Such a time never enters times or averageTimes, so only links and linksFail change.
            linksFail++;
            return;
        }
        // times can be null after setTimes(null), so the list is recreated before use.
        if (times == null) {
            times = new ArrayList<>();
        }
        // Trimming happens before the append, so after a stored time the window holds at most 21
        // entries, with the oldest dropped first.
        while (times.size() > 20) {
            times.remove(0);
        }
        times.add(time);
        // With times [100, 300] and a new 200, the sum 600 and the count 3 are passed to
        // MathUtils.divide and the result is stored cast to long.
        for (Long _time : times) {
            timeSum += _time;
        }
        averageTimes = (long) MathUtils.divide(timeSum, times.size());
    }

    /**
     * Only userServerIP takes part in equality and the hash, so two entries for the same pair are
     * equal even when their counters and timings differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CpImRoomTimeEntity)) {
            return false;
        }

        CpImRoomTimeEntity that = (CpImRoomTimeEntity) o;

        return Objects.equals(userServerIP, that.userServerIP);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userServerIP);
    }

    /**
     * 1，已经有耗时记录的IP比没有记录的IP优先
     * 2，平均链接耗时越短的优先
     * 3，失败率越低越优先
     */
    @Override
    public int compareTo(@NonNull CpImRoomTimeEntity cpImRoomTimeEntity) {
        //传入的对象为空，则默认大于传入对象
        if (cpImRoomTimeEntity == null) {
            return 1;
        }
        //当前对象平均耗时
        double ownAverage = averageTimes;
        //传入的对象平均耗时
        double otherAverage = cpImRoomTimeEntity.averageTimes;

        // A non-positive average means no timing has been averaged in, and returning 1 sorts this
        // entry after one that has a positive average.
        if (ownAverage <= 0 && otherAverage > 0) {
            return 1;
        }
        if (otherAverage <= 0 && ownAverage > 0) {
            return -1;
        }
        // Averages of 120 and 200 give -1, so this entry sorts first; equal averages fall back to
        // the failure rate, so that 1 failure in 4 attempts sorts before 2 failures in 4.
        if (ownAverage > 0 && otherAverage > 0) {
            if (ownAverage > otherAverage) {
                return 1;
            } else if (ownAverage == otherAverage) {
                return Double.compare(MathUtils.divide(linksFail, links), MathUtils.divide(cpImRoomTimeEntity.getLinksFail(), cpImRoomTimeEntity.getLinks()));
            } else {
                return -1;
            }
        }
        if (ownAverage == 0 && otherAverage == 0) {
            return Double.compare(MathUtils.divide(linksFail, links), MathUtils.divide(cpImRoomTimeEntity.getLinksFail(), cpImRoomTimeEntity.getLinks()));
        }
        // Reached only when neither average is positive and they are not both zero, so at least
        // one of them is negative; such pairs compare as equal.
        return 0;
    }

    @Override
    public String toString() {
        return "CpImRoomTimeEntity{" +
                "userServerIP='" + userServerIP + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", userIp='" + userIp + '\'' +
                ", links=" + links +
                ", linksFail=" + linksFail +
                ", times=" + times +
                ", averageTimes=" + averageTimes +
                '}';
    }
}
