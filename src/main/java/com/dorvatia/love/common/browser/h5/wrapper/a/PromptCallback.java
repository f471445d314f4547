/*
 * Hands the answer to a JavaScript prompt back as a string through confirm.
 */
package com.dorvatia.love.common.browser.h5.wrapper.a;

public interface PromptCallback {
    void confirm(String result);
}
