/*
 * Watering result Entity whose isTop() turns the int flag into a boolean that is true only for 1.
 */
package com.dorvatia.love.modul.me.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class WateringEntity implements Entity {
  public   String info;
  public   int isTop;
  public   int  waterCount;
  public   String thanks;
  public   int  waterLevel;

  public boolean   isTop(){
      return  isTop==1;
  }

}
