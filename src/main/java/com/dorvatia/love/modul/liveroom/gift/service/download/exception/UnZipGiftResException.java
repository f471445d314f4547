/*
 * Checked exception with a fixed message, meant for failures while unpacking a gift resource
 * package.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.exception;

/**
 * 解压异常
 */
public class UnZipGiftResException extends Exception {
    public UnZipGiftResException() {
        super("解压礼物资源包出错");
    }
}
