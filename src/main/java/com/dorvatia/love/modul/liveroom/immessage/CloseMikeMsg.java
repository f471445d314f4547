/*
 * Holds an operator id, a target id and an action code in private fields, reached only through
 * getters and setters. Nothing links the three values to each other or validates them.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class CloseMikeMsg implements Entity {
    private long operateKugouId;// 操作人的编号
    private long targetKugouId; // 目标id
    private int action;// 操作型号(1 禁麦 2 禁麦白名单 3 解禁)

    public long getOperateKugouId() {
        return operateKugouId;
    }

    public void setOperateKugouId(long operateKugouId) {
        this.operateKugouId = operateKugouId;
    }

    public long getTargetKugouId() {
        return targetKugouId;
    }

    public void setTargetKugouId(long targetKugouId) {
        this.targetKugouId = targetKugouId;
    }

    public int getAction() {
        return action;
    }

    /**
     * The value is stored as given. Nothing restricts it to the codes 1 to 3 listed on the field.
     */
    public void setAction(int action) {
        this.action = action;
    }
}
