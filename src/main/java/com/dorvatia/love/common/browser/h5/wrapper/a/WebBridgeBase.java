/*
 * An empty abstract class; the adapters pass an anonymous subclass along with file-chooser
 * requests.
 */
package com.dorvatia.love.common.browser.h5.wrapper.a;

public abstract class WebBridgeBase {
}
