package com.dorvatia.love.modul.liveroom.event;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 刷新申请列表
 */
public class RefreshApplyListEvent  implements Entity{

}
