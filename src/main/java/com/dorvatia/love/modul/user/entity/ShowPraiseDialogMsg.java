/*
 * Message that carries a kugouId and a popup type for showing a support, rating or donation
 * dialog.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * <p>
 * 显示支持,好评,捐赠弹框消息
 */
public class ShowPraiseDialogMsg implements Entity
{
	private long kugouId;//对应的kugouId

	private int popType;//弹框类型

    public long getKugouId() {
        return kugouId;
    }

    public void setKugouId(long kugouId) {
        this.kugouId = kugouId;
    }

    public int getPopType() {
        return popType;
    }

    public void setPopType(int popType) {
        this.popType = popType;
    }
}
