/*
 * Task tip Entity that can be copied from a UserTaskShcMsg and then asked which stage its tipType
 * code marks.
 */
package com.dorvatia.love.modul.me.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.dorvatia.love.modul.liveroom.entity.UserTaskShcMsg;

public class UserTaskTipEntity implements Entity {
   public  int taskType;
   public int  tipType;
   public String tips ="";
   public int priority;
   public int addActiveValue;
   public int currentCompleteCount;
   public int needCompleteCount;

   public  UserTaskTipEntity(){

   }
   /**
    * A null message leaves the defaults: type codes 0 and an empty tips string. Only three fields
    * are copied, so the priority and counter fields stay 0.
    */
   public  UserTaskTipEntity(UserTaskShcMsg  userTaskShcMsg){
       if(userTaskShcMsg!=null){
           this.tipType =userTaskShcMsg.tipType;
           this.taskType =userTaskShcMsg.taskType;
           this.tips = userTaskShcMsg.tips;
       }

   }

   /**
    * Each check tests one code, 1, 2 or 3. Any other tipType, including the default 0, makes all
    * three checks false.
    */
   public boolean  unTaskComplete(){
       return tipType==1;

   }

    public boolean  isComplete(){
        return tipType==2;

    }

    public boolean  hasGift(){
        return tipType==3;

    }
}
