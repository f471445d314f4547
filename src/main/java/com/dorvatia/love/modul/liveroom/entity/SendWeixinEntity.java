/*
 * Empty Entity subtype with no fields or methods.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class SendWeixinEntity implements Entity {

}
