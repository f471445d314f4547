/*
 * Holds one WeChat result code; PayPresenter treats 0 as success and -2 as cancel.
 */
package com.dorvatia.love.modul.recharge.payment;

/**
 * 微信支付的回调结果
 */
public class PayEvent {

    public int code;

    public PayEvent(int code) {
        this.code = code;
    }
}
