/*
 * Declares no methods; the adapters pass empty instances of it to listeners.
 */
package com.dorvatia.love.common.browser.h5.wrapper.a;

public interface JsDialogCallback {
}
