/*
 * Describes a blind-date activity with its rules, user display data, timing, rank and award state,
 * and gives placeholder defaults for the name and description text. Equality and hashing use the
 * same nine fields. Two instances that differ only in activity name, rules, start or end time, or
 * refresh interval therefore count as equal.
 */
package com.dorvatia.love.modul.liveroom.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BlindDateInfoEntity implements Entity {
    public String activityName = "相亲连连看";
    public List<RuleVoEntity> activityRule = new ArrayList<>();
    public String userLogo = "";
    public String userName = "姓名";
    public String desc = "获得奖励";
    public int activityType;
    public int startTime;
    public int endTime;
    public int micCount;
    public int rank;
    public int maxRank;
    public int status;
    public int hasAward;
    public int refreshIntervalTime;  //刷新的时间间隔（秒）

    /**
     * True only when hasAward is exactly 1.
     */
    public boolean hasAward() {
        return this.hasAward == 1;
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }
        if (!(object instanceof BlindDateInfoEntity)) {
            return false;
        }

        BlindDateInfoEntity entity = (BlindDateInfoEntity) object;

        if (activityType != entity.activityType) {
            return false;
        }
        // Returns false as soon as any compared field differs; Objects.equals treats two null
        // strings as equal.
        return (micCount != entity.micCount)
                || (rank != entity.rank)
                || (maxRank != entity.maxRank)
                || (status != entity.status)
                || (hasAward != entity.hasAward)
                || !Objects.equals(userLogo, entity.userLogo)
                || !Objects.equals(userName, entity.userName)
                || !Objects.equals(desc, entity.desc) ? false : true;
    }

    @Override
    public int hashCode() {

        return Objects.hash(activityType
                , micCount, rank, maxRank, userLogo, userName, status, hasAward, desc);
    }
}
