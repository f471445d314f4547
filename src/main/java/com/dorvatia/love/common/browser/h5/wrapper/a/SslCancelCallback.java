/*
 * Lets a listener cancel a pending SSL error by calling cancel().
 */
package com.dorvatia.love.common.browser.h5.wrapper.a;

public interface SslCancelCallback {
    void cancel();
}
