/*
 * Plain Entity whose public fields describe a user task's name, gift count, completion rate and
 * type.
 */
package com.dorvatia.love.modul.me.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class UserTaskPreInfoEntity implements  Entity{

  public  long kugouId;
  public  String taskName;
  public  int  giftCount;
  public  int   completeRate;
  public int taskType;
}
