/*
 * Response of the real-name apply request; RealNameAuthActivity reads scene, transactionId and
 * accessToken from it to request and start certification.
 */
package com.dorvatia.love.modul.authen.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ApplyResultEntity implements Entity {

    /**
     * 认证场景
     */
    public String scene;

    /**
     * 认证通道
     */
    public String channel;

    /**
     * 认证事务id
     */
    public String transactionId;

    /**
     * 认证状态凭证
     */
    public String accessToken;

}
