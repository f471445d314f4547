/*
 * An empty marker type; an empty instance goes with each SSL error notification.
 */
package com.dorvatia.love.common.browser.h5.wrapper.a;

public interface SslErrorAction {
}
