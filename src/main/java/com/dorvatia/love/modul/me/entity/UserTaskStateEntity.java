/*
 * Task state Entity whose tips field starts out holding a built-in default message.
 */
package com.dorvatia.love.modul.me.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class UserTaskStateEntity implements Entity {
   public  int taskType;
   public int  tipType;
   public String tips = "您有一个任务，完成可领取奖励";
}
