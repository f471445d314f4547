/*
 * Checked exception that carries a message about a gift configuration error.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.exception;

public class GiftConfigException extends Exception {
    public GiftConfigException(String detailMessage) {
        super(detailMessage);
    }
}
