package com.dorvatia.love.modul.liveroom.entity;

import com.google.gson.annotations.SerializedName;

/**
 * @说明:
 * 任务的提示 (SHC_TASK)
 * type为0-2的离开直播间时
 * tipType 1 弹框0 ,普通文字
 * <p>
 * type为3-5 的退出直播间时
 * tipType 1普通文字
 * <p>
 * 任务提示
 */

public class UserTaskShcMsg implements Entity {
    /**
     * True for task types 3 to 5; isRoomOutTask() covers 0 to 2, and any other value makes both
     * false.
     */
    public boolean isRoomTask() {
        return taskType == 3 || taskType == 4 || taskType == 5;
    }

    public boolean isRoomOutTask() {
        return taskType == 0 || taskType == 1 || taskType == 2;
    }

    /**
     * 任务类型：
     * 0:配对
     * 1:真诚相待
     * 2:有约男孩
     * 3:心约女孩
     * 4:最美观察员
     * 5:大默契
     */
    @SerializedName("taskType")
    public int taskType;
    /**
     * Gson keeps these defaults for missing keys, so an absent tipType reads as 2, and an absent
     * taskType stays 0, which counts as isRoomOutTask().
     */
    @SerializedName("tipType")
    public int tipType = 2;
    @SerializedName("tips")
    public String tips = "您有一个任务未完成";

    @Override
    public String toString() {
        return "UserTaskShcMsg{" +
                "taskType=" + taskType +
                ", tipType=" + tipType +
                ", tips='" + tips + '\'' +
                '}';
    }
}
