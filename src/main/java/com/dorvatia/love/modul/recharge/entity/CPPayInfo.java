/*
 * Holds one created recharge order: its id, the payment action string and the order time.
 */
package com.dorvatia.love.modul.recharge.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class CPPayInfo implements Entity
{
    
    public String rechargeOrderId = "";
    
    public String actionUrl = "";
    
    public int orderTime;
}
